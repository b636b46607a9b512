/*
 * Turns a player's stored rack into timed effects and attribute modifiers. A server-side tick
 * poll, plus login, dimension change and respawn, calls update, which reads
 * ElementalState.rackElements, finds pairs and mastery, re-grants active effects, sets or clears
 * the water and ice modifiers, then announces the change on the action bar. Because grants outlast
 * the poll period, an effect stays up while its condition holds and goes on the next poll after it
 * fails. ANNOUNCED holds the last announced signature per player UUID and is cleared on logout and
 * when the feature is off.
 */
package cn.ixvemex.combatmode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 元素共鸣：玩家蒸馏槽内元素出现重复时的增益。
 *
 * <p>关闭元素系统或关闭共鸣时，共鸣增益全部清除。每 {@value #POLL_TICKS} 刻刷新一次，
 * 每次赋予 {@value #GRANT_TICKS} 刻时长——移除重复即断，对应共鸣随之消失。</p>
 *
 * <ul>
 *   <li>火共鸣：力量 II</li>
 *   <li>木共鸣：生命恢复 II</li>
 *   <li>土共鸣：抗性提升 II</li>
 *   <li>水共鸣：最大生命值按配置百分比提升（attribute modifier，移除时把生命值压回上限）</li>
 *   <li>风共鸣：速度 II + 跳跃提升 II</li>
 *   <li>冰共鸣：盔甲值按配置固定值提升</li>
 *   <li>雷共鸣：命中必定暴击（{@link ResonanceCritEffect}，见 {@link #onCriticalHit}）</li>
 *   <li>四格互不相同：共鸣·掌控（{@link ResonanceMasteryEffect}），期间相关数值经 {@code masteryDoubled} 翻倍</li>
 * </ul>
 */
public final class ResonanceManager {

    private static final ResonanceManager INSTANCE = new ResonanceManager();

    /** 刷新周期（刻）。 */
    private static final int POLL_TICKS = 10;
    /** 每次刷新赋予的宽限时长（刻）。 */
    private static final int GRANT_TICKS = 80;

    /**
     * Fixed ids let each poll find and replace its own modifier instead of stacking new ones.
     */
    private static final UUID WATER_HEALTH_ID = UUID.fromString("3b7e0c64-9f2d-4c85-a6e1-5d0f4b2a7c93");
    private static final UUID ICE_ARMOR_ID = UUID.fromString("e2c5a7d1-68b3-4f20-9c17-2ab6e84d1f55");

    /** 上一次向玩家广播过的共鸣签名，仅变化时报告。 */
    private static final Map<UUID, String> ANNOUNCED = new HashMap<>();

    private ResonanceManager() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    /**
     * Both the element system and resonance must be on; either switch off makes update clear
     * everything.
     */
    private static boolean enabled() {
        return CombatConfig.ELEMENTS_ENABLED.get() && CombatConfig.RESONANCE_ENABLED.get();
    }

    /** 返回 rack 中重复出现的元素集合。 */
    public static EnumSet<Element> pairResonances(Element[] rack) {
        // Example: FIRE, FIRE, null, WATER gives {FIRE}; three FIREs still give {FIRE}, and null
        // slots are skipped.
        EnumSet<Element> seen = EnumSet.noneOf(Element.class);
        EnumSet<Element> pairs = EnumSet.noneOf(Element.class);
        for (Element e : rack) {
            if (e == null) {
                continue;
            }
            if (!seen.add(e)) {
                pairs.add(e);
            }
        }
        return pairs;
    }

    /** 识别掌控：所有槽位都有元素且互不相同。 */
    public static boolean isMastery(Element[] rack) {
        // Any empty slot or repeat fails, so with the RACK_SIZE array from rackElements this needs
        // four distinct elements.
        EnumSet<Element> seen = EnumSet.noneOf(Element.class);
        for (Element e : rack) {
            if (e == null) {
                return false;
            }
            if (!seen.add(e)) {
                return false;
            }
        }
        return true;
    }

    /** {@code player} 当前是否处于共鸣·掌控 Buff 期间；共鸣关闭时恒为 false。 */
    public static boolean mastery(LivingEntity player) {
        // Disabling resonance makes this false even while the mastery effect is still on the
        // player.
        return enabled() && player.m_21023_(CombatCounterManager.RES_MASTERY.get());
    }

    /** 共鸣·掌控数值双倍：{@code player} 在掌控期间返回 {@code v} 的二倍，否则原值。 */
    public static int masteryDoubled(LivingEntity player, int v) {
        // Example: 5 becomes 10 during mastery and stays 5 otherwise.
        return mastery(player) ? v * 2 : v;
    }

    public static float masteryDoubled(LivingEntity player, float v) {
        return mastery(player) ? v * 2.0F : v;
    }

    public static double masteryDoubled(LivingEntity player, double v) {
        return mastery(player) ? v * 2.0 : v;
    }

    /** 按当前共鸣重施对应增益。 */
    public static void update(ServerPlayer player) {
        // Only the server side applies effects.
        if (player.m_9236_().f_46443_) {
            return;
        }
        if (!enabled()) {
            clearAll(player);
            return;
        }

        // Reads the persisted rack, so a container edit counts only after it is saved with
        // saveRack.
        Element[] rack = ElementalState.rackElements(player);
        EnumSet<Element> pairs = pairResonances(rack);
        boolean mastery = isMastery(rack);

        // Amplifier 1 is the second level, since effect amplifiers start at 0.
        pairEffect(player, pairs.contains(Element.FIRE), MobEffects.f_19600_, 1);
        pairEffect(player, pairs.contains(Element.WOOD), MobEffects.f_19605_, 1);
        pairEffect(player, pairs.contains(Element.EARTH), MobEffects.f_19606_, 1);
        pairEffect(player, pairs.contains(Element.WIND), MobEffects.f_19596_, 1);
        // A wind pair grants two effects, each removed separately when the pair goes.
        pairEffect(player, pairs.contains(Element.WIND), MobEffects.f_19603_, 1);
        // 雷共鸣：只施加标记效果，暴击见 onCriticalHit
        pairEffect(player, pairs.contains(Element.THUNDER), CombatCounterManager.RES_CRIT.get(), 0);

        // Example: config 20 gives 0.2 with MULTIPLY_TOTAL, so max health 20 becomes 24; a
        // negative config counts as zero.
        double healthPercent = Math.max(0, CombatConfig.RES_HEALTH_PERCENT.get()) / 100.0;
        applyModifier(player, Attributes.f_22276_, WATER_HEALTH_ID, "Elemental resonance (water)",
                healthPercent, AttributeModifier.Operation.MULTIPLY_TOTAL, pairs.contains(Element.WATER));
        applyModifier(player, Attributes.f_22284_, ICE_ARMOR_ID, "Elemental resonance (ice)",
                Math.max(0, CombatConfig.RES_ARMOR_FLAT.get()), AttributeModifier.Operation.ADDITION,
                pairs.contains(Element.ICE));

        // 共鸣·掌控：满足时续赋标记效果，否则移除
        if (mastery) {
            // Re-granted every poll; unlike the pair effects, the else branch removes it whatever
            // its source.
            player.m_7292_(new MobEffectInstance(
                    CombatCounterManager.RES_MASTERY.get(), GRANT_TICKS, 0, true, true));
        } else {
            player.m_21195_(CombatCounterManager.RES_MASTERY.get());
        }

        announceChange(player, pairs, mastery);
    }

    /**
     * Re-granting GRANT_TICKS (80) every POLL_TICKS (10) keeps an active effect from running out
     * between polls.
     */
    private static void pairEffect(ServerPlayer player, boolean active, MobEffect effect, int amplifier) {
        if (active) {
            player.m_7292_(new MobEffectInstance(effect, GRANT_TICKS, amplifier, true, true));
        } else {
            // Only the resonance's own grant is removed: ambient, with no more than the grant left. A potion
            // (not ambient) or a beacon (longer) keeps its effect.
            MobEffectInstance current = player.m_21124_(effect);
            if (current != null && current.m_19571_() && current.m_19557_() <= GRANT_TICKS) {
                player.m_21195_(effect);
            }
        }
    }

    private static void applyModifier(ServerPlayer player, Attribute attribute, UUID id, String name,
                                      double value, AttributeModifier.Operation operation, boolean active) {
        // An entity without this attribute is left alone.
        AttributeInstance ai = player.m_21051_(attribute);
        if (ai == null) {
            return;
        }
        AttributeModifier current = ai.m_22111_(id);
        if (active) {
            // The modifier is rebuilt only when missing or when the config value or operation
            // changed, so steady polls do not churn it; removing first avoids two modifiers with
            // one id.
            if (current == null || current.m_22218_() != value || current.m_22217_() != operation) {
                ai.m_22120_(id);
                ai.m_22118_(new AttributeModifier(id, name, value, operation));
            }
        } else if (current != null) {
            ai.m_22120_(id);
            // Health can exceed the lowered maximum: max 24 with health 23 drops to max 20, so
            // health is set to 20.
            if (attribute == Attributes.f_22276_) {
                float max = player.m_21233_();
                if (player.m_21223_() > max) {
                    player.m_21153_(max);
                }
            }
        }
    }

    /**
     * The amplifiers passed here do not matter because every call takes the removal path.
     */
    private static void clearAll(ServerPlayer player) {
        pairEffect(player, false, MobEffects.f_19600_, 0);
        pairEffect(player, false, MobEffects.f_19605_, 0);
        pairEffect(player, false, MobEffects.f_19606_, 0);
        pairEffect(player, false, MobEffects.f_19596_, 0);
        pairEffect(player, false, MobEffects.f_19603_, 0);
        pairEffect(player, false, CombatCounterManager.RES_CRIT.get(), 0);
        pairEffect(player, false, CombatCounterManager.RES_MASTERY.get(), 0);
        applyModifier(player, Attributes.f_22276_, WATER_HEALTH_ID, "Elemental resonance (water)",
                0, AttributeModifier.Operation.MULTIPLY_TOTAL, false);
        applyModifier(player, Attributes.f_22284_, ICE_ARMOR_ID, "Elemental resonance (ice)",
                0, AttributeModifier.Operation.ADDITION, false);
        // Dropping the entry means the next enabled update announces from scratch, with no "off"
        // hint.
        ANNOUNCED.remove(player.m_20148_());
    }

    /**
     * Builds a signature of each paired element's tag plus '+', in Element.values() order, then
     * "mastery" when it holds; an empty signature means no resonance.
     */
    private static void announceChange(ServerPlayer player, EnumSet<Element> pairs, boolean mastery) {
        StringBuilder key = new StringBuilder();
        for (Element e : Element.values()) {
            if (pairs.contains(e)) {
                key.append(e.tag()).append('+');
            }
        }
        if (mastery) {
            key.append("mastery");
        }
        String signature = key.toString();
        String previous = ANNOUNCED.get(player.m_20148_());
        if (signature.equals(previous)) {
            return;
        }
        // The signature is not stored here, so the first poll after the screen closes still sees a
        // change and announces it.
        if (player.f_36096_ != player.f_36095_) {
            return; // 打开着容器界面：暂不提示，关闭后再报
        }
        ANNOUNCED.put(player.m_20148_(), signature);

        List<Component> parts = new ArrayList<>();
        for (Element e : Element.values()) {
            if (pairs.contains(e)) {
                parts.add(Component.m_237115_("resonance.combatmode." + e.tag()).m_130940_(colorFor(e)));
            }
        }
        if (mastery) {
            parts.add(Component.m_237115_("resonance.combatmode.mastery").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        if (parts.isEmpty()) {
            // The off hint is shown only after a non-empty signature was announced; a first empty
            // signature after login is silent.
            if (previous != null && !previous.isEmpty()) {
                hint(player, Component.m_237115_("combatmode.resonance.off").m_130940_(ChatFormatting.GRAY));
            }
            return;
        }
        MutableComponent joined = Component.m_237119_();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                joined.m_7220_(Component.m_237113_("、"));
            }
            joined.m_7220_(parts.get(i));
        }
        hint(player, Component.m_237110_("combatmode.resonance.on", joined));
    }

    private static ChatFormatting colorFor(Element e) {
        // The switch expression has no default, so any new Element constant must get a case here
        // or it will not compile.
        return switch (e) {
            case FIRE -> ChatFormatting.RED;
            case ICE -> ChatFormatting.AQUA;
            case WATER -> ChatFormatting.BLUE;
            case THUNDER -> ChatFormatting.YELLOW;
            case WOOD -> ChatFormatting.GREEN;
            case EARTH -> ChatFormatting.GOLD;
            case WIND -> ChatFormatting.DARK_AQUA;
        };
    }

    /** 雷共鸣：效果存在期间，命中生物必定暴击，倍率取自配置（至少 1.0）。 */
    @SubscribeEvent
    public void onCriticalHit(CriticalHitEvent event) {
        // Example: a config multiplier of 1.5 is used as is, and 0.8 is raised to 1.0 so the
        // forced crit never lowers damage.
        if (!enabled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.m_21023_(CombatCounterManager.RES_CRIT.get())) {
            return;
        }
        // 仅对生物目标生效
        if (!(event.getTarget() instanceof LivingEntity)) {
            return;
        }
        double multiplier = Math.max(1.0, CombatConfig.RES_CRIT_MULTIPLIER.get());
        event.setDamageModifier((float) multiplier);
        // ALLOW forces the critical hit even when the vanilla crit conditions are not met.
        event.setResult(Event.Result.ALLOW);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side runs, so update fires once per qualifying tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Runs only when f_19797_ is a multiple of POLL_TICKS.
        if (player.f_19797_ % POLL_TICKS != 0) {
            return;
        }
        update(player);
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login, dimension change and respawn update at once instead of waiting for the next poll.
        if (event.getEntity() instanceof ServerPlayer player) {
            update(player);
        }
    }

    @SubscribeEvent
    public void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            update(player);
        }
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            update(player);
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry keeps the map to online players, and a later login announces the
        // current resonance afresh.
        ANNOUNCED.remove(event.getEntity().m_20148_());
    }

    private static void hint(ServerPlayer player, Component msg) {
        // 在动作栏显示提示
        player.m_5661_(msg, true);
    }
}
