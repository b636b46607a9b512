/*
 * Registers the mod's custom mob effects and runs the counter effect as a stackable damage bonus
 * for server players. addStack raises the counter's amplifier by one per call up to a configured
 * cap. onHurt reads that amplifier on the player's next qualifying hit, scales the damage by a
 * per-stack percentage and then calls m_21195_ with the counter effect. init must run first so the
 * effects exist and the handler is subscribed.
 */
package cn.ixvemex.combatmode;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CombatCounterManager {

  /**
   * The effects exist only once this register is attached to the mod bus in init; calling get() on
   * the RegistryObjects below before then fails.
   */
  private static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, CombatModeMod.MOD_ID);
  public static final RegistryObject<MobEffect> COUNTER = MOB_EFFECTS.register("counter", CounterEffect::new);
  public static final RegistryObject<MobEffect> PARALYSIS = MOB_EFFECTS.register("paralysis", ParalysisEffect::new);
  public static final RegistryObject<MobEffect> NUMBNESS = MOB_EFFECTS.register("numbness", NumbnessEffect::new);
  public static final RegistryObject<MobEffect> SCALD = MOB_EFFECTS.register("scald", ScaldEffect::new);
  public static final RegistryObject<MobEffect> FROZEN = MOB_EFFECTS.register("frozen", FrozenEffect::new);
  public static final RegistryObject<MobEffect> TREMBLE = MOB_EFFECTS.register("tremble", TrembleEffect::new);
  public static final RegistryObject<MobEffect> SMOLDER = MOB_EFFECTS.register("smolder", SmolderEffect::new);
  public static final RegistryObject<MobEffect> RES_CRIT = MOB_EFFECTS.register("resonance_crit", ResonanceCritEffect::new);
  public static final RegistryObject<MobEffect> RES_MASTERY = MOB_EFFECTS.register("resonance_mastery", ResonanceMasteryEffect::new);

  /**
   * onHurt is an instance method, so Forge needs this registered object to deliver events to it.
   */
  private static final CombatCounterManager INSTANCE = new CombatCounterManager();
  private CombatCounterManager() {}

  public static void init(IEventBus modBus) {
    MOB_EFFECTS.register(modBus);
    MinecraftForge.EVENT_BUS.register(INSTANCE);
  }

  public static void addStack(ServerPlayer player) {
    if (player.m_9236_().f_46443_) return;
    MobEffect effect = COUNTER.get();
    int maxStacks = Math.max(1, CombatConfig.COUNTER_MAX_STACKS.get());
    MobEffectInstance current = player.m_21124_(effect);
    // New stacks start at amplifier 0; with a cap of 3, repeated calls give 0, 1, 2, 2.
    int amplifier = (current == null) ? 0 : Math.min(maxStacks - 1, current.m_19564_() + 1);
    int duration = Math.max(1, CombatConfig.COUNTER_DURATION_TICKS.get());
    // A refresh never shortens the effect, since the longer of the configured ticks and
    // current.m_19557_() is kept.
    if (current != null) duration = Math.max(duration, current.m_19557_());
    player.m_7292_(new MobEffectInstance(effect, duration, amplifier, false, false, true));
  }

  public static void applyParalysis(ServerPlayer player, int ticks) {
    if (player.m_9236_().f_46443_) return;
    // Short requests are raised to 10 ticks, so 4 becomes 10 while 40 stays 40.
    player.m_7292_(new MobEffectInstance(PARALYSIS.get(), Math.max(10, ticks), 0, false, false, true));
  }

  // Consumes all counter stacks on the attacker's next melee or projectile hit for bonus damage.
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public void onHurt(LivingHurtEvent event) {
    // LOWEST priority lets earlier handlers change the amount first, so the bonus scales their
    // result.
    if (event.getEntity().m_9236_().f_46443_) return;
    if (event.getAmount() <= 0) return;

    Entity attackerEntity = event.getSource().m_7639_();
    if (!(attackerEntity instanceof ServerPlayer attacker)) return;
    if (attacker == event.getEntity()) return;

    Entity directEntity = event.getSource().m_7640_();
    // Hits with no direct entity, or with the attacker as the direct entity, count as melee; other
    // hits qualify only with the DamageTypeTags.f_268524_ tag.
    boolean isDirectMelee = directEntity == null || directEntity == attacker;
    boolean isProjectileAttack = event.getSource().m_269533_(DamageTypeTags.f_268524_);
    if (!isDirectMelee && !isProjectileAttack) return;

    MobEffectInstance counter = attacker.m_21124_(COUNTER.get());
    if (counter == null) return;

    int maxStacks = Math.max(1, CombatConfig.COUNTER_MAX_STACKS.get());
    // Stacks are the amplifier plus one; amplifier 2 at 10 percent per stack gives a 30 percent
    // bonus, turning 10 damage into 13.
    int stacks = Math.min(maxStacks, counter.m_19564_() + 1);
    float bonusPercent = Math.max(0, CombatConfig.COUNTER_DAMAGE_PERCENT.get()) * stacks;
    float amount = event.getAmount() * (1.0F + bonusPercent / 100.0F);
    event.setAmount(amount);

    attacker.m_21195_(COUNTER.get());
  }
}
