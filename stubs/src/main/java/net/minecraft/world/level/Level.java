// Stand-in for Minecraft's Level
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** A world with no blocks: it holds its entities, its clock and its random. */
public abstract class Level {
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    /**
     * Seeded with 0 so runs repeat; Minecraft creates its level random without a seed.
     */
    private final RandomSource random = RandomSource.create(0L);
    @Nullable private DamageSources damageSources;
    private long gameTime;

    public Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    public boolean m_5776_() { return f_46443_; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public long m_46467_() { return gameTime; }

    /** Stand-in: sets the game clock (ticks). */
    public void setGameTime(long time) { gameTime = time; }

    /** Stand-in: the level's seeded random. */
    public RandomSource random() { return random; }

    public RegistryAccess m_9598_() { return registryAccess; }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    /** Stand-in: puts the entity in this level. */
    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    /** Stand-in: takes the entity out of this level. */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Stand-in: every entity in this level, in the order added. */
    public List<Entity> entities() { return Collections.unmodifiableList(entities); }

    /** The entity with this id, or null. */
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }

    /** Entities of the class whose boxes touch the box and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (!type.isInstance(e) || e.m_213877_() || !e.m_20191_().intersects(box)) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** Entities other than except whose boxes touch the box and that pass the filter. */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    /** Ray cast against blocks: this world has none, so it always misses at the ray's end. */
    public BlockHitResult m_45547_(ClipContext context) { return new BlockHitResult(context.to(), true); }

    /** Plays a sound at a position: nothing is heard in the stand-in. */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {}
}
