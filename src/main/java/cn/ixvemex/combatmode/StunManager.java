/*
 * Tracks a per-mob stun value that player hits and perfect parries drain, and locks the mob when
 * it reaches zero. onHurt and onPerfectParried feed addStunDamage, which stores the remainder
 * under KEY_STUN or calls enterParalysis. enterParalysis writes KEY_LOCK, applies PARALYSIS and
 * records the mob in LOCKS. onServerTick keeps each lock and releases it, while onEntityJoin and
 * onDeath add or drop LOCKS entries. No handler runs until register is called.
 */
package cn.ixvemex.combatmode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * <b>动摇 (Stun) 管理器</b>。
 *
 * <h3>机制</h3>
 * <ol>
 *   <li>玩家直接命中非玩家生物时，扣除该生物的动摇值，当量 = {@code 攻击伤害 / 攻击速度}。</li>
 *   <li>动摇上限 = {@code 最大生命值 * STUN_HEALTH_MULTIPLIER}（倍率至少 0.1）。</li>
 *   <li>完美弹反时，按 {@code STUN_PARRY_PERCENT} 扣除攻击者上限的对应百分比。</li>
 *   <li>归零进入 <b>麻痹 (Paralysis)</b>，持续 {@code STUN_PARALYSIS_TICKS} tick（至少 10），
 *       期间关闭 AI，且其造成的伤害无效。</li>
 *   <li>动摇值存于 persistent data；进入麻痹时清除，之后按满值重新计算。</li>
 * </ol>
 * <p>玩家不受动摇影响。</p>
 */
public final class StunManager {

    /**
     * This is the one instance put on the Forge bus, and the handlers are instance methods, so
     * only this object receives events.
     */
    private static final StunManager INSTANCE = new StunManager();

    /**
     * Holds the remaining stun as a float; when the key is absent the stun counts as full.
     */
    private static final String KEY_STUN = "cmo_stun";
    /**
     * Holds the game time in ticks at which the lock ends; a read of 0 counts as no lock.
     */
    private static final String KEY_LOCK = "cmo_stun_lock";

    /**
     * Holds the dimension key, which selects the level, and the numeric id, which finds the entity
     * in it, so the entity can be looked up again each tick.
     */
    private static final class LockInfo {
        final int entityId;
        final ResourceKey<Level> dimension;
        LockInfo(int entityId, ResourceKey<Level> d) { this.entityId = entityId; this.dimension = d; }
    }

    /** 处于麻痹锁定的实体 UUID → 实体 id 与所在维度。 */
    private static final Map<UUID, LockInfo> LOCKS = new HashMap<>();

    private StunManager() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    private static boolean enabled() { return CombatConfig.STUN_ENABLED.get(); }

    /** 最大动摇 = 最大生命值 × 倍率。 */
    public static float maxStun(LivingEntity e) {
        // The multiplier is floored at 0.1: with max health 20, a setting of 0.05 gives 20 × 0.1 =
        // 2, and a setting of 1.5 gives 30.
        return e.m_21233_() * (float) Math.max(0.1, CombatConfig.STUN_HEALTH_MULTIPLIER.get());
    }

    public static float currentStun(LivingEntity e) {
        CompoundTag tag = e.getPersistentData();
        // A stored value is clamped into 0..maxStun, so if max health has dropped since it was
        // written (stored 25, max now 20), the result is 20.
        if (!tag.m_128441_(KEY_STUN)) return maxStun(e);
        return Math.max(0f, Math.min(maxStun(e), tag.m_128457_(KEY_STUN)));
    }

    public static boolean isStunned(LivingEntity e) {
        long until = e.getPersistentData().m_128454_(KEY_LOCK);
        // All three conditions must hold: a lock was written, the current game time is still
        // before its end, and the PARALYSIS effect is present.
        return until != 0 && e.m_9236_().m_46467_() < until && e.m_21023_(CombatCounterManager.PARALYSIS.get());
    }

    /** 完美弹反时调用，按配置百分比给攻击者加动摇伤害。 */
    public static void onPerfectParried(LivingEntity attacker) {
        if (!enabled() || attacker instanceof Player || attacker.m_213877_()) return;
        // A negative setting becomes 0 and disables this path; with maxStun 40 and 25 percent, 10
        // stun is removed.
        float percent = Math.max(0, CombatConfig.STUN_PARRY_PERCENT.get());
        if (percent <= 0) return;
        float max = maxStun(attacker);
        float add = max * percent / 100f;
        addStunDamage(attacker, add);
    }

    /**
     * 对目标加动摇伤害，归零时进入麻痹。玩家不受影响。
     */
    public static void addStunDamage(LivingEntity mob, float amount) {
        if (!enabled() || amount <= 0) return;
        if (mob instanceof Player || mob.m_213877_()) return;
        // This check comes before any persistent data is read or written, so nothing changes when
        // the level's f_46443_ flag is set.
        if (mob.m_9236_().f_46443_) return;
        if (isStunned(mob)) return; // 麻痹中不叠加，以免连环触发。
        CompoundTag tag = mob.getPersistentData();
        float cur = currentStun(mob);
        cur -= amount;
        // For example, 3 left and a hit of 5 gives -2, so paralysis starts and KEY_STUN is not
        // written; enterParalysis deletes the key, so the next read returns full stun.
        if (cur <= 0f) {
            enterParalysis(mob);
        } else {
            tag.m_128350_(KEY_STUN, cur);
        }
    }

    private static void enterParalysis(LivingEntity mob) {
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        // The duration is floored at 10 ticks, and the lock ends at now plus this; game time 1000
        // with 60 ticks gives 1060.
        int ticks = Math.max(10, CombatConfig.STUN_PARALYSIS_TICKS.get());
        long now = level.m_46467_();
        mob.getPersistentData().m_128473_(KEY_STUN);
        mob.getPersistentData().m_128356_(KEY_LOCK, now + ticks);
        // The effect gets the same tick count as the KEY_LOCK span.
        mob.m_7292_(new MobEffectInstance(CombatCounterManager.PARALYSIS.get(),
                ticks, 0, false, false, true));
        // 额外关闭 AI，麻痹期间由服务端 tick 维持。
        if (mob instanceof Mob m) {
            m.m_21557_(true);
        }
        // 进入麻痹时的粒子与音效。
        double w = mob.m_20205_(), h = mob.m_20206_();
        level.m_8767_(ParticleTypes.f_123759_, mob.m_20185_(), mob.m_20186_() + h * 0.55, mob.m_20189_(),
                18, w * 0.5, h * 0.35, w * 0.5, 0.06);
        level.m_8767_(ParticleTypes.f_123810_, mob.m_20185_(), mob.m_20186_() + h * 0.85, mob.m_20189_(),
                24, w * 0.45, h * 0.25, w * 0.45, 0.02);
        mob.m_5496_(SoundEvents.f_11668_, 0.35f, 1.9f);
        LOCKS.put(mob.m_20148_(), new LockInfo(mob.m_19879_(), level.m_46472_()));
    }

    // ---------- 攻击伤害 → 动摇 ----------

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0) return;
        if (!enabled()) return;
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player || victim.m_9236_().f_46443_) return;
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof Player pl)) return;
        if (attacker == victim) return;
        // 只计算玩家本人直接造成的伤害（排除投射物等间接伤害）。
        Entity direct = event.getSource().m_7640_();
        // A null direct entity is accepted, as is the player itself.
        if (direct != null && direct != attacker) return;
        // 当量 = 攻击伤害 / 攻击速度
        double damage = Math.max(0, pl.m_21133_(Attributes.f_22281_));
        // Speed is floored at 0.1, so the division is never by zero. Damage 8 with speed 1.6 gives
        // 5 stun, and damage 0 gives 0, which addStunDamage ignores.
        double speed = Math.max(0.1, pl.m_21133_(Attributes.f_22283_));
        float amount = (float) (damage / speed);
        addStunDamage(victim, amount);
    }

    // ---------- 麻痹中的攻击者造成的伤害无效 ----------

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onStunnedAttacker(LivingHurtEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity le)) return;
        if (le instanceof Player) return;
        if (isStunned(le)) event.setCanceled(true);
    }

    // ---------- 麻痹锁维持与解除 ----------

    /** 每 tick 检查麻痹锁：效果仍在时保持关闭 AI，效果消失后恢复 AI 并解除锁。 */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || LOCKS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        Iterator<Map.Entry<UUID, LockInfo>> it = LOCKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, LockInfo> en = it.next();
            LockInfo info = en.getValue();
            ServerLevel level = server.m_129880_(info.dimension);
            Entity e = level == null ? null : level.m_6815_(info.entityId);
            // An entry that no longer resolves is dropped, but KEY_LOCK stays in persistent data,
            // so onEntityJoin can restore or clear it when the mob joins a level again.
            if (!(e instanceof LivingEntity le) || le.m_213877_()) {
                it.remove();
                continue;
            }
            // Release depends on whether the PARALYSIS effect is present, not on the KEY_LOCK
            // time. m_21557_ gets false, the lock key is removed and the entry is dropped.
            if (!le.m_21023_(CombatCounterManager.PARALYSIS.get())) {
                if (le instanceof Mob m) m.m_21557_(false);
                le.getPersistentData().m_128473_(KEY_LOCK);
                it.remove();
                continue;
            }
            if (le instanceof Mob m) m.m_21557_(true);
            // 每 4 tick 补一次粒子，保持麻痹表现。
            if ((le.f_19797_ % 4) == 0) {
                double w = le.m_20205_(), h = le.m_20206_();
                level.m_8767_(ParticleTypes.f_123810_, le.m_20185_(), le.m_20186_() + h * 0.9, le.m_20189_(),
                        5, w * 0.5, h * 0.15, w * 0.5, 0.015);
                // 每 12 tick 额外一组粒子。
                if ((le.f_19797_ % 12) == 0) {
                    level.m_8767_(ParticleTypes.f_123797_, le.m_20185_(), le.m_20186_() + h * 0.7, le.m_20189_(),
                            3, w * 0.4, h * 0.2, w * 0.4, 0.05);
                }
            }
        }
    }

    // ---------- 实体进入 / 清理 ----------

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Only Mob instances are handled here; an entity with no KEY_LOCK reads 0 and is left
        // alone.
        long until = mob.getPersistentData().m_128454_(KEY_LOCK);
        if (until == 0) return;
        // Uses the same test as isStunned. A live lock is registered again with the id and
        // dimension from this join, while an expired one gets m_21557_(false) and loses its key.
        if (mob.m_9236_().m_46467_() < until && mob.m_21023_(CombatCounterManager.PARALYSIS.get())) {
            mob.m_21557_(true);
            LOCKS.put(mob.m_20148_(), new LockInfo(mob.m_19879_(), event.getLevel().m_46472_()));
        } else {
            mob.m_21557_(false);
            mob.getPersistentData().m_128473_(KEY_LOCK);
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        // Only the LOCKS entry is removed here; the persistent data is left as it is.
        LOCKS.remove(event.getEntity().m_20148_());
    }
}
