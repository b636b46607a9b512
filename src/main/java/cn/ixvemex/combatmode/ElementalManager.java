/*
 * Runs a per-player ring of elemental orbs during combat mode. Forge delivers events to one
 * registered instance, and combat and rack code call the static methods directly. Orbs are element
 * ordinals stored in ElementalState: some are dealt on combat entry, more arrive on a per-player
 * clock kept in NEXT_ORB, and any whose element leaves the rack are pruned. activate turns up to
 * three adjacent matching orbs into a pending infusion, which onHurt spends on the attacker's next
 * melee or projectile hit to boost damage, attach the element, apply a status and trigger
 * reactions. Wind hits queue follow-up strikes in WIND_QUEUE for the server tick, and each state
 * change ends with sync pushing the ring and the infusion to the client.
 */
package cn.ixvemex.combatmode;

import cn.ixvemex.combatmode.net.CombatNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * Elemental orb system.
 *
 * <ul>
 *   <li><b>Enter</b> → wipe any stale orbs, load the rack, and deal the
 *       starting orb set by random draw from equipped bottles only.</li>
 *   <li><b>Combat ticks</b> → one new orb every {@link #interval()} ticks,
 *       added to the ring up to {@link CombatConfig#ORB_MAX}.</li>
 *   <li><b>Exit</b> → wipe the ring + queued infusion.</li>
 *   <li><b>activate(slot)</b> → consume up to 3 adjacent same-element orbs
 *       into an infusion; the next melee/projectile strike consumes it and
 *       stamps the element's status + amplifier onto the target.</li>
 * </ul>
 */
public final class ElementalManager {
  /**
   * The single instance carries the non-static event handlers; all other state is static and
   * shared by every player on the server.
   */
  private static final ElementalManager INSTANCE = new ElementalManager();

  private ElementalManager() {}

  /** Registered onto the FORGE bus; static convenience API for menu + reactions. */
  public static void register() {
    // Only the instance's SubscribeEvent methods receive events this way; the static API is
    // reached by direct calls.
    MinecraftForge.EVENT_BUS.register(INSTANCE);
  }

  private static boolean enabled() {
    // Read fresh on every call rather than cached.
    return CombatConfig.ELEMENTS_ENABLED.get();
  }

  // ---------------------------------------------------------------------
  // Lifecycle
  // ---------------------------------------------------------------------

  /** Per-player orb spawn clock (server game-time). */
  private static final Map<UUID, Long> NEXT_ORB = new HashMap<>();

  /** Called when the player enters combat mode. */
  public static void onCombatEnter(ServerPlayer player) {
    // Returns before dealing orbs or starting the clock when elements are disabled or the level is
    // client-side.
    if (!enabled() || player.m_9236_().f_46443_) return;
    long now = player.m_9236_().m_46467_();
    // Drop anything carried over.
    wipeOrbs(player);
    // Empty rack slots are null and are filtered out, so each equipped bottle has an equal weight
    // per draw; the same element in two slots doubles its chance.
    Element[] rack = ElementalState.rackElements(player);
    List<Element> pool = new ArrayList<>();
    for (Element e : rack) {
      if (e != null) pool.add(e);
    }
    if (pool.isEmpty()) {
      // No bottles equipped → no elements. Still start the clock.
      hint(player, Component.m_237115_("combatmode.element.enter_no_bottle"));
    } else {
      // A negative start count clamps to 0, and the fill is capped by maxOrbs; e.g.
      // ORB_START_COUNT 5 with ORB_MAX 3 deals 3 orbs.
      int want = Math.max(0, CombatConfig.ORB_START_COUNT.get());
      int cap = maxOrbs();
      int fill = Math.min(want, cap);
      List<Integer> orbs = new ArrayList<>();
      RandomSource r = player.m_217043_();
      for (int i = 0; i < fill; i++) {
        // Draws are independent and with replacement, so the starting ring can repeat one element.
        orbs.add(pool.get(r.m_188503_(pool.size())).ordinal());
      }
      ElementalState.saveOrbs(player, orbs);
      // With a start count of 0 the empty list is still saved, but no hint is shown.
      if (!orbs.isEmpty()) {
        hint(player, Component.m_237110_("combatmode.element.enter_orbs", orbs.size()));
      }
    }
    // The first generated orb comes one interval after entry, even with no bottles; e.g. an
    // interval of 100 at game time 5000 schedules 5100.
    NEXT_ORB.put(player.m_20148_(), now + interval());
    sync(player);
  }

  /** Called when the player leaves combat mode. */
  public static void onCombatExit(ServerPlayer player) {
    // Unlike entry, this is not gated on enabled(), so leftover orbs are still wiped on exit after
    // the feature is turned off.
    if (player.m_9236_().f_46443_) return;
    // No elements outside combat.
    wipeOrbs(player);
    NEXT_ORB.remove(player.m_20148_());
    sync(player);
  }

  /** Called by the rack menu after it persists. Drop orbs whose element is no longer equipped. */
  public static void onRackChanged(ServerPlayer player) {
    if (!enabled() || player.m_9236_().f_46443_) return;
    // Indexed by element ordinal; true where at least one rack slot holds that element.
    boolean[] present = new boolean[Element.values().length];
    for (Element e : ElementalState.rackElements(player)) {
      if (e != null) present[e.ordinal()] = true;
    }
    List<Integer> orbs = ElementalState.orbs(player);
    // Also drops ids outside the enum range, which would otherwise index past the end of present.
    orbs.removeIf(id -> id < 0 || id >= present.length || !present[id]);
    ElementalState.saveOrbs(player, orbs);
    // If the queued infusion's bottle came off, lose it too.
    int[] pend = ElementalState.pending(player, player.m_9236_().m_46467_());
    // pend[0] holds the element ordinal and pend[1] the orb count, matching how onHurt and sync
    // read it.
    if (pend != null && !present[pend[0]]) ElementalState.clearPending(player);
    sync(player);
  }

  /**
   * Clears both the ring and any queued infusion; callers still have to sync for the client to see
   * it.
   */
  private static void wipeOrbs(ServerPlayer player) {
    ElementalState.saveOrbs(player, new ArrayList<>());
    ElementalState.clearPending(player);
  }

  // ---------------------------------------------------------------------
  // Orb generation tick
  // ---------------------------------------------------------------------

  @SubscribeEvent
  public void onPlayerTick(TickEvent.PlayerTickEvent event) {
    // Only the END phase counts, so each player's clock is checked once per tick.
    if (event.phase != TickEvent.Phase.END) return;
    if (!(event.player instanceof ServerPlayer player)) return;
    if (!enabled()) return;
    long now = player.m_9236_().m_46467_();
    // Leaving combat by any route drops the clock, so timing restarts on re-entry.
    if (!CombatGameEvents.isCombatActive(player)) {
      NEXT_ORB.remove(player.m_20148_());
      return;
    }
    Long next = NEXT_ORB.get(player.m_20148_());
    // A missing clock, such as after login while combat is already active, starts one interval
    // from now instead of granting an orb at once.
    if (next == null) {
      NEXT_ORB.put(player.m_20148_(), now + interval());
      return;
    }
    if (now < next) return;
    // Rescheduled from now rather than from next, so a late tick never yields several catch-up
    // orbs.
    NEXT_ORB.put(player.m_20148_(), now + interval());
    collectOrb(player, now);
  }

  private static int interval() {
    // The 10-tick floor keeps a zero or negative config from producing an orb every tick.
    return Math.max(10, CombatConfig.ORB_INTERVAL_TICKS.get());
  }

  private static void collectOrb(ServerPlayer player, long now) {
    Element[] rack = ElementalState.rackElements(player);
    // Picks a uniform slot, empty ones included; an empty slot yields nothing for that interval,
    // so with 2 of 4 slots filled roughly half of the intervals produce an orb.
    int slot = player.m_217043_().m_188503_(rack.length);
    Element picked = rack[slot];
    if (picked == null) return;
    List<Integer> orbs = ElementalState.orbs(player);
    int cap = maxOrbs();
    // A full ring drops the new orb instead of replacing an old one; the clock has already moved
    // on.
    if (orbs.size() >= cap) return;
    orbs.add(picked.ordinal());
    ElementalState.saveOrbs(player, orbs);
    sync(player);
  }

  private static int maxOrbs() {
    // The floor of 1 keeps the ring usable when ORB_MAX is set to 0 or below.
    return Math.max(1, CombatConfig.ORB_MAX.get());
  }

  // ---------------------------------------------------------------------
  // Fusion: queues the next strike
  // ---------------------------------------------------------------------

  /** Activate rack slot {@code slot} (0-3). Consumes matching adjacent orbs (≤3). */
  public static void activate(ServerPlayer player, int slot) {
    if (!enabled() || player.m_9236_().f_46443_) return;
    // Rejects out-of-range slots before rackElements is indexed.
    if (slot < 0 || slot >= ElementalState.RACK_SIZE) return;
    Element want = ElementalState.rackElements(player)[slot];
    if (want == null) {
      hint(player, Component.m_237110_("combatmode.element.empty_slot", slot + 1));
      return;
    }
    List<Integer> orbs = ElementalState.orbs(player);
    // Prefer the most recent matching orb, then pull adjacent same-element ones.
    int idx = -1;
    // Scans from the end, where collectOrb appends the newest orbs.
    for (int i = orbs.size() - 1; i >= 0; i--) {
      if (orbs.get(i) == want.ordinal()) { idx = i; break; }
    }
    if (idx < 0) {
      hint(player, Component.m_237110_("combatmode.element.no_orbs",
          Component.m_237115_(want.nameKey())));
      return;
    }
    // The run extends only leftwards from idx, up to three orbs; e.g. ring [F,W,W,W,W] with want W
    // finds idx 4 and counts indices 4, 3 and 2, leaving [F,W].
    int count = 1;
    while (count < 3 && idx - count >= 0 && orbs.get(idx - count) == want.ordinal()) count++;
    // Remove the consumed orbs.
    for (int i = 0; i < count; i++) orbs.remove(idx - i);
    // The removal above walks down from idx, so each remove shifts only items already past the
    // next index removed.
    ElementalState.saveOrbs(player, orbs);
    long now = player.m_9236_().m_46467_();
    // Stores the element, the orb count and an absolute expiry tick, which pending later checks
    // against the current game time.
    ElementalState.setPending(player, want, count, now + expireTicks());
    int bonus = bonusPercent(count);
    hint(player, Component.m_237110_("combatmode.element.infused",
        Component.m_237115_(want.nameKey()), count, bonus));
    player.m_5496_(SoundEvents.f_144243_, 1f, want.pitch());
    sync(player);
  }

  private static long expireTicks() {
    // Infusions last at least 20 ticks whatever the config says.
    return Math.max(20, CombatConfig.INFUSION_EXPIRE_TICKS.get());
  }

  /** % bonus for consuming {@code count} adjacent orbs (1..3). */
  public static int bonusPercent(int count) {
    // Counts of 0 or below fall back to the one-orb bonus, and counts above 3 use the three-orb
    // bonus.
    int c = Math.max(1, Math.min(3, count));
    return switch (c) {
      case 2 -> CombatConfig.ORB_BONUS_TWO.get();
      case 3 -> CombatConfig.ORB_BONUS_THREE.get();
      default -> CombatConfig.ORB_BONUS_ONE.get();
    };
  }

  // ---------------------------------------------------------------------
  // Hit interception — the infusion is consumed on the next strike
  // and applies the element's status.
  // ---------------------------------------------------------------------

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public void onHurt(LivingHurtEvent event) {
    // At LOWEST priority this runs after other handlers have adjusted the amount, so the
    // percentage applies to their result.
    if (event.getEntity().m_9236_().f_46443_) return;
    // A hit reduced to zero damage does not spend the infusion.
    if (event.getAmount() <= 0.0F) return;
    if (!enabled()) return;
    // Only hits credited to a server player can spend an infusion.
    if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
    // Self-damage never consumes the infusion, nor do queued Wind follow-up strikes.
    if (attacker == event.getEntity() || windFollowUp) return;

    // Only direct melee hits or projectile damage consume the infusion.
    Entity direct = event.getSource().m_7640_();
    // No direct entity, or the attacker itself as the direct entity, counts as melee; any other
    // direct entity has to carry the tag checked below.
    boolean melee = direct == null || direct == attacker;
    if (!melee && !event.getSource().m_269533_(DamageTypeTags.f_268524_)) return;
    long now = attacker.m_9236_().m_46467_();
    int[] pend = ElementalState.pending(attacker, now);
    if (pend == null) return;
    Element element = Element.byId(pend[0]);
    if (element == null) return;
    // Clamped so a stored count outside 1..3 can't inflate the bonus or the amplifier.
    int count = Math.max(1, Math.min(3, pend[1]));

    // Raw damage bump.
    int bonus = bonusPercent(count);
    // e.g. 10 damage with a three-orb bonus of 50 becomes 10 × 150 / 100 = 15; a negative bonus
    // lowers the damage.
    event.setAmount(event.getAmount() * (100 + bonus) / 100.0F);

    // Mastery doubles this strike.
    if (ResonanceManager.mastery(attacker)) event.setAmount(event.getAmount() * 2.0F);
    // Includes the bonus and any mastery doubling; Wind follow-ups are sized from this value.
    float finalAmount = event.getAmount();

    // Attach the element to the victim for a while.
    LivingEntity victim = event.getEntity();
    // A zero or negative attach duration skips attaching the element entirely.
    int attachTicks = ResonanceManager.masteryDoubled(attacker, CombatConfig.ATTACH_TICKS.get());
    if (attachTicks > 0) {
      ElementalState.attach(victim, element, now, now + attachTicks);
    }
    // Element-colored hit: a burst on the target plus the element's own tone.
    if (victim.m_9236_() instanceof ServerLevel sl) {
      strikeFx(sl, victim, element, count);
    }
    // The pitch comes from the element, so each element sounds distinct on the same sound event.
    victim.m_5496_(SoundEvents.f_144243_, 0.9f, element.pitch());
    // Apply this strike's effect immediately.
    applyStrike(attacker, victim, element, count, finalAmount, now);

    // Consume the infusion — one strike per activation.
    ElementalState.clearPending(attacker);
    // Synced after clearing so the client drops the pending-infusion display.
    sync(attacker);

    // The new element then reacts with whatever is already attached.
    if (victim.m_9236_() instanceof ServerLevel sl) {
      // Runs last, after the new element is attached and the infusion is spent.
      ElementalReactions.tryReact(sl, victim, element, attacker, now);
    }
  }

  /**
   * Per-element strike effect, scaled by consumed orb count.
   * Durations go through {@link ResonanceManager#masteryDoubled}.
   */
  static void applyStrike(ServerPlayer attacker, LivingEntity victim,
      Element element, int count, float hitAmount, long now) {
    // Shared by all effect amplifiers below; 1 orb gives amplifier 0.
    int amp = count - 1; // 1-orb base = level I, 3-orb = level III.
    // One duration serves the Water, Ice and Wood effects, floored at 20 ticks before mastery
    // doubling.
    int debuff = ResonanceManager.masteryDoubled(attacker, Math.max(20, CombatConfig.DEBUFF_DURATION_TICKS.get()));
    switch (element) {
      case FIRE -> {
        // Scales with orbs; e.g. 3 burn seconds × 2 orbs gives 6 before mastery.
        int burn = ResonanceManager.masteryDoubled(attacker, Math.max(1, CombatConfig.FIRE_BURN_SECONDS.get()) * count);
        int resist = ResonanceManager.masteryDoubled(attacker, Math.max(1, CombatConfig.FIRE_RESIST_SECONDS.get()) * count);
        victim.m_20254_(burn);
        // resist is in seconds, so it is multiplied by 20 to get ticks; the attacker gets level I.
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19607_, resist * 20, 0));
      }
      case WATER -> {
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, debuff, amp));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, debuff, amp));
      }
      case ICE -> {
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, debuff, amp));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19615_, debuff, amp));
      }
      case THUNDER -> {
        // e.g. 40 ticks per level × 3 orbs gives 120 ticks at amplifier 2.
        int ticks = ResonanceManager.masteryDoubled(attacker, Math.max(20, CombatConfig.NUMBNESS_TICKS_PER_LEVEL.get()) * count);
        victim.m_7292_(new MobEffectInstance(CombatCounterManager.NUMBNESS.get(), ticks, amp));
      }
      case WOOD -> {
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19614_, debuff, amp));
      }
      case EARTH -> {
        // Harden: short absorption proportional to orbs.
        int ticks = ResonanceManager.masteryDoubled(attacker, Math.max(20, CombatConfig.ABSORB_TICKS_PER_LEVEL.get()) * count);
        // The amplifier starts at 4, so 1 orb gives 4 and 3 orbs give 6.
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19617_, ticks, 4 + amp));
      }
      case WIND -> {
        // Sweep: queue one follow-up strike per orb, 2 ticks apart.
        float per = hitAmount * Math.max(0, CombatConfig.WIND_EXTRA_PERCENT.get()) / 100.0F;
        // per is a share of the final hit; e.g. 15 damage at 20% gives 3 per follow-up, and 3 orbs
        // queue hits at now + 2, + 4 and + 6.
        if (per > 0 && victim.m_9236_() instanceof ServerLevel sl) {
          for (int i = 1; i <= count; i++) {
            WIND_QUEUE.add(new WindStrike(sl, attacker.m_19879_(), victim.m_19879_(), per, now + i * 2L));
          }
        }
      }
    }
  }

  /**
   * Stores entity ids rather than references, so a removed entity is simply not found when the
   * strike comes due.
   */
  private static final class WindStrike {
    final ServerLevel level; final int attackerId; final int victimId;
    final float damage; final long fireAt;
    WindStrike(ServerLevel level, int attackerId, int victimId, float damage, long fireAt) {
      this.level = level; this.attackerId = attackerId; this.victimId = victimId;
      this.damage = damage; this.fireAt = fireAt;
    }
  }

  /**
   * One queue for all players and levels, drained at the end of each server tick.
   */
  private static final List<WindStrike> WIND_QUEUE = new ArrayList<>();
  /** Set while a queued Wind follow-up deals its damage. */
  private static boolean windFollowUp;

  @SubscribeEvent
  public void onServerTick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    if (WIND_QUEUE.isEmpty()) return;
    MinecraftServer server = event.getServer();
    WIND_QUEUE.removeIf(w -> {
      // Drops entries whose level is no longer the one the server has loaded for that dimension.
      if (server == null || server.m_129880_(w.level.m_46472_()) != w.level) return true; // level gone
      // Keeps entries that are not yet due, measured in that level's own game time.
      if (w.level.m_46467_() < w.fireAt) return false;
      Entity attacker = w.level.m_6815_(w.attackerId);
      Entity victim = w.level.m_6815_(w.victimId);
      if (attacker instanceof ServerPlayer sp && victim instanceof LivingEntity l
          && !l.m_213877_() && !sp.m_213877_()) {
        // The flag is held while the damage call re-enters onHurt, so the follow-up neither spends
        // a new infusion nor queues more Wind hits; finally resets it even if damage throws.
        windFollowUp = true;
        try { l.m_6469_(w.level.m_269111_().m_269075_(sp), w.damage); } finally { windFollowUp = false; }
        strikeFx(w.level, l, Element.WIND, 1);
        l.m_5496_(SoundEvents.f_144243_, 0.6f, Element.WIND.pitch() + 0.2f);
        ElementalReactions.windRipple(w.level, sp, l, w.level.m_46467_());
      }
      // Due entries are removed whether or not they landed, so a missing or removed entity cancels
      // that strike.
      return true;
    });
  }

  // ---------------------------------------------------------------------
  // Screen open + sync
  // ---------------------------------------------------------------------

  public static void openRack(ServerPlayer player) {
    if (player.m_9236_().f_46443_) return;
    // No extra data is written; the client constructor starts with an empty rack, which normal
    // menu syncing then fills.
    NetworkHooks.openScreen(player, new MenuProvider() {
      @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
        return new ElementalRackMenu(id, inv, ElementalState.loadRack(player), player);
      }
      @Override public Component m_5446_() {
        return Component.m_237115_("container.combatmode.elemental_rack");
      }
    }, buf -> {});
  }

  public static void sync(ServerPlayer player) {
    List<Integer> orbs = ElementalState.orbs(player);
    // Capped at maxOrbs, and each ordinal is narrowed to one byte.
    byte[] arr = new byte[Math.min(orbs.size(), maxOrbs())];
    for (int i = 0; i < arr.length; i++) arr[i] = (byte) orbs.get(i).intValue();
    int[] pend = ElementalState.pending(player, player.m_9236_().m_46467_());
    int pendElement = pend == null ? -1 : pend[0];
    // The client receives the bonus percent rather than the orb count; -1 marks no pending
    // element.
    int pendBonus = pend == null ? 0 : bonusPercent(pend[1]);
    CombatNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
        new CombatNetwork.ElementSyncS2C(arr, pendElement, pendBonus));
  }

  // ---------------------------------------------------------------------
  // Per-element strike visuals
  // ---------------------------------------------------------------------

  /** One-shot, element-colored hit burst on the target. ServerLevel particles
   *  are broadcast to nearby clients, so this works for both melee and the
   *  Wind sweep follow-ups. */
  static void strikeFx(ServerLevel level, LivingEntity victim,
      Element element, int count) {
    // Centred at 60% of the victim's height, with a spread taken from its bounding box.
    double x = victim.m_20185_(), y = victim.m_20186_() + victim.m_20206_() * 0.6, z = victim.m_20189_();
    double rw = victim.m_20205_() * 0.5 + 0.25, ry = victim.m_20206_() * 0.4 + 0.15;
    // Grows with orbs; e.g. 3 orbs give 52 particles per main layer.
    int n = 16 + 12 * count;
    DustParticleOptions dust = new DustParticleOptions(element.particleColor(), 1.6f);
    switch (element) {
      case FIRE -> {
        level.m_8767_(ParticleTypes.f_123744_, x, y, z, n * 2, rw, ry, rw, 0.06);
        level.m_8767_(ParticleTypes.f_123756_, x, y, z, 4 + 2 * count, rw * 0.6, ry * 0.5, rw * 0.6, 0.02);
        level.m_8767_(dust, x, y, z, n, rw, ry, rw, 0.09);
      }
      case WATER -> {
        level.m_8767_(ParticleTypes.f_123769_, x, y, z, n * 2, rw, ry, rw, 0.18);
        level.m_8767_(ParticleTypes.f_123795_, x, y, z, n, rw, ry, rw, 0.10);
        level.m_8767_(dust, x, y, z, n, rw, ry, rw, 0.09);
      }
      case ICE -> {
        level.m_8767_(ParticleTypes.f_175821_, x, y, z, n * 2, rw, ry, rw, 0.10);
        level.m_8767_(ParticleTypes.f_123790_, x, y, z, n,
            rw, ry, rw, 0.04);
        level.m_8767_(dust, x, y, z, n, rw, ry, rw, 0.09);
      }
      case THUNDER -> {
        level.m_8767_(ParticleTypes.f_175830_, x, y, z, n * 2, rw, ry, rw, 0.16);
        // A single particle with no spread or speed.
        level.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0, 0, 0, 0);
        level.m_8767_(dust, x, y, z, n, rw, ry, rw, 0.09);
      }
      case WOOD -> {
        level.m_8767_(ParticleTypes.f_123748_, x, y, z, n, rw, ry, rw, 0.12);
        level.m_8767_(ParticleTypes.f_123749_, x, y, z,
            Math.max(1, count * 3), rw * 0.5, ry * 0.4, rw * 0.5, 0.02);
        level.m_8767_(dust, x, y, z, n, rw, ry, rw, 0.09);
      }
      case EARTH -> {
        level.m_8767_(ParticleTypes.f_123783_, x, y, z, n, rw, ry * 1.4, rw, 0.02);
        level.m_8767_(ParticleTypes.f_123759_, x, y, z, 4 + 3 * count, rw * 0.7, ry * 0.5, rw * 0.7, 0.05);
        level.m_8767_(dust, x, y, z, n, rw, ry, rw, 0.09);
      }
      case WIND -> {
        level.m_8767_(ParticleTypes.f_123796_, x, y, z, n, rw, ry, rw, 0.16);
        level.m_8767_(ParticleTypes.f_123766_, x, y - victim.m_20206_() * 0.3, z,
            count, 0.3, 0.2, 0.3, 0.0);
        level.m_8767_(dust, x, y, z, n, rw, ry, rw, 0.12);
      }
    }
  }

  // ---------------------------------------------------------------------
  // Login / death / logout lifecycle
  // ---------------------------------------------------------------------

  @SubscribeEvent
  public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
    if (!enabled()) return;
    // No orbs carried over from a previous session.
    if (event.getEntity() instanceof ServerPlayer player) {
      // Wipes any saved ring on login, and sync pushes the empty state.
      wipeOrbs(player);
      sync(player);
    }
  }

  @SubscribeEvent
  public void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
    // Resends the ring after a dimension change.
    if (enabled() && event.getEntity() instanceof ServerPlayer player) sync(player);
  }

  @SubscribeEvent
  public void onClone(PlayerEvent.Clone event) {
    if (event.isWasDeath()) {
      // Runs only for respawn after death; copyOnClone decides what carries over to the new player
      // entity.
      ElementalState.copyOnClone(event.getOriginal(), event.getEntity());
    }
  }

  @SubscribeEvent
  public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    // Not gated on enabled(), so the clock entry is always released.
    NEXT_ORB.remove(event.getEntity().m_20148_());
    // Never carry orbs into the next session.
    if (event.getEntity() instanceof ServerPlayer player) wipeOrbs(player);
    // Clears queued Wind follow-ups for every player, not just the one leaving.
    WIND_QUEUE.clear();
  }

  // ---------------------------------------------------------------------

  private static void hint(ServerPlayer player, Component msg) {
    // The true flag shows the message as a brief overlay rather than a chat line.
    player.m_5661_(msg, true);
  }
}
