/*
 * Tests the rules beneath the elemental features by calling ElementalState, ElementalReactions,
 * ElementalManager and the config directly. It uses the game host and the bottle, mob and shown
 * helpers that ElementsTest shares. Before each test a new player logs in and a mob with 100
 * health is made, and after each test both are handed back, so health, effects and attachments
 * start fresh. Times are absolute level ticks read through now(), so expiry checks use the same
 * clock the host advances with tick().
 */
package cn.ixvemex.combatmode;

import static cn.ixvemex.combatmode.ElementsTest.bottle;
import static cn.ixvemex.combatmode.ElementsTest.host;
import static cn.ixvemex.combatmode.ElementsTest.mob;
import static cn.ixvemex.combatmode.ElementsTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.combatmode.client.CombatClient;
import java.util.EnumSet;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules under the elemental jobs: reactions, orbs, attachments, mastery, numbness, quick-move, resonance. */
class ElementRulesTest {
    /**
     * Counts logins across all tests, the extra far player included; the number is appended to
     * each name.
     */
    static int logins;
    ServerPlayer p;
    Mob mob;

    @BeforeEach
    void login() {
        p = host.login("Rules6" + logins++, 0);  // saved player data stays with a name
        mob = mob(100);
    }

    @AfterEach
    void logout() {
        mob.m_146870_();
        host.logout(p);
    }

    /**
     * Attachments and infusions take absolute end ticks such as now() + 200, so every call must
     * read this same clock.
     */
    long now() {
        return host.overworld().m_46467_();
    }

    void rack(Element... elements) {
        // Four slots, one per rack slot; passing fewer elements leaves the rest empty.
        SimpleContainer rack = new SimpleContainer(4);
        for (int i = 0; i < elements.length; i++) rack.m_6836_(i, bottle(elements[i]));
        // Saved straight into the player's rack without the menu; callers tick the host afterwards
        // before resonance or mastery shows.
        ElementalState.saveRack(p, rack);
    }

    /** Attaches the first element, then the second as a new hit would; returns the popup shown, or "". */
    String react(Element first, Element second) {
        // Counted first, so the text returned is the first popup this reaction added, not just the
        // latest, and "" means none appeared.
        int seen = p.shown.size();
        ElementalState.attach(mob, first, now(), now() + 200);
        ElementalState.attach(mob, second, now(), now() + 200);
        // Only the second element is passed as the incoming one; both attachments end 200 ticks
        // from now().
        ElementalReactions.tryReact(host.overworld(), mob, second, p, now());
        return p.shown.size() == seen ? "" : p.shown.get(seen).text().getString();
    }

    @Test
    void reactionsAreOrderFreeWindNeverReactsAndEarthCrystallisesWithAny() {
        assertEquals("Fire + Ice: Melt!", react(Element.ICE, Element.FIRE));
        ElementalState.attach(mob, Element.FIRE, now(), now() + 200);
        // A one-orb ice infusion lasting 600 ticks; the attack then brings ice onto the attached
        // fire, and the popup names ice first.
        ElementalState.setPending(p, Element.ICE, 1, now() + 600);
        host.attack(p, mob);
        assertEquals("Ice + Fire: Melt!", shown(p));
        assertEquals(98.8F, mob.m_21223_(), 1e-4);  // the melting hit: +20%, not doubled
        host.tick();
        // Of the two hits of 2 after the melt, only the first is doubled: 98.8 - 4 - 2 = 92.8.
        assertTrue(mob.m_6469_(host.overworld().m_269111_().m_269425_(), 2));
        mob.m_6469_(host.overworld().m_269111_().m_269425_(), 2);
        assertEquals(92.8F, mob.m_21223_(), 1e-4);  // melt doubled only the next hit
        // Fire and wind give no popup, and neither attachment is used up.
        assertEquals("", react(Element.FIRE, Element.WIND));
        assertEquals(EnumSet.of(Element.FIRE, Element.WIND), ElementalState.attachments(mob, now()));
        assertEquals("Earth + Fire: Crystallize!", react(Element.WIND, Element.EARTH));  // earth takes the fire
        assertEquals(EnumSet.of(Element.WIND), ElementalState.attachments(mob, now()));
        // The crystallise also leaves effect f_19606_ on the mob at amplifier 2.
        assertEquals(2, mob.m_21124_(MobEffects.f_19606_).m_19564_());
        assertEquals("", react(Element.WATER, Element.WATER));
        // Placed 60 blocks away along z: the reacting player sees the Parasite popup and this one
        // does not.
        ServerPlayer far = host.login("Far6" + logins++, 0);
        far.m_6034_(0, 0, 60);
        react(Element.WATER, Element.WOOD);
        assertTrue(far.shown.stream().noneMatch(s -> s.text().getString().contains("Parasite")));
        assertEquals("Wood + Water: Parasite!", shown(p));
        host.logout(far);
    }

    @Test
    void reactionValuesAndMasteryDoublingThemAndTheInfusion() {
        // At 2 and 5 blocks along x, on either side of overload's 3-block reach.
        Mob near = mob(20);
        Mob far = mob(20);
        near.m_6034_(2, 0, 0);
        far.m_6034_(5, 0, 0);
        try {
            mob.m_6469_(host.overworld().m_269111_().m_269425_(), 10);
            react(Element.FIRE, Element.THUNDER);  // overload: the 10 taken, to it and non-players within 3
            // Overload repeats the 10 already taken: the mob goes 100 - 10 - 10 = 80, the near mob
            // 20 - 10 = 10, and the far mob and the player keep 20.
            assertEquals(List.of(80F, 10F, 20F, 20F), List.of(mob.m_21223_(), near.m_21223_(), far.m_21223_(), p.m_21223_()));
            // The player is lowered to 5 so the heal shows: 20 damage moves the mob from 80 to 60,
            // and the player ends at 20.
            p.m_21153_(5);
            react(Element.WATER, Element.WOOD);  // parasite: 4 x 5 damage, healing the player
            assertEquals(60, mob.m_21223_(), 1e-3);
            assertEquals(20, p.m_21223_(), 1e-3);

            // Four different elements turn on mastery once the host has ticked.
            rack(Element.FIRE, Element.ICE, Element.WATER, Element.THUNDER);
            host.tick(10);
            assertTrue(ResonanceManager.mastery(p));
            react(Element.ICE, Element.THUNDER);  // superconduct: 10% of max health, doubled
            // Superconduct on 100 max health is 10, doubled to 20, so 60 becomes 40.
            assertEquals(40, mob.m_21223_(), 1e-3);
            // At 10 health the doubled 20 would overshoot, yet the mob is left at 1.
            mob.m_21153_(10);
            react(Element.ICE, Element.THUNDER);
            assertEquals(1, mob.m_21223_(), 1e-3);  // never below 1

            mob.m_21153_(50);
            // One water orb under mastery: the unarmed hit of 1 costs 2.4, twice the 1.2 that one
            // orb gave in the melt test.
            ElementalState.setPending(p, Element.WATER, 1, now() + 600);
            host.attack(p, mob);
            assertEquals(50 - 2.4F, mob.m_21223_(), 1e-4);  // +20%, doubled
            // Under mastery the water attachment is still present 399 ticks on, and effect
            // f_19597_ runs 240 ticks.
            assertTrue(ElementalState.attachments(mob, now() + 399).contains(Element.WATER));
            assertEquals(240, mob.m_21124_(MobEffects.f_19597_).m_19557_());
        } finally {
            near.m_146870_();
            far.m_146870_();
        }
    }

    @Test
    void theNewestOrbTakesUpToTwoAdjacentSameOrbsAndTheNextProjectileHitUsesIt() {
        rack(Element.WATER, Element.FIRE);
        // Orbs are stored as element ordinals, with the newest last.
        int w = Element.WATER.ordinal(), f = Element.FIRE.ordinal();
        ElementalState.saveOrbs(p, List.of(w, w, f, w, w, w, w, f));
        // Water is in rack slot 1, so the newest water orb (index 6) and two water neighbours (5
        // and 4) are taken, leaving the water at index 3.
        ElementalManager.activate(p, 0);
        assertEquals(List.of(w, w, f, w, f), ElementalState.orbs(p));  // three at most
        ElementalManager.activate(p, 0);
        assertEquals(List.of(w, w, f, f), ElementalState.orbs(p));  // the fire orb breaks the run
        // Index 4 lies past the four rack slots: the count still reads 1, left by the single water
        // orb taken above, and the later steps show no orb was removed.
        ElementalManager.activate(p, 4);
        assertEquals(1, ElementalState.pending(p, now())[1]);
        // The first call takes the two remaining waters, and the second finds none.
        ElementalManager.activate(p, 0);
        ElementalManager.activate(p, 0);
        assertEquals("No Water orbs yet.", shown(p));
        // Fire from slot 2 takes both adjacent fire orbs, so the water infusion is replaced by
        // fire with a count of 2.
        ElementalManager.activate(p, 1);
        assertEquals(List.of(f, 2), List.of(ElementalState.pending(p, now())[0], ElementalState.pending(p, now())[1]));
        assertNull(ElementalState.pending(p, now() + 601));  // expired

        // A projectile hit spends the infusion too: 5 plus 20% is 6, so 100 becomes 94.
        ElementalState.setPending(p, Element.WATER, 1, now() + 600);
        Arrow arrow = host.spawn(new Arrow(host.overworld()), false);
        arrow.setOwner(p);
        host.projectileHit(arrow, mob, 5);
        assertEquals(94, mob.m_21223_(), 1e-4);
        assertNull(ElementalState.pending(p, now()));
        assertEquals(200, StunManager.currentStun(mob), 1e-3);  // only direct hits stun
    }

    @Test
    void attachmentsRenewWithoutShorteningAndExpireStrictly() {
        long t = now();
        // A later attach with an earlier end (t + 50) keeps t + 100, and at exactly t + 100 the
        // fire is gone.
        ElementalState.attach(mob, Element.FIRE, t, t + 100);
        ElementalState.attach(mob, Element.FIRE, t, t + 50);
        assertTrue(ElementalState.attachments(mob, t + 99).contains(Element.FIRE));
        assertTrue(ElementalState.attachments(mob, t + 100).isEmpty());
        // At t + 120 the ice ends and is gone, while the fire, renewed at t + 110 to last until t
        // + 200, is still present at t + 199.
        ElementalState.attach(mob, Element.FIRE, t + 100, t + 150);
        ElementalState.attach(mob, Element.ICE, t + 100, t + 120);
        ElementalState.attach(mob, Element.FIRE, t + 110, t + 200);
        assertEquals(EnumSet.of(Element.FIRE), ElementalState.attachments(mob, t + 120));
        assertTrue(ElementalState.attachments(mob, t + 199).contains(Element.FIRE));
    }

    @Test
    void eachElementsStrikeAppliesItsEffectScaledByOrbs() {
        // Fire with 2 gives 160 ticks of burning on the mob and 320 ticks of f_19607_ on the
        // player; thunder with 3 below gives numbness for 180 ticks at amplifier 2.
        ElementalManager.applyStrike(p, mob, Element.FIRE, 2, 4, now());
        assertEquals(160, mob.m_20094_());  // burning 8 s
        assertEquals(320, p.m_21124_(MobEffects.f_19607_).m_19557_());
        ElementalManager.applyStrike(p, mob, Element.ICE, 1, 4, now());
        assertTrue(mob.m_21023_(MobEffects.f_19597_) && mob.m_21023_(MobEffects.f_19615_));
        ElementalManager.applyStrike(p, mob, Element.THUNDER, 3, 4, now());
        MobEffectInstance numb = mob.m_21124_(CombatCounterManager.NUMBNESS.get());
        assertEquals(List.of(180, 2), List.of(numb.m_19557_(), numb.m_19564_()));
        ElementalManager.applyStrike(p, mob, Element.WOOD, 1, 4, now());
        assertTrue(mob.m_21023_(MobEffects.f_19614_));
        // Earth with 2 gives the player f_19617_ at amplifier 5.
        ElementalManager.applyStrike(p, mob, Element.EARTH, 2, 4, now());
        assertEquals(5, p.m_21124_(MobEffects.f_19617_).m_19564_());

        // The wood is attached for only 10 ticks and its f_19614_ is cleared, so the checks below
        // can show the ripple renewing both.
        ElementalState.attach(mob, Element.WOOD, now(), now() + 10);
        mob.m_21195_(MobEffects.f_19614_);
        ElementalManager.applyStrike(p, mob, Element.WIND, 2, 4, now());
        // This wind infusion is set after the strike, and the extra strikes in the next ticks do
        // not spend it.
        ElementalState.setPending(p, Element.WIND, 1, now() + 600);
        host.tick(4);
        assertEquals(96, mob.m_21223_(), 1e-4);  // two extra strikes of 2, 2 ticks apart
        assertEquals(Element.WIND.ordinal(), ElementalState.pending(p, now())[0]);  // kept for the next real hit
        assertTrue(mob.m_21023_(MobEffects.f_19614_));  // the ripple renewed the attached wood
        assertTrue(ElementalState.attachments(mob, now() + 100).contains(Element.WOOD));
    }

    @Test
    void waterAndIceResonanceFollowTheConfigAndLeaveHealthWithinTheMaximum() {
        // Two waters and two ices form both pairs: max health becomes 24 (20 plus 20%), and
        // m_21230_ reads 10.
        rack(Element.WATER, Element.ICE, Element.WATER, Element.ICE);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 3600, 0));  // a strength potion
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 220, 0, true, true));  // a beacon's speed
        host.tick(10);
        assertEquals(List.of(24F, 10), List.of(p.m_21233_(), p.m_21230_()));
        assertTrue(p.m_21023_(MobEffects.f_19600_) && p.m_21023_(MobEffects.f_19596_));  // no fire or wind pair takes them
        try {
            CombatConfig.RES_HEALTH_PERCENT.set(50);  // the config file is edited while in game
            host.tick(10);
            // The new 50% takes effect at the next update: 20 + 10 = 30.
            assertEquals(30, p.m_21233_(), 1e-4);
        } finally {
            CombatConfig.RES_HEALTH_PERCENT.set(20);
        }
        // Health is set to 30 while the max is 30, so losing the pairs must cut both health and
        // max health back to 20, and m_21230_ to 0.
        p.m_21153_(30);
        rack(Element.WATER, Element.ICE);
        host.tick(10);
        assertEquals(List.of(20F, 20F, 0), List.of(p.m_21233_(), p.m_21223_(), p.m_21230_()));
    }

    @Test
    void numbnessCountsFromTheLastLandedHitAndFrozenAttackersMissEvenWithElementsOff() {
        DamageSource byMob = host.overworld().m_269111_().mobAttack(mob);
        mob.m_7292_(new MobEffectInstance(CombatCounterManager.NUMBNESS.get(), 400, 4));  // 35-tick interval
        // This hit lands and starts the 35-tick interval.
        assertTrue(p.m_6469_(byMob, 1));
        host.tick(20);
        assertFalse(p.m_6469_(byMob, 1));  // a stopped hit does not restart the interval
        host.tick(15);
        // It is 20 + 15 = 35 ticks since the last landed hit, so this one lands.
        assertTrue(p.m_6469_(byMob, 1));
        try {
            // With elements off, numbness no longer blocks: this hit lands right after the
            // previous one.
            CombatConfig.ELEMENTS_ENABLED.set(false);
            assertTrue(p.m_6469_(byMob, 1));
            mob.m_7292_(new MobEffectInstance(CombatCounterManager.FROZEN.get(), 40, 0));
            assertFalse(p.m_6469_(byMob, 1));
        } finally {
            CombatConfig.ELEMENTS_ENABLED.set(true);
        }
    }

    @Test
    void shiftClicksKeepBottlesToFreeRackSlotsAndOtherItemsBetweenInventoryAndHotbar() {
        // Menu slots: 0-3 are the rack, 4-30 are inventory 9-35, and 31-39 are hotbar 0-8.
        Inventory inv = p.m_150109_();
        Item stick = new Item(new Item.Properties());
        // Inventory 9 to 13 get fire, ice, water, thunder and wood in that order.
        for (int i = 0; i < 5; i++) inv.m_6836_(9 + i, bottle(Element.values()[i]));
        inv.m_6836_(0, bottle(Element.WIND));
        inv.m_6836_(1, new ItemStack(stick, 3));
        CombatClient.KEY_RACK.click();
        host.tick();
        // Wind, fire, ice and water fill the rack in click order. Thunder and wood find it full
        // and stay at 12 and 13. The sticks move from hotbar 1 to inventory 9, which fire left
        // free.
        for (int slot : new int[] {31, 4, 5, 6, 7, 8, 32}) p.f_36096_.m_7648_(p, slot);
        assertEquals(List.of(Element.WIND, Element.FIRE, Element.ICE, Element.WATER), List.of(ElementalState.rackElements(p)));
        assertEquals(List.of(stick, CombatItems.item(Element.THUNDER), CombatItems.item(Element.WOOD)),
                List.of(inv.m_8020_(9).m_41720_(), inv.m_8020_(12).m_41720_(), inv.m_8020_(13).m_41720_()));
        // Every empty slot of the 36 is filled, so a bottle taken out of the rack has nowhere to
        // go.
        for (int i = 0; i < 36; i++) if (inv.m_8020_(i).m_41619_()) inv.m_6836_(i, new ItemStack(stick, 64));
        p.f_36096_.m_7648_(p, 0);  // no room: the bottle stays in the rack
        assertEquals(Element.WIND, ElementalState.rackElements(p)[0]);
        host.closeScreen(p);
    }
}
