// Stand-in for Forge's CriticalHitEvent
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Result ALLOW forces a critical hit, DENY prevents one; the damage modifier scales a critical hit. */
public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private float damageModifier;

    public CriticalHitEvent(Player player, Entity target, float damageModifier) {
        super(player);
        this.target = target;
        this.damageModifier = damageModifier;
    }

    public Entity getTarget() { return target; }
    public float getDamageModifier() { return damageModifier; }
    public void setDamageModifier(float modifier) { this.damageModifier = modifier; }
}
