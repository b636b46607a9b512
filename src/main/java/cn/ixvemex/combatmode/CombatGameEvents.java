/*
 * Runs the server-side rules for combat mode on the Forge event bus. A client action reaches
 * openDefenseWindow and opens a dodge or block window, or ends one. Incoming attack, hurt and
 * projectile-impact events then check those windows through tryDefend or onProjectileImpact to
 * cancel the hit, heal, reward and tell the client. Per-player state sits in static maps keyed by
 * UUID, and SETTLED stops several handlers from each settling the same source in one tick. A guard
 * break starts a paralysis that blocks attacks and interactions until the tick handler ends it.
 * Other handlers deny block, bucket and entity use while in combat, and no handler runs until
 * register has been called.
 */
package cn.ixvemex.combatmode;

import cn.ixvemex.combatmode.net.CombatNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public final class CombatGameEvents {
    /**
     * Codes returned by classify: NONE means the hit cannot be defended, and the other two select
     * melee or projectile handling.
     */
    private static final byte NONE = 0;
    private static final byte MELEE = 1;
    private static final byte PROJECTILE = 2;
    /**
     * Squared so it can be compared with squared entity distances without a square root: an
     * attacker within 12 blocks gives at most 144.
     */
    private static final double MAX_MELEE_REACH_SQR = 12.0 * 12.0;
    /**
     * Squared push range: a melee attacker is pushed back only when its squared distance is below
     * 64, that is, closer than 8 blocks.
     */
    private static final double PUSH_REACH_SQR = 8.0 * 8.0;
    /**
     * classify checks each of these damage types after the tag check, and any match makes the hit
     * undefendable.
     */
    private static final ResourceKey<DamageType>[] NON_PARRY_TYPES = new ResourceKey[]{
            DamageTypes.f_268515_,
            DamageTypes.f_268530_,
            DamageTypes.f_268493_,
            DamageTypes.f_268482_,
            DamageTypes.f_268440_,
            DamageTypes.f_268631_,
            DamageTypes.f_268468_,
            DamageTypes.f_268546_,
            DamageTypes.f_268434_,
            DamageTypes.f_268752_,
            DamageTypes.f_268444_,
            DamageTypes.f_268722_,
            DamageTypes.f_268441_,
            DamageTypes.f_268585_,
            DamageTypes.f_268469_,
            DamageTypes.f_268671_,
            DamageTypes.f_268724_,
            DamageTypes.f_268612_,
            DamageTypes.f_268613_,
            DamageTypes.f_268576_,
            DamageTypes.f_268669_,
            DamageTypes.f_268659_,
            DamageTypes.f_268526_,
            DamageTypes.f_268513_,
            DamageTypes.f_268450_,
            DamageTypes.f_268679_,
            DamageTypes.f_286979_,
            DamageTypes.f_268650_,
            DamageTypes.f_286973_
    };
    /**
     * One open defense. endTime is the last tick the window counts, and startTick is used to judge
     * perfect timing. rewardedOnce limits healing and rank rewards to one per window, even when it
     * absorbs several hits.
     */
    private static final class Window {
        final byte type;
        final long endTime;
        final long startTick;
        boolean rewardedOnce;

        Window(byte type, long endTime, long startTick) {
            this.rewardedOnce = false;
            this.type = type;
            this.endTime = endTime;
            this.startTick = startTick;
        }
    }
    /**
     * Server-side set of players in combat mode; only isCombatActive off the client and
     * shouldRestrict read it.
     */
    private static final Set<UUID> ACTIVE = new HashSet<>();
    /**
     * Reports false until a supplier is injected; isCombatActive reads it only when the player's
     * level has its client flag set.
     */
    private static BooleanSupplier CLIENT_COMBAT = () -> false;

    public static void setClientCombatSupplier(BooleanSupplier supplier) {
        CLIENT_COMBAT = supplier;
    }

    /**
     * Does nothing until a hint runnable is injected; it runs only from the client-side branches
     * of the block and bucket handlers.
     */
    private static Runnable CLIENT_BLOCKED_HINT = () -> {
    };

    public static void setClientBlockedHint(Runnable hint) {
        CLIENT_BLOCKED_HINT = hint;
    }

    private static void notifyClientBlocked() {
        CLIENT_BLOCKED_HINT.run();
    }

    private static final Map<UUID, Window> DODGING = new HashMap<>();
    private static final Map<UUID, Window> BLOCKING = new HashMap<>();
    /**
     * Game tick at which paralysis ends, exclusive: an entry of 1040 paralyzes through tick 1039.
     */
    private static final Map<UUID, Long> PARALYZED_UNTIL = new HashMap<>();
    /**
     * Maps "uuid:entityId" (or "uuid:-" when there is no entity) to the last tick that source was
     * settled for that player.
     */
    private static final Map<String, Long> SETTLED = new HashMap<>();
    private static final CombatGameEvents INSTANCE = new CombatGameEvents();

    private CombatGameEvents() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    /**
     * Leaving combat drops every window and paralysis timer, so a stale block cannot outlast
     * combat mode; entering only adds the id.
     */
    public static void setCombatActive(UUID id, boolean active) {
        if (active) {
            ACTIVE.add(id);
        } else {
            ACTIVE.remove(id);
            DODGING.remove(id);
            BLOCKING.remove(id);
            PARALYZED_UNTIL.remove(id);
        }
    }

    /**
     * On exit this also removes the paralysis effect and cancels bullet time, which the UUID-only
     * overload does not do.
     */
    public static void setCombatActive(ServerPlayer player, boolean active) {
        setCombatActive(player.m_20148_(), active);
        if (active) {
            ElementalManager.onCombatEnter(player);
        } else {
            player.m_21195_(CombatCounterManager.PARALYSIS.get());
            BulletTimeManager.cancel(player);
            ElementalManager.onCombatExit(player);
        }
    }

    private static boolean isParalyzed(UUID id, long now) {
        Long until = PARALYZED_UNTIL.get(id);
        return until != null && now < until;
    }

    /**
     * Either source counts, so a paralysis effect applied elsewhere still locks the player even
     * when no timer entry exists.
     */
    private static boolean isParalyzed(ServerPlayer player) {
        return isParalyzed(player.m_20148_(), player.m_9236_().m_46467_()) || player.m_21023_(CombatCounterManager.PARALYSIS.get());
    }

    /**
     * Ending a block and guard breaks are handled before the paralysis check, so a paralyzed
     * player can still drop a block. Dodge and parry are ignored while paralyzed.
     */
    public static void openDefenseWindow(ServerPlayer player, byte type) {
        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        if (type == CombatNetwork.ACTION_BLOCK_END) {
            BLOCKING.remove(id);
            return;
        }
        // Type 3 ends an open block and paralyzes the player, unless already paralyzed
        if (type == CombatNetwork.ACTION_GUARD_BREAK) {
            // remove returns null when no block was open, so a guard break without a block does
            // nothing and does not paralyze.
            if (BLOCKING.remove(id) == null) {
                return;
            }
            DODGING.remove(id);
            // An unexpired paralysis is neither extended nor reapplied.
            Long curUntil = PARALYZED_UNTIL.get(id);
            if (curUntil != null && now < curUntil) {
                return;
            }
            int ticks = CombatConfig.PARALYSIS_TICKS.get();
            // With PARALYSIS_TICKS at 40 and a break at tick 1000, the entry is 1040, and the tick
            // handler removes it at tick 1040.
            PARALYZED_UNTIL.put(id, now + ticks);
            CombatCounterManager.applyParalysis(player, ticks);
            return;
        }
        if (isParalyzed(player)) {
            // The player may be paralyzed only by the effect while the timer entry has already
            // expired, so a stale entry is pruned here.
            Long stale = PARALYZED_UNTIL.get(id);
            if (stale != null && now >= stale) {
                PARALYZED_UNTIL.remove(id);
            }
            return;
        }
        if (type == CombatNetwork.ACTION_DODGE) {
            if (!CombatConfig.DODGE_ENABLED.get()) {
                return;
            }
            // A new dodge replaces the old one unless it would end earlier, which can happen if
            // the configured window shrank. Replacing it also resets rewardedOnce, so each fresh
            // dodge can reward again.
            long end = now + CombatConfig.DODGE_WINDOW_TICKS.get();
            Window old = DODGING.get(id);
            if (old == null || end >= old.endTime) {
                DODGING.put(id, new Window(type, end, now));
                return;
            }
            return;
        }
        if (type == CombatNetwork.ACTION_PARRY) {
            if (!CombatConfig.PARRY_ENABLED.get()) {
                return;
            }
            // A parry opens a block with no end tick; it lasts until a block end, a guard break,
            // death, logout or combat exit. Pressing again restarts perfect timing from now.
            BLOCKING.put(id, new Window(type, Long.MAX_VALUE, now));
        }
    }

    /**
     * On the client side the answer comes from the injected supplier, because ACTIVE is filled
     * only on the server.
     */
    public static boolean isCombatActive(Player player) {
        if (player.m_9236_().f_46443_) {
            return CLIENT_COMBAT.getAsBoolean();
        }
        return ACTIVE.contains(player.m_20148_());
    }

    private static boolean blocksForbidden(Player player) {
        return isCombatActive(player) && !player.m_5833_();
    }

    /**
     * Runs at HIGHEST so a defended hit is cancelled before other listeners act, and it skips
     * events that are already cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onIncomingDamage(LivingAttackEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (tryDefend(event.getEntity(), event.getSource(), event.getAmount())) {
            event.setCanceled(true);
        }
    }

    /**
     * The hurt path repeats the check in case the attack event did not cancel the hit.
     * alreadySettled makes a second pass in the same tick cancel the hit again without a second
     * reward.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onIncomingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (tryDefend(event.getEntity(), event.getSource(), event.getAmount())) {
            event.setCanceled(true);
        }
    }

    /**
     * At LOWEST, only hurt that every other handler let through sends the close-screen packet, and
     * only to players in combat.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onHurtNotifyClient(LivingHurtEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!ACTIVE.contains(player.m_20148_())) {
                return;
            }
            CombatNetwork.sendHurtCloseScreen(player);
        }
    }

    /**
     * A paralyzed player's own hits deal no damage, even if the attack itself was not stopped.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onParalyzedAttacker(LivingHurtEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker && isParalyzed(attacker)) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns true when the hit should be cancelled. It works only server-side for players, and
     * ignores zero or negative amounts.
     */
    private boolean tryDefend(LivingEntity victim, DamageSource source, float amount) {
        if (victim.m_9236_().f_46443_ || !(victim instanceof ServerPlayer player)) {
            return false;
        }
        if (amount <= 0.0f) {
            return false;
        }
        byte kind = classify(source, player);
        if (kind == NONE) {
            return false;
        }
        if (kind == PROJECTILE && !CombatConfig.PARRY_PROJECTILE.get()) {
            return false;
        }
        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        // getActiveDodge drops an expired dodge, so a stale window never absorbs a hit.
        Window dodge = getActiveDodge(id, now);
        Window block = BLOCKING.get(id);
        if (dodge == null && block == null) {
            return false;
        }
        // The same source in the same tick is cancelled again but not handled twice, so rewards
        // and packets are not sent twice.
        if (alreadySettled(id, directOf(source), now)) {
            return true;
        }
        // When both windows are open, the dodge wins and the block window is left untouched.
        if (dodge != null) {
            handleSuccessfulDodge(player, dodge);
            return true;
        }
        // When classify returned MELEE, the block path can push the attacker back.
        handleBlockedHit(player, block, source.m_7639_(), now, kind == PROJECTILE);
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getRayTraceResult() instanceof EntityHitResult hit) {
            if (hit.m_82443_() instanceof ServerPlayer player) {
                Projectile proj = event.getProjectile();
                if (proj.m_9236_().f_46443_) {
                    return;
                }
                if (!CombatConfig.PARRY_PROJECTILE.get()) {
                    return;
                }
                // A player's own projectiles are never parried.
                if (proj.m_19749_() == player) {
                    return;
                }
                // These projectiles hit the player normally even while defending.
                if ((proj instanceof ThrownPotion) || (proj instanceof ThrownExperienceBottle) || (proj instanceof ThrownEnderpearl) || (proj instanceof FishingHook)) {
                    return;
                }
                UUID id = player.m_20148_();
                long now = proj.m_9236_().m_46467_();
                Window dodge = getActiveDodge(id, now);
                Window block = BLOCKING.get(id);
                if (dodge == null && block == null) {
                    return;
                }
                // Called before branching so this tick is recorded for the projectile. A damage
                // event for it later in the same tick is then a repeat.
                boolean repeat = alreadySettled(id, proj, now);
                if (dodge != null) {
                    // A dodged projectile passes through the player and keeps flying; the event is
                    // changed even on a repeat.
                    event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                    if (!repeat) {
                        handleSuccessfulDodge(player, dodge);
                        return;
                    }
                    return;
                }
                // A blocked projectile stops with no damage. The attacker passed on is the
                // projectile's owner from m_19749_, not the projectile itself.
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
                proj.m_146870_();
                if (!repeat) {
                    handleBlockedHit(player, block, proj.m_19749_(), now, true);
                    return;
                }
                return;
            }
            return;
        }
    }

    private static byte classify(DamageSource source, ServerPlayer player) {
        // The tag check and the NON_PARRY_TYPES list come first, so those types are never
        // defendable, whatever their entities.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return NONE;
        }
        for (ResourceKey<DamageType> key : NON_PARRY_TYPES) {
            if (source.m_276093_(key)) {
                return NONE;
            }
        }
        Entity attacker = source.m_7639_();
        Entity direct = source.m_7640_();
        // Self-inflicted damage is never defended.
        if (attacker == player || direct == player) {
            return NONE;
        }
        // Damage with neither an attacker nor a direct entity has nothing to parry.
        if (attacker == null && direct == null) {
            return NONE;
        }
        // A non-living direct entity that differs from the attacker counts as a projectile even if
        // it is not a Projectile subclass.
        boolean projectile = (direct instanceof Projectile) || source.m_269533_(DamageTypeTags.f_268524_) || (direct != null && direct != attacker && !(direct instanceof LivingEntity));
        if (projectile) {
            return PROJECTILE;
        }
        boolean obviousMelee = source.m_276093_(DamageTypes.f_268566_) || source.m_276093_(DamageTypes.f_268511_) || source.m_276093_(DamageTypes.f_268464_);
        // If attacker is null here, direct must be a living entity, since a non-living one would
        // already be PROJECTILE. A mob 10 blocks away gives 100 ≤ 144, so MELEE; at 13 blocks it
        // gives 169, so NONE.
        if (obviousMelee || attacker == null || !(attacker instanceof LivingEntity living) || living.m_20280_(player) <= MAX_MELEE_REACH_SQR) {
            return MELEE;
        }
        return NONE;
    }

    /**
     * Prefers the direct entity, so a projectile hit gets the same SETTLED key as
     * onProjectileImpact.
     */
    private static Entity directOf(DamageSource source) {
        Entity direct = source.m_7640_();
        return direct != null ? direct : source.m_7639_();
    }

    /**
     * endTime is inclusive: a window ending at 1010 still counts at tick 1010 and is removed at
     * 1011.
     */
    private Window getActiveDodge(UUID id, long now) {
        Window dodge = DODGING.get(id);
        if (dodge != null && now > dodge.endTime) {
            DODGING.remove(id);
            dodge = null;
        }
        return dodge;
    }

    // True if this source was already handled for the player in the same tick
    private static boolean alreadySettled(UUID id, Entity src, long now) {
        // All sources without an entity share the "-" key, so two of them in one tick count as
        // one.
        String key = id.toString() + ":" + (src == null ? "-" : Integer.toString(src.m_19879_()));
        Long last = SETTLED.get(key);
        if (last != null && last == now) {
            return true;
        }
        SETTLED.put(key, now);
        // Pruning starts above 128 entries and keeps entries from this tick and the one before, so
        // the map can stay above 128 when many sources settle in those ticks.
        if (SETTLED.size() > 128) {
            SETTLED.entrySet().removeIf(e -> e.getValue() < now - 1);
        }
        return false;
    }

    /**
     * The client is told on every call, with rewarded set only the first time per window. Healing,
     * rank credit and bullet time follow the first time only.
     */
    private void handleSuccessfulDodge(ServerPlayer player, Window w) {
        boolean rewarded = !w.rewardedOnce;
        if (rewarded) {
            w.rewardedOnce = true;
            // The heal is the m_21233_ value times HEAL_RATIO: 20 × 0.1 heals 2, and a zero or
            // negative ratio heals nothing.
            float heal = (float) (player.m_21233_() * CombatConfig.HEAL_RATIO.get());
            if (heal > 0.0f) {
                player.m_5634_(heal);
            }
            CombatRankManager.onDefenseSuccess(player, CombatNetwork.ACTION_DODGE);
        }
        CombatNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CombatNetwork.DefenseSuccessS2C(CombatNetwork.ACTION_DODGE, rewarded, true, false));
        if (rewarded) {
            BulletTimeManager.tryTrigger(player);
        }
    }

    private void handleBlockedHit(ServerPlayer player, Window w, Entity attacker, long now, boolean projectile) {
        // Perfect timing depends on the ticks since the block opened: a block opened at 1000 and
        // hit at 1003 passes 3 to inPerfectWindow.
        boolean perfect = CombatConfig.inPerfectWindow(now - w.startTick);
        if (perfect) {
            // Every perfect block adds a counter stack, even after this window's reward is spent;
            // stun is applied to non-player living attackers only.
            CombatCounterManager.addStack(player);
            if (attacker instanceof LivingEntity livingAttacker) {
                if (!(livingAttacker instanceof Player)) {
                    StunManager.onPerfectParried(livingAttacker);
                }
            }
        }
        boolean rewarded = perfect && !w.rewardedOnce;
        if (rewarded) {
            w.rewardedOnce = true;
            float heal = (float) (player.m_21233_() * CombatConfig.HEAL_RATIO.get());
            if (heal > 0.0f) {
                player.m_5634_(heal);
            }
            CombatRankManager.onDefenseSuccess(player, CombatNetwork.ACTION_PARRY);
        }
        // Only melee attackers strictly closer than 8 blocks are pushed; projectile owners are
        // never pushed.
        if (!projectile && attacker instanceof LivingEntity livingAttacker) {
            if (livingAttacker.m_20280_(player) < PUSH_REACH_SQR) {
                livingAttacker.m_7334_(player);
                livingAttacker.f_19864_ = true;
            }
        }
        // Sent for every settled block, perfect or not, with flags telling the client about
        // reward, timing and projectile.
        CombatNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CombatNetwork.DefenseSuccessS2C(CombatNetwork.ACTION_PARRY, rewarded, perfect, projectile));
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Expiry runs once per tick at END and does nothing when no player is paralyzed.
        if (event.phase != TickEvent.Phase.END || PARALYZED_UNTIL.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        // One level's game time is compared with every entry, the same clock openDefenseWindow
        // uses to write them.
        long now = server.m_129783_().m_46467_();
        Iterator<Map.Entry<UUID, Long>> it = PARALYZED_UNTIL.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            if (now >= entry.getValue()) {
                it.remove();
                // Offline players are dropped from the map without removing their effect; online
                // ones also lose the paralysis effect.
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) {
                    player.m_21195_(CombatCounterManager.PARALYSIS.get());
                }
            }
        }
    }

    /**
     * Paralysis cancels melee attacks outright, before any damage events.
     */
    @SubscribeEvent
    public void onPlayerAttack(AttackEntityEvent event) {
        Player p = event.getEntity();
        if (p.m_9236_().f_46443_ || !(p instanceof ServerPlayer player)) {
            return;
        }
        if (isParalyzed(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Paralysis cancels the whole interaction. Otherwise, in combat only using the block is
     * denied, so items still work; the client shows a hint only when the held item has no
     * right-click use of its own.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player p = event.getEntity();
        if (p instanceof ServerPlayer player && isParalyzed(player)) {
            event.setCanceled(true);
            event.setUseItem(Event.Result.DENY);
        } else if (blocksForbidden(p)) {
            event.setUseBlock(Event.Result.DENY);
            if (p.m_9236_().f_46443_ && !itemHasRightClickUse(p, event.getHand())) {
                notifyClientBlocked();
            }
        }
    }

    /**
     * In combat, left-clicking blocks is cancelled outright, so nothing can be broken.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player p = event.getEntity();
        if (p instanceof ServerPlayer player && isParalyzed(player)) {
            event.setCanceled(true);
        } else if (blocksForbidden(p)) {
            event.setCanceled(true);
            if (p.m_9236_().f_46443_) {
                notifyClientBlocked();
            }
        }
    }

    /**
     * Buckets cannot be filled or emptied while in combat.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onFillBucket(FillBucketEvent event) {
        Player p = event.getEntity();
        if (blocksForbidden(p)) {
            event.setCanceled(true);
            if (p.m_9236_().f_46443_) {
                notifyClientBlocked();
            }
        }
    }

    /**
     * The manual item stays usable even while paralyzed, because the check returns before the
     * paralysis test.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player p = event.getEntity();
        if (CombatManualItem.isManual(event.getItemStack())) {
            return;
        }
        if (p instanceof ServerPlayer player && isParalyzed(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (blocksEntityInteract(event.getEntity(), event.getTarget(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (blocksEntityInteract(event.getEntity(), event.getTarget(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    /**
     * Uses the UUID overload, so the paralysis effect and the elemental exit handler are not
     * touched here; bullet time is cancelled separately.
     */
    @SubscribeEvent
    public void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        setCombatActive(event.getEntity().m_20148_(), false);
        if (event.getEntity() instanceof ServerPlayer player) {
            BulletTimeManager.cancel(player);
        }
    }

    /**
     * Death clears windows and paralysis but leaves the player in ACTIVE, so combat mode outlasts
     * respawn.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID id = player.m_20148_();
            DODGING.remove(id);
            BLOCKING.remove(id);
            PARALYZED_UNTIL.remove(id);
            player.m_21195_(CombatCounterManager.PARALYSIS.get());
            BulletTimeManager.cancel(player);
        }
    }

    /**
     * Applies only on the server, with restrictions enabled, for players in ACTIVE who are not
     * using an external rank.
     */
    private static boolean shouldRestrict(Player player) {
        if (!CombatConfig.COMBAT_RESTRICTIONS.get()) {
            return false;
        }
        if (player.m_9236_().f_46443_) {
            return false;
        }
        if (!ACTIVE.contains(player.m_20148_())) {
            return false;
        }
        if (SlashBladesCompat.isUsingExternalRank(player)) {
            return false;
        }
        return true;
    }

    /**
     * Used only to decide whether to show the blocked hint: block items, ranged weapons, tridents,
     * the manual and items with a positive m_8105_ count as having a right-click use.
     */
    private static boolean itemHasRightClickUse(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) {
            return false;
        }
        if (CombatManualItem.isManual(stack)) {
            return true;
        }
        Item item = stack.m_41720_();
        if (item instanceof BlockItem) {
            return true;
        }
        if (item instanceof ProjectileWeaponItem) {
            return true;
        }
        if (item instanceof TridentItem) {
            return true;
        }
        if (item.m_8105_(stack) > 0) {
            return true;
        }
        return isWeaponLike(stack);
    }

    /**
     * Villagers, players, horses, boats, minecarts and tamable animals are always blocked. Any
     * other target is allowed only while holding a weapon-like item in that hand.
     */
    private static boolean blocksEntityInteract(Player player, Entity target, InteractionHand hand) {
        if (!shouldRestrict(player)) {
            return false;
        }
        if (target instanceof AbstractVillager) {
            return true;
        }
        if (target instanceof Player) {
            return true;
        }
        if (target instanceof AbstractHorse) {
            return true;
        }
        if ((target instanceof Boat) || (target instanceof AbstractMinecart)) {
            return true;
        }
        if (target instanceof TamableAnimal) {
            return true;
        }
        return !isWeaponLike(player.m_21120_(hand));
    }

    private static boolean isWeaponLike(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        Item item = stack.m_41720_();
        if ((item instanceof SwordItem) || (item instanceof AxeItem) || (item instanceof ProjectileWeaponItem) || (item instanceof TridentItem)) {
            return true;
        }
        if (SlashBladesCompat.isExternalItem(item)) {
            return true;
        }
        // Any positive main-hand attack damage bonus counts as a weapon
        double bonus = 0.0;
        // All modifier amounts are added whatever their operation: +6 and −1 give 5, which counts
        // as a weapon, while a net 0 does not.
        for (AttributeModifier m : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            bonus += m.m_22218_();
        }
        return bonus > 0.0;
    }
}
