// Stand-in for Forge's AttackEntityEvent
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** A player starts a melee attack; cancelling stops it. */
public class AttackEntityEvent extends PlayerEvent {
    /**
     * This stub has no target, unlike Forge's event, which has getTarget.
     */
    public AttackEntityEvent(Player player) { super(player); }
}
