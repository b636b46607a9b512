package cn.ixvemex.combatmode;

import cn.ixvemex.combatmode.net.CombatNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Bullet time: freezes the world around the triggering player for a configured number of ticks.
 *
 * <p>Inside a box centred on the player's chunk, non-player living entities have their ticks cancelled and
 * other entities (except the owner's projectiles) are pinned in place. Damage the owner deals to frozen mobs
 * is deferred and applied when the session ends. The manager is server-authoritative and informs the owner's
 * client through {@link CombatNetwork}.</p>
 */
public final class BulletTimeManager {
    private BulletTimeManager() {}

    /** Damage that tried to land on a frozen mob, waiting for release. */
    private static final class Deferred {
        final DamageSource source;
        final float amount;

        Deferred(DamageSource source, float amount) {
            this.source = source;
            this.amount = amount;
        }
    }

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private static final BulletTimeManager INSTANCE = new BulletTimeManager();

    /** Position, motion and gravity flag of a pinned entity, restored on release (see {@link #releasePins}). */
    private static final class Pin {
        final double x, y, z, mx, my, mz;
        final boolean noGravity;

        Pin(Entity e) {
            x = e.m_20185_(); y = e.m_20186_(); z = e.m_20189_();
            Vec3 mv = e.m_20184_(); mx = mv.f_82479_; my = mv.f_82480_; mz = mv.f_82481_;
            noGravity = e.m_20068_();
        }
    }

    private static final class Session {
        final UUID ownerId;
        final ResourceKey<Level> dimension;
        final double cx, cy, cz, radius;
        final long endTick;
        /** Bucket of deferred damage keyed by victim id; settled on session end. */
        final Map<Integer, List<Deferred>> pending = new HashMap<>();
        final Map<Integer, Pin> pins = new HashMap<>();
        /** Per-victim running total of deferred damage, for the client display. */
        final Map<Integer, Float> totals = new HashMap<>();
        /**
         * UUIDs of living entities that joined the level mid-session via {@link EntityJoinLevelEvent}; their
         * ticks are not cancelled.
         */
        final Set<UUID> bornDuring = new HashSet<>();

        Session(UUID ownerId, ResourceKey<Level> dimension, double cx, double cy,
                double cz, double radius, long endTick) {
            this.ownerId = ownerId;
            this.dimension = dimension;
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
            this.radius = radius;
            this.endTick = endTick;
        }

        /**
         * This is a cube test on each axis, not a sphere, and it uses the same bounds as the AABB
         * query in onLevelTick.
         */
        boolean covers(Vec3 p) {
            return Math.abs(p.f_82479_ - cx) <= radius
                    && Math.abs(p.f_82480_ - cy) <= radius
                    && Math.abs(p.f_82481_ - cz) <= radius;
        }
    }

    /**
     * Per-player cooldown: game time at which the player can next trigger, only enforced in the dimension
     * where it was set.
     */
    private static final class Ready {
        final long atTick;
        final ResourceKey<Level> dimension;

        Ready(long atTick, ResourceKey<Level> dimension) {
            this.atTick = atTick;
            this.dimension = dimension;
        }
    }

    private static final Map<UUID, Ready> READY = new HashMap<>();

    public static void register() {
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    /** True while the given player has a bullet-time session running (any dimension). */
    public static boolean isActive(UUID playerId) {
        return SESSIONS.containsKey(playerId);
    }

    /**
     * Opens a session centred on the player's chunk. Returns {@code true} when the freeze actually started and
     * {@code false} when the config gate, a running session or the cooldown declined it.
     */
    public static boolean tryTrigger(ServerPlayer player) {
        Level level = player.m_9236_();
        if (level.f_46443_ || !CombatConfig.BULLET_TIME_ENABLED.get()) {
            return false;
        }
        UUID id = player.m_20148_();
        if (SESSIONS.containsKey(id)) {
            return false;
        }
        long now = level.m_46467_();
        Ready ready = READY.get(id);
        // The cooldown only applies in the dimension where it was set, so changing dimension lets
        // the player trigger again straight away.
        if (ready != null && ready.dimension == level.m_46472_() && now < ready.atTick) {
            return false;
        }

        // Both values have floors: a session lasts at least 10 ticks and the box reaches at least
        // 4 blocks in each direction, whatever the config says.
        int ticks = Math.max(10, CombatConfig.BULLET_TIME_TICKS.get());
        double radius = Math.max(4.0D, CombatConfig.BULLET_TIME_RADIUS.get());
        // Horizontally centred on the middle of the player's chunk, vertically one block above the feet.
        double cx = (player.m_146903_() >> 4) * 16.0D + 8.0D;
        double cz = (player.m_146907_() >> 4) * 16.0D + 8.0D;
        double cy = player.m_20186_() + 1.0D;

        Session s = new Session(id, level.m_46472_(), cx, cy, cz, radius, now + ticks);
        SESSIONS.put(id, s);
        int cooldown = Math.max(0, CombatConfig.BULLET_TIME_COOLDOWN_TICKS.get());
        // The cooldown runs from the end of the session, not from the trigger. With 100 ticks of
        // freeze and 200 of cooldown, the player can trigger again 300 ticks after now.
        READY.put(id, new Ready(now + ticks + cooldown, level.m_46472_()));
        CombatNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CombatNetwork.BulletTimeStartS2C(ticks, ticks + cooldown, cx, cy, cz, (float) radius));
        return true;
    }

    /**
     * Ends the player's session early: releases pins, settles pending damage, then notifies the client.
     * No-op if no session is running.
     */
    public static void cancel(ServerPlayer player) {
        Session s = SESSIONS.remove(player.m_20148_());
        if (s == null) {
            return;
        }
        // The session's own level, which the owner may have left since the trigger.
        Level level = player.m_20194_().m_129880_(s.dimension);
        // Pins are released before damage is settled, so anything that settle kills or moves sees
        // restored positions.
        releasePins(level, s);
        settle(s, level);
        CombatNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CombatNetwork.BulletTimeEndS2C(s.totals.size()));
    }

    // ----- tick layering: freeze + re-pin -----

    /**
     * Cancels the tick of every non-player {@link LivingEntity} covered by a session, unless it joined the
     * level during that session.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Every living entity tick passes through here, so returning early while no session exists
        // keeps the cost near zero.
        if (SESSIONS.isEmpty()) {
            return;
        }
        LivingEntity entity = event.getEntity();
        // Players are never frozen.
        if (entity instanceof Player) {
            return;
        }
        // Only freeze on the server.
        if (entity.m_9236_().f_46443_ || entity.m_213877_()) {
            return;
        }
        Session s = sessionCovering(entity);
        if (s == null) {
            return;
        }
        // Entities that joined during this session keep ticking.
        if (s.bornDuring.contains(entity.m_20148_())) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Records non-player living entities that newly join a level with a running session, so
     * {@link #onLivingTick} exempts them.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Entities loaded from disk were already in the world before the session, so they stay
        // frozen like other existing mobs.
        if (SESSIONS.isEmpty() || event.loadedFromDisk()) {
            return;
        }
        Level level = event.getLevel();
        if (level.f_46443_) {
            return;
        }
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity) || entity instanceof Player) {
            return;
        }
        // The entity is exempted from every session in this dimension, even when it spawned
        // outside that session's box.
        for (Session s : SESSIONS.values()) {
            if (s.dimension == level.m_46472_()) {
                s.bornDuring.add(entity.m_20148_());
            }
        }
    }

    /**
     * At the start of each level tick, pins every non-living entity inside the session box: the position is
     * reset to the stored pin, the velocity zeroed and gravity turned off.
     */
    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.START || SESSIONS.isEmpty() || event.level == null) {
            return;
        }
        if (event.level.f_46443_) {
            return;
        }
        // Only the first session found in this dimension is pinned. When two players run sessions
        // in the same dimension, the other boxes pin nothing.
        Session s = sessionFor(event.level.m_46472_());
        if (s == null) return;
        AABB box = new AABB(s.cx - s.radius, s.cy - s.radius, s.cz - s.radius,
                s.cx + s.radius, s.cy + s.radius, s.cz + s.radius);
        // Pin every non-living entity in range; living ones are handled by onLivingTick.
        ServerLevel serverLevel = (ServerLevel) event.level;
        Entity owner = serverLevel.m_8791_(s.ownerId);
        // The AABB query is only a broad filter. Each hit is checked again with covers on its
        // position.
        List<Entity> inRange = event.level.m_6249_((Entity) null, box,
                candidate -> !(candidate instanceof LivingEntity) && !(candidate instanceof Player)
                        && !candidate.m_213877_());
        for (Entity e : inRange) {
            if (!s.covers(e.m_20182_())) continue;
            // Projectiles fired by the owner keep flying; all others are frozen.
            if (owner != null && e instanceof Projectile proj
                    && proj.m_19749_() == owner) {
                continue;
            }
            // The pin records the state at first contact only. Each later tick snaps the entity
            // back to that spot, so anything that drifts in stays where it entered.
            Pin pin = s.pins.computeIfAbsent(e.m_19879_(), k -> new Pin(e));
            e.m_20256_(Vec3.f_82478_);
            e.m_20242_(true);
            e.m_6034_(pin.x, pin.y, pin.z);
        }
    }

    /**
     * Resets the victim's hurt-immunity when the incoming attack will be deferred.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onAttackStart(LivingAttackEvent event) {
        if (SESSIONS.isEmpty() || event.isCanceled()) return;
        if (event.getAmount() <= 0.0F) return;
        // The hurt-immunity reset has to happen at the attack stage, before vanilla checks
        // i-frames, or repeated hits inside the window would be dropped before LivingDamageEvent
        // fires.
        if (deferred(event.getEntity(), event.getSource())) {
            // Reset hurt-immunity so the next hit isn't silently dropped by i-frames.
            event.getEntity().f_19802_ = 0;
        }
    }

    /**
     * Cancels final damage dealt by a session owner to a non-player, stores it in the session's pending bucket
     * and reports the running total to the owner. The damage is applied when the session ends.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onFinalDamage(LivingDamageEvent event) {
        if (SESSIONS.isEmpty() || event.isCanceled()) return;
        float amount = event.getAmount();
        if (amount <= 0.0F) return;
        LivingEntity victim = event.getEntity();
        // Damage to players is never deferred.
        if (victim instanceof Player) {
            return;
        }
        if (!deferred(victim, event.getSource())) {
            return;
        }
        // Cancel so the victim doesn't actually take the hit now — settle handles it at session end.
        event.setCanceled(true);
        // Reset hurt-immunity so further hits during the session aren't swallowed by i-frames.
        int id = victim.m_19879_();
        victim.f_19802_ = 0;
        // Resolve the session of the player responsible for the damage, as deferred() does.
        Session s = sessionForAttacker(event.getSource());
        if (s == null) return;
        s.pending.computeIfAbsent(id, k -> new ArrayList<>()).add(new Deferred(event.getSource(), amount));
        // The running total is kept after settle clears pending, so the end packet can report how
        // many distinct victims were hit.
        float total = s.totals.merge(id, amount, Float::sum);
        ServerPlayer owner = ownerOf(s, victim.m_9236_());
        if (owner != null) {
            CombatNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner),
                    new CombatNetwork.BulletTimeHitS2C(id, amount, total));
        }
    }

    // ----- tick subscription: expire + release -----

    /**
     * Ends sessions whose time is up: releases pins, settles deferred damage and notifies the owner. Sessions
     * whose level is gone are dropped.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || SESSIONS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        Iterator<Map.Entry<UUID, Session>> it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            Session s = it.next().getValue();
            ServerLevel level = server.m_129880_(s.dimension);
            // A session whose level has been unloaded is dropped without releasing pins or
            // settling damage.
            if (level == null) { it.remove(); continue; }
            // Comparisons use the level's own game time, the same clock that tryTrigger used to
            // set endTick.
            if (level.m_46467_() < s.endTick) continue;
            it.remove();
            releasePins(level, s);
            settle(s, level);
            ServerPlayer owner = server.m_6846_().m_11259_(s.ownerId);
            if (owner != null) {
                CombatNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner),
                        new CombatNetwork.BulletTimeEndS2C(s.totals.size()));
            }
        }
    }

    /** Applies all deferred pending damage to valid LivingEntities. */
    private static void settle(Session s, Level level) {
        if (s.pending.isEmpty()) return;
        for (Map.Entry<Integer, List<Deferred>> entry : s.pending.entrySet()) {
            // Victims that have since left the level, or are no longer living, lose their deferred
            // damage.
            Entity target = level.m_6815_(entry.getKey());
            if (!(target instanceof LivingEntity victim)) continue;
            if (victim.m_213877_() || !victim.m_6084_()) continue;
            for (Deferred d : entry.getValue()) {
                // Stop once the victim is gone.
                if (victim.m_213877_() || !victim.m_6084_()) break;
                // Health is set directly so per-hit i-frames don't swallow the burst.
                float before = victim.m_21223_();
                victim.f_19802_ = 0;
                // Health is clamped at 0, so one large deferred hit cannot drive health negative.
                victim.m_21153_(Math.max(0.0F, before - d.amount));
                // Visibly react so the impact reads as a real received blow.
                victim.f_20916_ = 10;
                victim.f_20917_ = 10;
                victim.f_19864_ = true;
                if (victim.m_21223_() <= 0.0F) {
                    // Death is credited to the source of the hit that finished the victim, and the
                    // remaining hits for that victim are skipped.
                    victim.m_6667_(d.source);
                    break;
                }
            }
        }
        s.pending.clear();
    }

    private static void releasePins(Level level, Session s) {
        for (Map.Entry<Integer, Pin> entry : s.pins.entrySet()) {
            Entity e = level.m_6815_(entry.getKey());
            if (e == null) continue;
            Pin p = entry.getValue();
            e.m_6034_(p.x, p.y, p.z);
            // Velocity and the gravity flag are restored as well as position, so projectiles
            // resume their original flight.
            e.m_20334_(p.mx, p.my, p.mz);
            e.m_20242_(p.noGravity);
        }
        s.pins.clear();
    }

    /**
     * True when deferral is enabled, the victim is not a player and the damage comes from a player with an
     * active session in their current dimension.
     */
    private static boolean deferred(LivingEntity victim, DamageSource source) {
        if (!CombatConfig.BULLET_TIME_DEFER_DAMAGE.get()) return false;
        if (victim instanceof Player) return false;
        return sessionForAttacker(source) != null;
    }

    /** The session owner, if this level holds them; null otherwise. */
    private static ServerPlayer ownerOf(Session s, Level level) {
        if (!(level instanceof ServerLevel serverLevel)) return null;
        return serverLevel.m_8791_(s.ownerId) instanceof ServerPlayer sp ? sp : null;
    }

    // ----- session lookups -----

    private static Session sessionCovering(Entity entity) {
        ResourceKey<Level> dim = entity.m_9236_().m_46472_();
        Vec3 p = entity.m_20182_();
        for (Session s : SESSIONS.values()) {
            if (s.dimension == dim && s.covers(p)) return s;
        }
        return null;
    }

    private static Session sessionFor(ResourceKey<Level> dim) {
        for (Session s : SESSIONS.values()) {
            if (s.dimension == dim) return s;
        }
        return null;
    }

    private static Session sessionForAttacker(DamageSource source) {
        Entity attacker = source.m_7639_();
        if (!(attacker instanceof Player player)) return null;
        Session s = SESSIONS.get(player.m_20148_());
        // The attacker's current dimension must match the session's dimension, so hits made after
        // travelling elsewhere are not deferred.
        return s != null && s.dimension == player.m_9236_().m_46472_() ? s : null;
    }
}
