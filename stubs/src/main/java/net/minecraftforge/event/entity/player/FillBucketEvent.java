// Stand-in for Forge's FillBucketEvent
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** A player uses a bucket on the world; cancelling stops it. */
public class FillBucketEvent extends PlayerEvent {
    public FillBucketEvent(Player player) { super(player); }
}
