// Stand-in for Minecraft's Entity
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private Vec3 motion = Vec3.f_82478_;
    private float yaw, pitch;
    private float width = 0.6F, height = 1.8F;
    private boolean noGravity, removed, onGround = true, sprinting;
    private int fireTicks;
    /**
     * Seeded with the entity id, so runs repeat; the game does not seed entity randoms from the
     * id.
     */
    private final RandomSource random = RandomSource.create(id);
    private final CompoundTag persistentData = new CompoundTag();
    /** Ticks this entity has lived. */
    public int f_19797_;
    /** Ticks of hurt-immunity left. */
    public int f_19802_;
    /** Motion changed and must be sent to clients. */
    public boolean f_19864_;

    public Entity(Level level) { this.level = level; }

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    public Level m_9236_() { return level; }

    /** The server of the entity's level; null on the client. */
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.server() : null; }

    /** Stand-in: moves the entity to another level (dimension change). */
    public void setLevel(Level level) { this.level = level; }

    public Component m_5446_() { return Component.m_237113_(getClass().getSimpleName()); }

    public CompoundTag getPersistentData() { return persistentData; }

    public RandomSource m_217043_() { return random; }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public int m_146903_() { return (int) Math.floor(x); }

    public int m_146907_() { return (int) Math.floor(z); }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_20184_() { return motion; }

    public void m_20256_(Vec3 motion) { this.motion = motion; }

    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }

    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    public boolean m_20096_() { return onGround; }

    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }

    /** Stand-in: the sprint flag. */
    public boolean isSprinting() { return sprinting; }

    /**
     * Ignores partialTick, unlike the game, which blends with last tick's yaw.
     */
    public float m_5675_(float partialTick) { return yaw; }

    public Vec3 m_20154_() { return m_20252_(1.0F); }

    public Vec3 m_20252_(float partialTick) {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        return new Vec3(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }

    public Vec3 m_146892_() { return m_20182_().m_82520_(0, height * 0.85, 0); }

    /**
     * Ignores partialTick, unlike the game, which interpolates the eye position.
     */
    public Vec3 m_20299_(float partialTick) { return m_146892_(); }

    public float m_20205_() { return width; }

    public float m_20206_() { return height; }

    /** Stand-in: sets the box width and height. */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public AABB m_20191_() {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    public double m_20280_(Entity other) { return m_20182_().m_82557_(other.m_20182_()); }

    /** Pushed by another entity: gains horizontal motion pointing away from it. */
    public void m_7334_(Entity other) {
        // Only this entity moves here, by 0.4 along the unit direction; the game's push is smaller
        // and also moves the other entity.
        double dx = x - other.x, dz = z - other.z, d = Math.sqrt(dx * dx + dz * dz);
        if (d < 1.0E-4) return;
        motion = motion.m_82520_(dx / d * 0.4, 0, dz / d * 0.4);
    }

    public int m_20094_() { return fireTicks; }

    public void m_7311_(int ticks) { fireTicks = ticks; }

    public void m_20254_(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }

    public void m_20095_() { fireTicks = 0; }

    /** Stand-in: the sounds this entity played (m_5496_), in order; nothing is heard. */
    public final java.util.List<SoundEvent> played = new java.util.ArrayList<>();

    public void m_5496_(SoundEvent sound, float volume, float pitch) { played.add(sound); }

    public boolean m_213877_() { return removed; }

    public boolean m_6084_() { return !removed; }

    public void m_146870_() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    /** Stand-in: one game tick: counts the tick, burns down fire and moves by the motion. */
    public void tick() {
        f_19797_++;
        if (fireTicks > 0) fireTicks--;
        m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
    }
}
