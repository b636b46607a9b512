/*
 * Tests the elemental features the way a player meets them: key clicks through CombatClient, menu
 * shift-clicks, attacks and ticks, all on one game host started once for the class and shared with
 * ElementRulesTest through static imports. The helpers build on each other. shiftClick opens the
 * rack, moves stacks by menu slot and closes it. infusedHit uses shiftClick to rack one bottle,
 * then combat to enter combat, the first element key to infuse and an attack. Rank damage scaling
 * is off for the whole class and restored afterwards, so the asserted damage is the plain hit
 * times any element bonus.
 */
package cn.ixvemex.combatmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.combatmode.client.CombatClient;
import cn.ixvemex.combatmode.client.ElementalRackScreen;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** The elemental jobs as a player meets them: rack, orbs, reactions, resonance, stun, effects, chest loot. */
class ElementsTest {
    /**
     * Created once when the class loads; ElementRulesTest imports this field, so both classes
     * share one world and its saved player data.
     */
    static final GameHost host = GameHost.boot(CombatModeMod.class);

    /**
     * Holds the config's earlier value so restore can put it back.
     */
    static boolean rankScaling;

    @BeforeAll
    static void plainDamage() {
        rankScaling = CombatConfig.RANK_DAMAGE_SCALING.get();
        CombatConfig.RANK_DAMAGE_SCALING.set(false);  // the combo rank would scale every hit in combat
    }

    @AfterAll
    static void restore() {
        CombatConfig.RANK_DAMAGE_SCALING.set(rankScaling);
    }

    static ItemStack bottle(Element e) {
        return new ItemStack(CombatItems.item(e));
    }

    /** Opens the rack with H, shift-clicks the given menu slots and closes it again (Escape). */
    static void shiftClick(ServerPlayer p, int... slots) {
        CombatClient.KEY_RACK.click();
        host.tick();
        // These are menu slot numbers: 0-3 are the rack, 4-30 are inventory 9-35, and 31-39 are
        // hotbar 0-8.
        for (int slot : slots) p.f_36096_.m_7648_(p, slot);
        host.closeScreen(p);
    }

    static void combat(ServerPlayer p, boolean on) {
        // Clicks the toggle only when the state differs, so asking for the current state changes
        // nothing; the two ticks let the toggle take effect.
        if (CombatGameEvents.isCombatActive(p) != on) CombatClient.KEY_TOGGLE.click();
        host.tick(2);
    }

    /** Racks only this element, enters combat, infuses with U, hits the mob and leaves combat. */
    static void infusedHit(ServerPlayer p, Mob mob, Element e) {
        // Inventory 9 is menu slot 4. The bottle is placed before rack slot 1 is emptied, so
        // whatever comes out cannot land in slot 9.
        p.m_150109_().m_6836_(9, bottle(e));
        shiftClick(p, 0, 4);  // what was in rack slot 1 out, this bottle in
        combat(p, true);
        // The first element key infuses from rack slot 1, which now holds this element.
        CombatClient.KEY_ELEMENTS[0].click();
        host.tick();
        host.attack(p, mob);
        combat(p, false);
    }

    static Mob mob(double health) {
        Mob mob = host.spawn(new Mob(host.overworld()), false);
        // Sets the max health as well as the current health, so effects based on a percentage of
        // max health start from this number; a mob made with 100 has 200 stun.
        mob.m_21051_(Attributes.f_22276_).setBaseValue(health);
        mob.m_21153_((float) health);
        return mob;
    }

    static String shown(Player p) {
        // Gives the text of the latest popup, or "" if there has been none.
        return p.shown.isEmpty() ? "" : p.shown.get(p.shown.size() - 1).text().getString();
    }

    static List<String> texts(GuiGraphics g) {
        return g.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void rackKeyOpensTheRackWhoseBottlesAreSavedReopenedAndKeptOnRespawn() {
        ServerPlayer p = host.login("Rack6", 0);
        try {
            Item stick = new Item(new Item.Properties());
            p.m_150109_().m_6836_(9, bottle(Element.FIRE));
            p.m_150109_().m_6836_(10, bottle(Element.WATER));
            p.m_150109_().m_6836_(11, new ItemStack(stick, 5));
            // Opening the rack sets the client screen and gives the server player an
            // ElementalRackMenu.
            CombatClient.KEY_RACK.click();
            host.tick();
            assertInstanceOf(ElementalRackScreen.class, Minecraft.m_91087_().f_91080_);
            List<String> drawn = texts(host.renderScreen());
            for (String s : List.of("Elemental Rack", "1", "2", "3", "4", "U", "I", "O", "P", "Bottles here give orbs")) {
                assertTrue(drawn.contains(s), s);
            }
            ElementalRackMenu menu = assertInstanceOf(ElementalRackMenu.class, p.f_36096_);
            menu.m_7648_(p, 4);  // fire bottle -> rack slot 1
            menu.m_7648_(p, 5);  // water bottle -> rack slot 2
            menu.m_7648_(p, 6);  // sticks are no bottle: inventory -> hotbar
            // The sticks go to the last hotbar slot, 8. On the way back they take inventory 9,
            // left free by the fire bottle.
            assertEquals(stick, p.m_150109_().m_8020_(8).m_41720_());
            menu.m_7648_(p, 39); // hotbar -> inventory
            assertEquals(5, p.m_150109_().m_8020_(9).getCount());
            menu.m_7648_(p, 1);  // water back out of the rack
            // A bottle leaving the rack also lands in hotbar slot 8.
            assertEquals(CombatItems.item(Element.WATER), p.m_150109_().m_8020_(8).m_41720_());
            assertEquals(Arrays.asList(Element.FIRE, null, null, null), Arrays.asList(ElementalState.rackElements(p)));
            host.closeScreen(p);
            assertNull(Minecraft.m_91087_().f_91080_);

            // 100 damage kills the 20-health player. After respawn the reopened rack still has
            // fire in slot 1 and nothing in slot 2.
            p.m_6469_(host.overworld().m_269111_().m_269425_(), 100);
            p = host.respawn(p);
            CombatClient.KEY_RACK.click();
            host.tick();
            assertEquals(CombatItems.item(Element.FIRE), p.f_36096_.f_38839_.get(0).m_7993_().m_41720_());
            assertTrue(p.f_36096_.f_38839_.get(1).m_7993_().m_41619_());
            host.closeScreen(p);
        } finally {
            host.logout(p);
        }
    }

    @Test
    void combatDealsOrbsAndElementKeysInfuseTheNextHit() {
        ServerPlayer p = host.login("Orbs6", 0);
        Mob mob = mob(20);
        try {
            combat(p, true);
            assertEquals("No bottles in your Elemental Rack, so no orbs. Press H to add some.", shown(p));
            combat(p, false);
            p.m_150109_().m_6836_(9, bottle(Element.WATER));
            shiftClick(p, 4);  // rack: water only
            combat(p, true);
            // With only water in the rack, five orbs come at once, each the water ordinal 2.
            assertEquals(List.of(2, 2, 2, 2, 2), ElementalState.orbs(p));
            assertEquals("Combat start: 5 elemental orbs ready.", shown(p));
            // The second key maps to rack slot 2, which is empty here.
            CombatClient.KEY_ELEMENTS[1].click();
            host.tick();
            assertEquals("Rack slot 2 is empty.", shown(p));
            // The infusion takes three of the five orbs, leaving two, and the HUD shows the +80%
            // bonus.
            CombatClient.KEY_ELEMENTS[0].click();
            host.tick();
            assertEquals("Water infused with 3 orbs: next hit +80 percent damage.", shown(p));
            assertEquals(List.of(2, 2), ElementalState.orbs(p));
            assertTrue(texts(host.renderHud()).contains("+80%"));

            host.attack(p, mob);
            // The unarmed hit of 1 plus 80% is 1.8; the plain second hit brings the total to 2.8.
            assertEquals(20 - 1.8F, mob.m_21223_(), 1e-4);
            assertTrue(mob.m_21023_(MobEffects.f_19597_) && mob.m_21023_(MobEffects.f_19613_));
            assertTrue(ElementalState.attachments(mob, host.overworld().m_46467_()).contains(Element.WATER));
            host.attack(p, mob);
            assertEquals(20 - 2.8F, mob.m_21223_(), 1e-4);  // the infusion was used up

            for (int i = 0; i < 3; i++) p.m_150109_().m_6836_(9 + i, bottle(Element.WATER));
            shiftClick(p, 4, 5, 6);
            // With the rack full of water, 8 × 60 ticks adds eight orbs to the two left, reaching
            // the cap of 10.
            host.tick(60 * 8);
            assertEquals(10, ElementalState.orbs(p).size());  // a full rack gives one every 60 ticks, up to 10
            // An infusion is made before the bottles are removed, so the test can show it goes
            // with them.
            CombatClient.KEY_ELEMENTS[0].click();
            host.tick();
            shiftClick(p, 0, 1, 2, 3);  // the water bottles come off: their orbs and infusion go
            assertEquals(List.of(), ElementalState.orbs(p));
            assertNull(ElementalState.pending(p, host.overworld().m_46467_()));
            combat(p, false);
        } finally {
            mob.m_146870_();
            host.logout(p);
        }
    }

    @Test
    void aSecondElementReactsWithTheAttachedOneAndNearbyPlayersSeeIt() {
        ServerPlayer p = host.login("React6", 0);
        // The near mob stays where it spawned, beside the target, and the far one moves 20 blocks
        // along x.
        Mob mob = mob(40);
        Mob near = mob(20);
        Mob far = mob(20);
        far.m_6034_(20, 0, 0);
        try {
            infusedHit(p, mob, Element.WATER);
            assertTrue(ElementalState.attachments(mob, host.overworld().m_46467_()).contains(Element.WATER));
            // Thunder lands on the water from the first hit. Shock clears both attachments and
            // reaches the mob nearby but not the one 20 blocks off.
            infusedHit(p, mob, Element.THUNDER);
            assertEquals("Thunder + Water: Shock!", shown(p));
            assertTrue(ElementalState.attachments(mob, host.overworld().m_46467_()).isEmpty());
            assertEquals(4, mob.m_21124_(CombatCounterManager.NUMBNESS.get()).m_19564_());  // shock: numbness V
            assertTrue(near.m_21023_(CombatCounterManager.NUMBNESS.get()));
            assertFalse(far.m_21023_(CombatCounterManager.NUMBNESS.get()));
        } finally {
            for (Mob m : List.of(mob, near, far)) m.m_146870_();
            host.logout(p);
        }
    }

    @Test
    void twoOfAnElementGiveResonanceAnnouncedOnceTheRackIsClosed() {
        ServerPlayer p = host.login("Reso6", 0);
        Mob mob = mob(40);
        try {
            // Inventory 9-12 get two fires and two thunders, which menu slots 4-7 move into the
            // four rack slots.
            for (int i = 0; i < 4; i++) p.m_150109_().m_6836_(9 + i, bottle(i < 2 ? Element.FIRE : Element.THUNDER));
            CombatClient.KEY_RACK.click();
            host.tick();
            for (int i = 4; i < 8; i++) p.f_36096_.m_7648_(p, i);
            // After twenty ticks with the rack still open, the effects already apply but the
            // resonance popup has not appeared.
            host.tick(20);
            assertEquals(1, p.m_21124_(MobEffects.f_19600_).m_19564_());  // strength II at once
            assertTrue(p.shown.stream().noneMatch(s -> s.text().getString().startsWith("Resonance")));
            host.closeScreen(p);
            host.tick(10);
            assertEquals("Resonance active: Fire (Strength II)、Thunder (melee hits always crit)", shown(p));
            host.attack(p, mob);
            // The thunder pair's sure crit turns the unarmed 1 into 1 × 1.5.
            assertEquals(40 - 1.5F, mob.m_21223_(), 1e-4);  // thunder: a sure critical

            p.m_150109_().m_6836_(9, bottle(Element.WATER));
            p.m_150109_().m_6836_(10, bottle(Element.ICE));
            // Fire and thunder leave rack slots 2 and 4, and water and ice from inventory 9 and 10
            // fill them. Four different elements give mastery, which takes the place of the fire
            // pair's effect.
            shiftClick(p, 1, 3, 4, 5);  // fire, ice, water, thunder: four different
            host.tick(10);
            assertTrue(p.m_21023_(CombatCounterManager.RES_MASTERY.get()));
            assertFalse(p.m_21023_(MobEffects.f_19600_));
            assertEquals("Resonance active: Elemental Mastery (element power x2)", shown(p));

            // Resonance is turned off and checked at the next update; finally turns it back on.
            CombatConfig.RESONANCE_ENABLED.set(false);
            host.tick(10);
            assertFalse(p.m_21023_(CombatCounterManager.RES_MASTERY.get()));
        } finally {
            CombatConfig.RESONANCE_ENABLED.set(true);
            mob.m_146870_();
            host.logout(p);
        }
    }

    @Test
    void directHitsDrainAMobsStunUntilItIsParalysed() {
        ServerPlayer p = host.login("Stun6", 0);
        Mob mob = mob(100);  // stun 200
        try {
            // damage 1 + 9 over speed 4 - 3.8: 50 stun a hit
            p.m_150109_().m_6836_(0, new ItemStack(new SwordItem(9, -3.8, new Item.Properties())));
            // Three hits take 150 of the 200 stun, leaving 50; the fourth empties it.
            for (int i = 0; i < 3; i++) host.attack(p, mob);
            assertEquals(50, StunManager.currentStun(mob), 1e-3);
            host.attack(p, mob);
            assertTrue(mob.m_21023_(CombatCounterManager.PARALYSIS.get()) && mob.isNoAi());
            float health = p.m_21223_();
            // The paralysed mob's attack is refused and the player's health does not change.
            assertFalse(p.m_6469_(host.overworld().m_269111_().mobAttack(mob), 4));
            assertEquals(health, p.m_21223_());

            host.tick(40);
            host.overworld().removeEntity(mob);  // unloaded mid-stun, then loaded again
            mob.m_21557_(false);
            host.spawn(mob, true);
            // Loaded again partway through the paralysis, the mob is still without AI.
            assertTrue(mob.isNoAi());
            host.tick(40);
            // 80 ticks after the paralysis began, it has ended and the stun is back to its full
            // 200.
            assertFalse(mob.m_21023_(CombatCounterManager.PARALYSIS.get()) || mob.isNoAi());
            assertEquals(200, StunManager.currentStun(mob), 1e-3);
            combat(p, true);
            CombatClient.KEY_PARRY.setDown(true);  // guard up: a hit at once is a perfect parry
            host.tick();
            p.m_6469_(host.overworld().m_269111_().mobAttack(mob), 4);
            CombatClient.KEY_PARRY.setDown(false);
            // The perfect parry drains 10 stun from the attacker: 200 becomes 190.
            assertEquals(190, StunManager.currentStun(mob), 1e-3);
            combat(p, false);
        } finally {
            mob.m_146870_();
            host.logout(p);
        }
    }

    @Test
    void statusEffectsHurtSlowAndLockAsTheySay() {
        ServerPlayer p = host.login("Status6", 0);
        Mob mob = mob(100);
        try {
            DamageSources sources = host.overworld().m_269111_();
            mob.m_7292_(new MobEffectInstance(CombatCounterManager.SCALD.get(), 20, 1));
            // Twenty ticks hold four steps of 2, so the mob goes from 100 to 92.
            host.tick(20);
            assertEquals(92, mob.m_21223_(), 1e-3);  // 2% of 100 every 5 ticks

            mob.m_7292_(new MobEffectInstance(CombatCounterManager.SMOLDER.get(), 100, 0));
            // Fire 2 counts as 4 and the other 2 stays 2: 92 - 6 = 86.
            mob.m_6469_(sources.source(DamageTypes.IN_FIRE), 2);
            mob.m_6469_(sources.m_269425_(), 2);
            assertEquals(86, mob.m_21223_(), 1e-3);  // fire doubled, the rest not

            mob.m_7292_(new MobEffectInstance(CombatCounterManager.NUMBNESS.get(), 200, 0));
            assertTrue(p.m_6469_(sources.mobAttack(mob), 1));
            // Numbness at amplifier 0: a hit one tick before the interval ends is refused, and the
            // next tick it lands.
            host.tick(NumbnessEffect.attackIntervalTicks(0) - 1);
            assertFalse(p.m_6469_(sources.mobAttack(mob), 1));
            host.tick();
            assertTrue(p.m_6469_(sources.mobAttack(mob), 1));

            infusedHit(p, mob, Element.WATER);
            infusedHit(p, mob, Element.ICE);  // freeze
            // Water then ice freezes the mob, leaving it without AI and its attack refused; 60
            // ticks later both have ended.
            assertTrue(mob.m_21023_(CombatCounterManager.FROZEN.get()) && mob.isNoAi());
            assertFalse(p.m_6469_(sources.mobAttack(mob), 1));
            host.tick(60);
            assertFalse(mob.m_21023_(CombatCounterManager.FROZEN.get()) || mob.isNoAi());
            assertTrue(p.m_6469_(sources.mobAttack(mob), 1));
        } finally {
            mob.m_146870_();
            host.logout(p);
        }
    }

    @Test
    void listedVanillaChestTablesGetOneBottlePool() {
        // A listed vanilla chest table gets one pool: one roll, a 0.35 chance, and every element's
        // bottle in element order at weight 10.
        List<LootPool> pools = host.loadLootTable(new ResourceLocation("minecraft", "chests/desert_pyramid")).pools();
        assertEquals(1, pools.size());
        LootPool pool = pools.get(0);
        assertEquals("combatmode_elemental_bottles", pool.getName());
        assertEquals(1F, pool.rolls().value());
        assertEquals(0.35F, pool.conditions().get(0).probability(), 1e-6);
        assertEquals(Arrays.stream(Element.values()).map(CombatItems::item).toList(),
                pool.entries().stream().map(LootItem::item).toList());
        assertTrue(pool.entries().stream().allMatch(e -> e.weight() == 10));

        // An unlisted vanilla table gets nothing, and so does the listed path under another
        // namespace.
        assertTrue(host.loadLootTable(new ResourceLocation("minecraft", "chests/simple_dungeon")).pools().isEmpty());
        assertTrue(host.loadLootTable(new ResourceLocation("othermod", "chests/desert_pyramid")).pools().isEmpty());
        ResourceLocation temple = new ResourceLocation("minecraft", "chests/jungle_temple");
        try {
            // Turning off either chest loot or elements keeps the pool out; finally restores both.
            CombatConfig.CHEST_LOOT_ENABLED.set(false);
            assertTrue(host.loadLootTable(temple).pools().isEmpty());
            CombatConfig.CHEST_LOOT_ENABLED.set(true);
            CombatConfig.ELEMENTS_ENABLED.set(false);
            assertTrue(host.loadLootTable(temple).pools().isEmpty());
        } finally {
            CombatConfig.CHEST_LOOT_ENABLED.set(true);
            CombatConfig.ELEMENTS_ENABLED.set(true);
        }
    }
}
