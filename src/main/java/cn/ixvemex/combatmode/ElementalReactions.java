/*
 * Resolves elemental reactions when a second element lands on a living entity that already carries
 * one, applies a per-reaction effect and shows a popup to nearby players. tryReact finds the pair
 * in an order-independent table, clears both attachments, runs apply and then reactFx. Shared
 * static state links the parts: onHurt fills DAMAGE_LOG, overload explosions read it, and the
 * overloading flag keeps explosion damage out of it. LOCKS holds entities put in lockdown until
 * the server tick handler sees their FROZEN and TREMBLE effects gone. The event handlers receive
 * events only after register() adds the singleton to the Forge bus.
 */
package cn.ixvemex.combatmode;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Only static helpers plus one private instance, which serves solely as the event subscriber.
 */
public final class ElementalReactions {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Each reaction carries a lowercase id, used in error logs and translation keys, and the chat
     * color applied to its name in the popup.
     */
    public enum Reaction {
        VAPORIZE("vaporize", ChatFormatting.AQUA),
        MELT("melt", ChatFormatting.WHITE),
        OVERLOAD("overload", ChatFormatting.GOLD),
        KINDLE("kindle", ChatFormatting.RED),
        FREEZE("freeze", ChatFormatting.BLUE),
        SHOCK("shock", ChatFormatting.YELLOW),
        PARASITE("parasite", ChatFormatting.GREEN),
        SUPERCONDUCT("superconduct", ChatFormatting.LIGHT_PURPLE),
        CRYSTAL("crystal", ChatFormatting.DARK_AQUA);

        public final String id;
        public final ChatFormatting color;

        Reaction(String id, ChatFormatting color) {
            this.id = id;
            this.color = color;
        }

        /**
         * Builds the translation key used in the popup, e.g. MELT gives reaction.combatmode.melt.
         */
        String key() {
            return "reaction.combatmode." + id;
        }
    }

    /**
     * Lists the eight reacting pairs among FIRE, WATER, ICE, THUNDER and WOOD; an unlisted pair
     * such as THUNDER with WOOD gets null from the lookup.
     */
    private static final Map<Long, Reaction> PAIRS = new HashMap<>();

    static {
        // Each pair is stored once, and pairKey sorts the ordinals, so the reversed pair finds the
        // same entry.
        PAIRS.put(pairKey(Element.FIRE, Element.WATER), Reaction.VAPORIZE);
        PAIRS.put(pairKey(Element.FIRE, Element.ICE), Reaction.MELT);
        PAIRS.put(pairKey(Element.FIRE, Element.THUNDER), Reaction.OVERLOAD);
        PAIRS.put(pairKey(Element.FIRE, Element.WOOD), Reaction.KINDLE);
        PAIRS.put(pairKey(Element.WATER, Element.ICE), Reaction.FREEZE);
        PAIRS.put(pairKey(Element.WATER, Element.THUNDER), Reaction.SHOCK);
        PAIRS.put(pairKey(Element.WATER, Element.WOOD), Reaction.PARASITE);
        PAIRS.put(pairKey(Element.ICE, Element.THUNDER), Reaction.SUPERCONDUCT);
    }

    // Order-independent key for an element pair.
    private static long pairKey(Element a, Element b) {
        int lo = Math.min(a.ordinal(), b.ordinal());
        int hi = Math.max(a.ordinal(), b.ordinal());
        // Smaller ordinal in the high 32 bits, larger in the low bits; ordinals 3 and 1 give (1L
        // << 32) | 3 = 4294967299 in either order.
        return ((long) lo << 32) | hi;
    }

    private static Reaction find(Element a, Element b) {
        // The checks go in order, so WIND blocks a reaction even when paired with EARTH, and EARTH
        // with any other non-WIND element always gives CRYSTAL.
        if (a == b) return null;
        if (a == Element.WIND || b == Element.WIND) return null;
        if (a == Element.EARTH || b == Element.EARTH) return Reaction.CRYSTAL;
        return PAIRS.get(pairKey(a, b));
    }

    private ElementalReactions() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    private static boolean enabled() {
        // Reads the config value on every call instead of caching it.
        return CombatConfig.ELEMENTS_ENABLED.get();
    }

    /**
     * Scans the victim's current attachments and reacts with the first one that pairs with the
     * added element, so one call makes at most one reaction; attachments that do not react stay in
     * place.
     */
    public static void tryReact(ServerLevel level, LivingEntity victim, Element added, ServerPlayer attacker, long now) {
        if (!enabled()) return;
        for (Element other : ElementalState.attachments(victim, now)) {
            if (other == added) continue;
            Reaction r = find(added, other);
            if (r == null) continue;
            // Both attachments are removed before the effect runs, so they are consumed even if
            // apply fails; the loop returns right after, so it never advances past these removals.
            ElementalState.removeAttachment(victim, added);
            ElementalState.removeAttachment(victim, other);
            try {
                apply(level, victim, attacker, r, added, other, now);
            } catch (Throwable ex) {
                // A failing effect is logged with the reaction id and skipped, while the
                // particles, sound and popup below still run.
                LOGGER.error("[combatmode] 元素反应 {} 结算失败（反应效果已跳过，提示照常弹出）", r.id, ex);
            }
            reactFx(level, victim, r, added, other, attacker);
            return;
        }
    }

    private static void apply(ServerLevel level, LivingEntity victim, ServerPlayer attacker, Reaction r,
                              Element a, Element b, long now) {
        boolean mastery = ResonanceManager.mastery(attacker);
        // Mastery doubles every duration and scaled amount through mul, and also raises SCALD's
        // amplifier from 0 to 1.
        int mul = mastery ? 2 : 1;
        switch (r) {
            case VAPORIZE -> {
                victim.m_20095_();
                // Durations are floored at 20 ticks before doubling: a config of 5 gives 20 ticks,
                // or 40 with mastery.
                victim.m_7292_(new MobEffectInstance(CombatCounterManager.SCALD.get(), Math.max(20, CombatConfig.SCALD_TICKS.get()) * mul, mastery ? 1 : 0));
            }
            case MELT -> {
                victim.m_20095_();
                int ticks = Math.max(20, CombatConfig.MELT_TICKS.get()) * mul;
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 4));
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 4));
                // The next hit before this game time deals double damage.
                victim.getPersistentData().m_128356_("cmo_melt_next", now + Math.max(20, CombatConfig.MELT_NEXT_HIT_EXPIRE_TICKS.get()) * mul);
                // The melt time lets onHurt ignore hits in this same tick, including the hit that
                // caused the melt.
                victim.getPersistentData().m_128356_("cmo_melt_at", now);
            }
            case OVERLOAD -> explodeOverload(level, victim, attacker, now, mul);
            case KINDLE -> {
                // Seconds become ticks by multiplying by 20, and negative config counts as zero: 3
                // seconds with mastery adds 120.
                int extend = Math.max(0, CombatConfig.KINDLE_FIRE_EXTEND_SECONDS.get()) * 20 * mul;
                // A negative current value is treated as zero before the extension is added.
                victim.m_7311_(Math.max(0, victim.m_20094_()) + extend);
                victim.m_7292_(new MobEffectInstance(CombatCounterManager.SMOLDER.get(), Math.max(20, CombatConfig.KINDLE_TICKS.get()) * mul, 0));
            }
            // lockDown also records the victim in LOCKS so the tick handler can release it later.
            case FREEZE -> lockDown(victim, CombatCounterManager.FROZEN.get(), Math.max(20, CombatConfig.FREEZE_TICKS.get()) * mul);
            case SHOCK -> {
                int shockLevel = Math.max(1, CombatConfig.SHOCK_LEVEL.get());
                int amp = shockLevel - 1;
                // Level is at least 1, amplifier is level minus one and duration scales with
                // level: level 3, 40 ticks per level and mastery give 240 ticks at amplifier 2.
                int ticks = Math.max(20, CombatConfig.NUMBNESS_TICKS_PER_LEVEL.get()) * shockLevel * mul;
                victim.m_7292_(new MobEffectInstance(CombatCounterManager.NUMBNESS.get(), ticks, amp));
                double radius = Math.max(1, CombatConfig.SHOCK_RADIUS.get());
                // Only Mob instances within the radius, which is floored at 1, get the same
                // numbness; players are not Mobs, and the victim is excluded.
                List<Mob> near = level.m_6443_(Mob.class, victim.m_20191_().m_82400_(radius),
                        candidate -> candidate != victim && candidate.m_6084_());
                for (Mob m : near) {
                    m.m_7292_(new MobEffectInstance(CombatCounterManager.NUMBNESS.get(), ticks, amp));
                    level.m_8767_(ParticleTypes.f_175830_, m.m_20185_(), m.m_20186_() + m.m_20206_() * 0.6,
                            m.m_20189_(), 8, m.m_20205_() * 0.5, m.m_20206_() * 0.3, m.m_20205_() * 0.5, 0.1);
                }
            }
            case PARASITE -> {
                int perHit = Math.max(0, CombatConfig.PARASITE_DAMAGE_PER_HIT.get());
                // Integer division gives one hit per 25 ticks, with a minimum of 1: 100 ticks
                // gives 4 hits, and the 20-tick floor gives 20/25 = 0, raised to 1.
                int hits = Math.max(1, Math.max(20, CombatConfig.PARASITE_TICKS.get()) / 25);
                // With 2 per hit and 4 hits, total is 8, or 16 with mastery; a per-hit value of 0
                // skips the damage entirely.
                float total = perHit * hits * mul;
                victim.m_21195_(MobEffects.f_19614_);
                if (total > 0f) {
                    DamageSource src = magicSource(level, attacker);
                    boolean dealt = victim.m_6469_(src, total);
                    // The attacker-side call and particles run only when the damage call returns
                    // true, and use the full total.
                    if (dealt) {
                        attacker.m_5634_(total);
                        level.m_8767_(ParticleTypes.f_123748_, attacker.m_20185_(), attacker.m_20186_() + attacker.m_20206_() * 0.7,
                                attacker.m_20189_(), 24, 0.5, 0.5, 0.5, 0.05);
                    }
                }
            }
            case SUPERCONDUCT -> {
                // Any NUMBNESS is removed first, then TREMBLE is applied through lockDown.
                victim.m_21195_(CombatCounterManager.NUMBNESS.get());
                lockDown(victim, CombatCounterManager.TREMBLE.get(), Math.max(20, CombatConfig.TREMBLE_TICKS.get()) * mul);
                float cut = victim.m_21233_() * 0.10f * mul;
                // The cut is 10 percent of the first value read, 20 percent with mastery (40 gives
                // 4 or 8), and the result is floored at 1f, so this step never takes it below 1.
                victim.m_21153_(Math.max(1f, victim.m_21223_() - cut));
            }
            case CRYSTAL -> {
                // The configured level minus one becomes the amplifier, so level 1 or less gives
                // amplifier 0.
                int crystalLevel = Math.max(1, CombatConfig.CRYSTAL_LEVEL.get()) - 1;
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                        Math.max(20, CombatConfig.CRYSTAL_TICKS.get()) * mul, crystalLevel));
            }
        }
    }

    /**
     * Applies the effect at amplifier 0, sets the cmo_locked tag so onEntityJoin can restore the
     * lock after a reload, and stores the numeric id and dimension under the UUID; locking an
     * entity again overwrites its entry.
     */
    private static void lockDown(LivingEntity victim, MobEffect effect, int ticks) {
        victim.m_7292_(new MobEffectInstance(effect, ticks, 0));
        if (victim instanceof Mob mob) mob.m_21557_(true);
        victim.getPersistentData().m_128379_("cmo_locked", true);
        LOCKS.put(victim.m_20148_(), new LockInfo(victim.m_19879_(), victim.m_9236_().m_46472_()));
    }

    private static void explodeOverload(ServerLevel level, LivingEntity victim, ServerPlayer attacker, long now, int mul) {
        Vec3 center = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
        // Particles and sound play even when no damage follows.
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.3, 0.3, 0.3, 0.0);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.3f, 1.15f);
        // Damage comes from the victim's logged damage inside the window: hits of 6 and 4 give 10
        // to each target, 20 with mastery.
        double total = recentDamage(victim, now) * mul;
        if (total <= 0) return;
        // The explosion's own damage is not logged, so a later overload does not count it again.
        overloading = true;
        // The radius is floored at 1 and used for both the box and the sphere test.
        float radius = (float) Math.max(1, CombatConfig.OVERLOAD_RADIUS.get());
        AABB box = victim.m_20191_().m_82400_(radius);
        // Players are excluded from splash damage; the victim is handled separately below.
        List<LivingEntity> near = level.m_6443_(LivingEntity.class, box,
                candidate -> !(candidate instanceof Player) && candidate != victim && candidate.m_6084_());
        for (LivingEntity e : near) {
            // Compares squared distance from each target's mid-height point to the centre against
            // radius squared, trimming the box corners without a square root.
            if (e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82557_(center) > radius * radius) continue;
            e.m_6469_(overloadSource(level, attacker), (float) total);
            Vec3 flat = e.m_20182_().m_82546_(center);
            // Skips pushing targets sitting almost exactly on the centre, where normalising a
            // near-zero vector would be unstable; others get 0.4 horizontal and 0.25 vertical of
            // the unit direction added to their current motion.
            if (flat.m_82556_() > 1.0e-4) {
                e.m_20256_(e.m_20184_().m_82549_(flat.m_82541_().m_82542_(0.4, 0.25, 0.4)));
                e.f_19864_ = true;
            }
        }
        // The victim takes the same damage unless it is a player.
        if (!(victim instanceof Player)) {
            victim.m_6469_(overloadSource(level, attacker), (float) total);
        }
        overloading = false;
    }

    // Per-entity log of {gameTime, amount} used to size overload explosions.
    private static final Map<UUID, Deque<double[]>> DAMAGE_LOG = new HashMap<>();
    /**
     * Set only while explosion damage is dealt; onHurt runs inside those damage calls and sees the
     * flag.
     */
    private static boolean overloading;

    /**
     * Appends the hit, keeps at most 32 entries per entity, and once more than 512 entities are
     * tracked, drops those with no entries or whose newest entry is over 600 ticks old.
     */
    private static void recordDamageTaken(LivingEntity victim, long now, float amount) {
        if (amount <= 0) return;
        DAMAGE_LOG.computeIfAbsent(victim.m_20148_(), uuid -> new ArrayDeque<>()).addLast(new double[]{now, amount});
        Deque<double[]> q = DAMAGE_LOG.get(victim.m_20148_());
        while (q != null && q.size() > 32) q.removeFirst();
        // The victim just logged is never pruned here because its newest entry is now.
        if (DAMAGE_LOG.size() > 512) {
            DAMAGE_LOG.entrySet().removeIf(entry -> entry.getValue().isEmpty()
                    || now - entry.getValue().peekLast()[0] > 600.0);
        }
    }

    private static double recentDamage(LivingEntity victim, long now) {
        Deque<double[]> q = DAMAGE_LOG.get(victim.m_20148_());
        if (q == null) return 0.0;
        // The window is floored at 20 ticks and is inclusive: with a window of 100 at time 1000,
        // entries at 880 (5) and 950 (3) sum to 3.
        int window = Math.max(20, CombatConfig.OVERLOAD_WINDOW_TICKS.get());
        double sum = 0.0;
        for (double[] e : q) if (now - e[0] <= window) sum += e[1];
        return sum;
    }

    /**
     * The numeric id only resolves within a level, so the dimension key is stored with it.
     */
    private record LockInfo(int entityId, ResourceKey<Level> dimension) {}

    private static final Map<UUID, LockInfo> LOCKS = new HashMap<>();

    private static final ElementalReactions INSTANCE = new ElementalReactions();

    // Releases locked entities once their frozen/tremble effects have worn off.
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Returning early when LOCKS is empty also skips the DAMAGE_LOG pruning at the end of this
        // handler.
        if (event.phase != TickEvent.Phase.END || LOCKS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        long now = server.m_129783_().m_46467_();
        Iterator<Map.Entry<UUID, LockInfo>> it = LOCKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, LockInfo> entry = it.next();
            LockInfo info = entry.getValue();
            ServerLevel level = server.m_129880_(info.dimension());
            Entity e = level == null ? null : level.m_6815_(info.entityId());
            // Entries that can no longer be resolved to a living entity are dropped without
            // touching persistent data; onEntityJoin clears a stale tag if the mob is loaded
            // again.
            if (!(e instanceof LivingEntity living) || living.m_213877_()) {
                it.remove();
                continue;
            }
            boolean frozen = living.m_21023_(CombatCounterManager.FROZEN.get());
            boolean trembling = living.m_21023_(CombatCounterManager.TREMBLE.get());
            // Releases the lock once neither FROZEN nor TREMBLE remains, clearing the tag and the
            // entry together.
            if (!frozen && !trembling) {
                if (e instanceof Mob mob) mob.m_21557_(false);
                living.getPersistentData().m_128473_("cmo_locked");
                it.remove();
                continue;
            }
            // The tag is written again on each tick while the entity stays locked.
            living.getPersistentData().m_128379_("cmo_locked", true);
            // Particles appear on one tick in five, using the first type while frozen and the
            // second while trembling.
            if (living.f_19797_ % 5 == 0 && level != null) {
                level.m_8767_(frozen ? ParticleTypes.f_175821_ : ParticleTypes.f_123759_,
                        living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.55, living.m_20189_(),
                        4, living.m_20205_() * 0.4, living.m_20206_() * 0.3, living.m_20205_() * 0.4, 0.01);
            }
        }
        // Every 200 ticks, if more than 64 entities are logged, applies the same 600-tick
        // staleness pruning as recordDamageTaken.
        if (now % 200L == 0L && DAMAGE_LOG.size() > 64) {
            DAMAGE_LOG.entrySet().removeIf(log -> log.getValue().isEmpty()
                    || now - log.getValue().peekLast()[0] > 600.0);
        }
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Only mobs loaded with the cmo_locked tag are checked: those still frozen or trembling
        // are re-locked and put back in LOCKS, the rest are released and untagged.
        if (!mob.getPersistentData().m_128471_("cmo_locked")) return;
        if (mob.m_21023_(CombatCounterManager.FROZEN.get()) || mob.m_21023_(CombatCounterManager.TREMBLE.get())) {
            mob.m_21557_(true);
            LOCKS.put(mob.m_20148_(), new LockInfo(mob.m_19879_(), event.getLevel().m_46472_()));
        } else {
            mob.m_21557_(false);
            mob.getPersistentData().m_128473_("cmo_locked");
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        // Drops the entity's log and lock entries so neither map keeps a dead UUID.
        DAMAGE_LOG.remove(event.getEntity().m_20148_());
        LOCKS.remove(event.getEntity().m_20148_());
    }

    /**
     * Lowest priority means the amount seen here already reflects other handlers; an event they
     * cancelled is ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getEntity().m_9236_().f_46443_) return;
        float amount = event.getAmount();
        if (amount <= 0) return;
        LivingEntity victim = event.getEntity();
        long now = victim.m_9236_().m_46467_();

        Entity attacker = event.getSource().m_7639_();
        // A frozen or trembling attacker cannot deal damage, even with elements disabled, since
        // this check comes before enabled(); self-damage is not blocked.
        if (attacker instanceof LivingEntity attackingLiving
                && attackingLiving != victim
                && (attackingLiving.m_21023_(CombatCounterManager.FROZEN.get())
                || attackingLiving.m_21023_(CombatCounterManager.TREMBLE.get()))) {
            event.setCanceled(true);
            return;
        }

        if (!enabled()) return;

        // Numbed mobs may only land a hit once per attack interval.
        if (attacker instanceof Mob mob) {
            MobEffectInstance numb = mob.m_21124_(CombatCounterManager.NUMBNESS.get());
            if (numb != null) {
                long last = mob.getPersistentData().m_128454_("cmo_n_last");
                // A stored time of 0 means no hit yet; with an interval of 30, a last hit at 100
                // and now 120, the hit is cancelled.
                if (last != 0 && now - last < NumbnessEffect.attackIntervalTicks(numb.m_19564_())) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        CompoundTag vd = victim.getPersistentData();
        // The melt bonus is consumed by the first hit before the deadline, and the key is removed
        // so it cannot apply twice. A later hit after the deadline leaves the stale key in place.
        // It is inert because the comparison fails.
        // The melting hit reaches here after its own reaction set the mark, so hits in the tick of
        // the melt do not count as the next hit.
        if (vd.m_128454_("cmo_melt_next") > now && vd.m_128454_("cmo_melt_at") < now) {
            vd.m_128473_("cmo_melt_next");
            // Doubles the amount once; the removed key stops later hits from doubling again.
            event.setAmount(event.getAmount() * 2f);
            if (victim.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.6,
                        victim.m_20189_(), 12, victim.m_20205_() * 0.5, 0.4, victim.m_20205_() * 0.5, 0.2);
            }
        }
        // Stacks with the melt bonus, since it reads the already doubled amount: 5 becomes 10,
        // then 20.
        if (victim.m_21023_(CombatCounterManager.SMOLDER.get())
                && event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            event.setAmount(event.getAmount() * 2f);
        }

        // Logs the final amount after both bonuses, except for damage dealt by an overload
        // explosion.
        if (!overloading) recordDamageTaken(victim, now, event.getAmount());

        // The timestamp is written only for hits that got through, so cancelled hits do not
        // restart the interval.
        if (attacker instanceof Mob mob && mob.m_21023_(CombatCounterManager.NUMBNESS.get())) {
            mob.getPersistentData().m_128356_("cmo_n_last", now);
        }
    }

    public static void windRipple(ServerLevel level,
                                 ServerPlayer attacker, LivingEntity victim, long now) {
        // Extends the victim's current attachments, then strikes again with each non-WIND element
        // it had.
        if (!enabled() || victim.m_213877_()) return;
        EnumSet<Element> atts = ElementalState.attachments(victim, now);
        if (atts.isEmpty()) return;
        ElementalState.extendAttachments(victim, now,
                Math.max(0, CombatConfig.WIND_EXTEND_TICKS.get()));
        List<Element> extra = new ArrayList<>();
        // The elements are copied into a separate list first, so the strikes do not run while the
        // attachment set is being iterated.
        for (Element e : atts.toArray(new Element[0]))
            if (e != Element.WIND) extra.add(e);
        for (Element e : extra) {
            ElementalManager.applyStrike(attacker, victim, e, 1, 0f, now);
            ElementalManager.strikeFx(level, victim, e, 1);
        }
    }

    /**
     * Plays strike effects for both elements, then sends the popup with the true flag to every
     * ServerPlayer within 48 blocks of the victim's box, and with false to the attacker when the
     * chat option is on and the attacker check passes.
     */
    private static void reactFx(ServerLevel level, LivingEntity victim, Reaction r, Element a, Element b,
                                Player attacker) {
        ElementalManager.strikeFx(level, victim, a, 2);
        ElementalManager.strikeFx(level, victim, b, 2);
        victim.m_5496_(SoundEvents.f_144243_, 1.1f, 0.55f);
        Component msg = Component.m_237110_("combatmode.reaction.popup",
                Component.m_237115_(a.nameKey()), Component.m_237115_(b.nameKey()),
                Component.m_237115_(r.key()).m_130940_(r.color));
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, victim.m_20191_().m_82400_(48.0))) {
            p.m_5661_(msg, true);
        }
        if (CombatConfig.REACTION_POPUP_CHAT.get() && attacker instanceof ServerPlayer sp && sp.m_6084_()) {
            sp.m_5661_(msg, false);
        }
    }

    /**
     * Looks up the mod's own damage type by name and returns null when it is not registered, so
     * callers can fall back.
     */
    private static Holder<DamageType> damageType(ServerLevel level, String name) {
        var reg = level.m_9598_().m_175515_(Registries.f_268580_);
        return reg.m_203636_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(CombatModeMod.MOD_ID, name))).orElse(null);
    }

    private static DamageSource magicSource(ServerLevel level, Entity attacker) {
        var reg = level.m_9598_().m_175515_(Registries.f_268580_);
        // Uses the built-in magic damage type with the attacker as cause.
        return new DamageSource(reg.m_246971_(DamageTypes.f_268515_), attacker);
    }

    public static DamageSource scaldSource(ServerLevel level) {
        Holder<DamageType> holder = damageType(level, "scald");
        // Falls back to a built-in source when the mod's scald type is not registered.
        return holder != null ? new DamageSource(holder) : level.m_269111_().m_269251_();
    }

    public static DamageSource overloadSource(ServerLevel level, Entity cause) {
        Holder<DamageType> holder = damageType(level, "overload");
        // A null cause builds a source with no entity attached; the fallback below ignores the
        // cause.
        if (holder != null) return cause == null ? new DamageSource(holder) : new DamageSource(holder, cause);
        return level.m_269111_().m_269425_();
    }
}
