// Stand-in for Forge's ProjectileImpactEvent
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends EntityEvent {
    /** What the projectile does after the event: hit normally, pass through the entity, or stop without damage. */
    public enum ImpactResult { DEFAULT, SKIP_ENTITY, STOP_AT_CURRENT_NO_DAMAGE }

    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.projectile = projectile;
        this.ray = ray;
    }

    public HitResult getRayTraceResult() { return ray; }
    public Projectile getProjectile() { return projectile; }
    public ImpactResult getImpactResult() { return result; }
    public void setImpactResult(ImpactResult result) { this.result = result; }
}
