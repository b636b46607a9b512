// Stand-in for Minecraft's LivingEntity
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.jetbrains.annotations.Nullable;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead, sleeping;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    /** Hurt animation ticks left, and its full length. */
    public int f_20916_, f_20917_;
    public float f_20883_;
    /** Strafe and forward movement input. */
    public float f_20900_, f_20902_;
    /** Swing animation progress, 0..1. */
    public float f_20921_;

    public LivingEntity(Level level) {
        super(level);
        health = (float) m_21051_(Attributes.f_22276_).getValue();
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** The attribute's value, with the modifiers of the equipped items added. */
    public double m_21133_(Attribute attribute) {
        List<AttributeModifier> extra = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.m_41619_()) extra.addAll(stack.m_41638_(slot).get(attribute));
        }
        return m_21051_(attribute).valueWith(extra);
    }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(m_21233_(), health)); }

    /**
     * No heal event is posted here, unlike Forge's heal.
     */
    public void m_5634_(float amount) {
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }

    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0.0F; }

    /**
     * Hurt: on the server posts the attack, hurt and damage events (each may cancel; hurt and damage may change
     * the amount), then lowers health and dies at 0. True when health was lowered.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft, armor is not applied here, and no immunity ticks are checked or set,
        // so repeated hits all land.
        if (m_9236_().f_46443_ || !m_6084_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0.0F) return false;
        m_21153_(health - damage.getAmount());
        f_20916_ = f_20917_ = 10;
        if (health <= 0.0F) m_6667_(source);
        return true;
    }

    /** Dies once: posts the death event; a cancelled death leaves the entity as it is. */
    public void m_6667_(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
    }

    /** Stand-in: whether this entity has died. */
    public boolean isDead() { return dead; }

    /** Adds the effect, replacing one of the same kind; its attribute modifiers apply while it lasts. */
    public boolean m_7292_(MobEffectInstance instance) {
        // Minecraft merges a repeated effect into the old one and may refuse it. This stub always
        // replaces it and returns true.
        MobEffectInstance old = effects.put(instance.effect(), instance);
        if (old != null) old.effect().removeModifiers(this);
        instance.effect().applyModifiers(this, instance.m_19564_());
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance old = effects.remove(effect);
        if (old == null) return false;
        effect.removeModifiers(this);
        return true;
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    /** Stand-in: the effects on this entity. */
    public Collection<MobEffectInstance> activeEffects() { return Collections.unmodifiableCollection(effects.values()); }

    /** Stand-in: counts every effect down one tick, running its per-tick hook when asked; removes run-out ones. */
    public void tickEffects() {
        for (MobEffectInstance instance : List.copyOf(effects.values())) {
            if (effects.get(instance.effect()) != instance) continue;
            if (!instance.tick(this) && effects.get(instance.effect()) == instance) m_21195_(instance.effect());
        }
    }

    /** Stand-in: the stack in an equipment slot. */
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    /** Stand-in: puts a stack in an equipment slot. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21205_() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    /** Stand-in: starts holding the stack in use for the given number of ticks. */
    public void startUsing(ItemStack stack, int ticks) {
        useItem = stack;
        useItemRemaining = ticks;
    }

    public boolean m_6117_() { return !useItem.m_41619_(); }

    public ItemStack m_21211_() { return useItem; }

    public int m_21212_() { return useItemRemaining; }

    public void m_21253_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    public boolean m_5803_() { return sleeping; }

    /** Stand-in: sets the sleeping flag. */
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }

    /** Stand-in: one tick: moves, counts hurt time, item use and immunity down, then ticks the effects. */
    @Override
    public void tick() {
        super.tick();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (useItemRemaining > 0) useItemRemaining--;
        tickEffects();
    }
}
