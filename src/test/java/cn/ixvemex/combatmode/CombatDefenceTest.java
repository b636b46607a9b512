/*
 * Drives the combat mod end to end through a booted game host. Client key presses toggle combat,
 * dodge and parry, server-side hurt calls come from spawned mobs, and projectile impacts and HUD
 * renders are read back as text. The static helpers share one player, a list of spawned entities
 * and a map of original config values. That is why reset runs after each test, restoring them
 * before the next test logs in. Most tests start with fighter, which enters combat and waits for
 * stamina to refill. hit returns the hurt call's own result, so false is how a defended hit shows;
 * CombatRulesTest reuses all of this through a static import.
 */
package cn.ixvemex.combatmode;

import static org.junit.jupiter.api.Assertions.*;

import cn.ixvemex.combatmode.client.CombatClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.event.entity.ProjectileImpactEvent.ImpactResult;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** The player's fight jobs, driven through the host: keys on the client, hits on the server. */
class CombatDefenceTest {
    /**
     * Booted once for the class; CombatRulesTest reaches this same host through its static import,
     * so both classes act on one game.
     */
    static final GameHost host = GameHost.boot(CombatModeMod.class);
    static final List<Entity> spawned = new ArrayList<>();
    /**
     * Keeps each config value's first value seen in a test; putIfAbsent holds on to that original
     * even when a test sets the same value twice, as the perfect-window rule test does with
     * PARRY_REARM_TICKS.
     */
    static final Map<ForgeConfigSpec.ConfigValue<Object>, Object> saved = new HashMap<>();
    /**
     * The one logged-in player all helpers act on; null between tests.
     */
    static ServerPlayer player;

    /**
     * Tests change config only through this, so reset can restore every touched value; the cast
     * just lets values of different types share one map.
     */
    @SuppressWarnings("unchecked")
    static <T> void set(ForgeConfigSpec.ConfigValue<T> value, T to) {
        saved.putIfAbsent((ForgeConfigSpec.ConfigValue<Object>) value, value.get());
        value.set(to);
    }

    @AfterEach
    void cleanUp() {
        reset();
    }

    /**
     * Undoes whatever a test may have left: a held parry key, the keyUp mapping held in the
     * paralysis test, changed config, an open screen, the logged-in player and spawned entities.
     * The player field is cleared so a later test cannot act on a logged-out player.
     */
    static void reset() {
        CombatClient.KEY_PARRY.setDown(false);
        Minecraft.m_91087_().f_91066_.keyUp.setDown(false);
        saved.forEach(ForgeConfigSpec.ConfigValue::set);
        saved.clear();
        Minecraft.m_91087_().m_91152_(null);
        if (player != null) host.logout(player);
        player = null;
        spawned.forEach(Entity::m_146870_);
        spawned.clear();
    }

    /** Logs in, presses F and waits until stamina is full. */
    static ServerPlayer fighter(String name) {
        player = host.login(name, 0);
        CombatClient.KEY_TOGGLE.click();
        // Later assertions expect exact labels such as 135/150 right after this, so the wait must
        // be long enough to refill stamina left low by an earlier test.
        host.tick(180);
        return player;
    }

    static <T extends Entity> T spawn(T entity, double x) {
        // Only x varies, so distances between spawned entities are differences of x, e.g. mobs at
        // 11 and 13 in the damage-kind test.
        entity.m_6034_(x, 0, 0);
        spawned.add(host.spawn(entity, false));
        return entity;
    }

    static Mob mob(double x) {
        return spawn(new Mob(host.overworld()), x);
    }

    static boolean hit(Mob mob, float amount) {
        // Uses the level's mobAttack source with mob as attacker, a kind dodge and parry can
        // defend; true means the hit landed, false that it was defended.
        return player.m_6469_(host.overworld().m_269111_().mobAttack(mob), amount);
    }

    static Arrow arrow(Entity owner) {
        // Spawned at x 3; the owner decides how the guard treats it: arrows owned by a mob are
        // blocked, those owned by the player pass with DEFAULT.
        Arrow arrow = spawn(new Arrow(host.overworld()), 3);
        arrow.setOwner(owner);
        return arrow;
    }

    static String hud() {
        // Joins every text drawn in one HUD render with '|', so tests can search for status
        // messages as substrings.
        return host.renderHud().texts.stream().map(GuiGraphics.Text::text).collect(Collectors.joining("|"));
    }

    /** The stamina label drawn above the hotbar, e.g. "135/150". */
    static String stamina() {
        // Picks the first 'current/max' label; the optional ' !' suffix shows once stamina is at 0
        // and the guard broke, e.g. '0/150 !'. Returns null when no label is drawn, as when combat
        // is off or a screen is open.
        return host.renderHud().texts.stream().map(GuiGraphics.Text::text)
                .filter(t -> t.matches("\\d+/\\d+( !)?")).findFirst().orElse(null);
    }

    static void dodge() {
        CombatClient.KEY_DODGE.click();
        host.tick();
    }

    static void guard() {
        CombatClient.KEY_PARRY.setDown(true);
        host.tick();
    }

    static int counterStacks() {
        MobEffectInstance counter = player.m_21124_(CombatCounterManager.COUNTER.get());
        // No effect means zero stacks; otherwise the count is the returned value plus one, so a
        // value of 0 reads as one stack.
        return counter == null ? 0 : counter.m_19564_() + 1;
    }

    static boolean paralysed() {
        return player.m_21023_(CombatCounterManager.PARALYSIS.get());
    }

    @Test
    void combatModeTogglesOnAndOff() {
        // Not via fighter: the field set next must be in place before combat starts, and its
        // effect on the maximum is checked.
        player = host.login("Toggle4", 0);
        // With this field at 5 the stamina maximum reads 155 rather than the usual 150.
        player.f_36078_ = 5;
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        assertTrue(CombatGameEvents.isCombatActive(player));
        assertTrue(hud().contains("Combat mode ON"));
        assertTrue(stamina().endsWith("/155"), stamina());
        Mob mob = mob(1);
        // A dodge followed by a hit is what starts bullet time here.
        dodge();
        hit(mob, 4);
        assertTrue(BulletTimeManager.isActive(player.m_20148_()));
        // The guard is left held across the toggle, so the hit after it shows that leaving combat
        // closes both the dodge and the guard windows.
        guard();
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        assertFalse(CombatGameEvents.isCombatActive(player));
        assertFalse(BulletTimeManager.isActive(player.m_20148_()));
        assertTrue(hit(mob, 4), "no dodge or guard window is left open");
        assertTrue(hud().contains("Combat mode OFF"));
        assertNull(stamina());
        // After 50 more ticks the OFF message has faded and nothing at all is drawn.
        host.tick(50);
        assertEquals("", hud());
    }

    @Test
    void dodgeCancelsAMeleeHitAndHeals() {
        fighter("Dodge4");
        Mob mob = mob(1);
        player.m_21153_(10);
        Minecraft.m_91087_().f_91066_.keyLeft.setDown(true);
        host.tick();
        dodge();
        Minecraft.m_91087_().f_91066_.keyLeft.setDown(false);
        // Facing south (+Z) with the left key held, the dash goes to the player's left: east, +X.
        assertEquals(1, Math.signum(Minecraft.m_91087_().f_91074_.m_20184_().f_82479_));
        // A dodge costs 15 of 150.
        assertEquals("135/150", stamina());
        assertFalse(hit(mob, 6));
        // From 10, the dodged 6-damage hit heals 4 instead, and stamina is refilled to full.
        assertEquals(14, player.m_21223_(), 1e-4);
        assertEquals("150/150", stamina());
        assertTrue(hud().contains("Dodged!"));

        set(CombatConfig.DODGE_COST, 1000);
        // With the cost set above the maximum, the dodge after the 20-tick wait is refused, so the
        // 6-damage hit lands and takes 14 to 8.
        host.tick(20);
        dodge();
        assertTrue(hud().contains("Not enough stamina"));
        assertTrue(hit(mob, 6));
        assertEquals(8, player.m_21223_(), 1e-4);
    }

    @Test
    void parryPerfectThenCostlyThenBroken() {
        fighter("Parry4");
        Mob mob = mob(2);
        player.m_21153_(10);
        guard();
        // While guarding, this attribute on the client player is half its default.
        assertEquals(0.5 * Attributes.f_22279_.defaultValue(),
                Minecraft.m_91087_().f_91074_.m_21133_(Attributes.f_22279_), 1e-6);
        // The first hit inside the perfect window spends no stamina, adds one counter stack, heals
        // 10 to 14, pushes the attacker toward +x and cuts its stun below the maximum.
        assertFalse(hit(mob, 5));
        assertTrue(hud().contains("Perfect parry!"));
        assertEquals(1, counterStacks());
        assertEquals(14, player.m_21223_(), 1e-4);
        assertTrue(mob.m_20184_().f_82479_ > 0, "the attacker is pushed away");
        assertTrue(StunManager.currentStun(mob) < StunManager.maxStun(mob), "the attacker's stun is cut");
        // 23 ticks take the held guard past the perfect window, so each later hit is a costly
        // block.
        host.tick(23);
        // The cost doubles per hit: 20, 40, 80, leaving 130, 90 and 10; the tick between hits
        // keeps each a separate settlement.
        for (String left : new String[]{"130/150", "90/150", "10/150"}) {
            assertFalse(hit(mob, 5));
            assertEquals(left, stamina());
            host.tick();
        }
        assertFalse(paralysed());
        // The next cost, 160, exceeds the 10 left, so the guard breaks and paralyses; health and
        // counter stacks are unchanged.
        assertFalse(hit(mob, 5));
        assertTrue(hud().contains("Guard broken! Paralyzed"));
        assertTrue(paralysed());
        assertEquals(14, player.m_21223_(), 1e-4);
        assertEquals(1, counterStacks());
    }

    @Test
    void projectilesPassADodgeAndStopAtTheGuard() {
        fighter("Arrow4");
        Mob skeleton = mob(5);
        // Inside the dodge window a mob-owned arrow skips the player and stays in the world.
        dodge();
        Arrow dodged = arrow(skeleton);
        assertEquals(ImpactResult.SKIP_ENTITY, host.projectileHit(dodged, player, 5));
        assertFalse(dodged.m_213877_());
        host.tick(20);
        // After the dodge window has passed, the held guard stops the next arrow, removes it and
        // takes no damage, leaving health at 20.
        guard();
        Arrow blocked = arrow(skeleton);
        assertEquals(ImpactResult.STOP_AT_CURRENT_NO_DAMAGE, host.projectileHit(blocked, player, 5));
        assertTrue(blocked.m_213877_());
        assertEquals(20, player.m_21223_(), 1e-4);
        // Projectiles the guard leaves to the game: an arrow the player owns, thrown potions,
        // experience bottles, ender pearls and fishing hooks, each given DEFAULT.
        for (Projectile p : List.of(arrow(player), spawn(new ThrownPotion(host.overworld()), 3),
                spawn(new ThrownExperienceBottle(host.overworld()), 3), spawn(new ThrownEnderpearl(host.overworld()), 3),
                spawn(new FishingHook(host.overworld()), 3))) {
            assertEquals(ImpactResult.DEFAULT, host.projectileHit(p, player, 0), p.getClass().getSimpleName());
            host.tick();
        }
        set(CombatConfig.PARRY_PROJECTILE, false);
        // With projectile parry off, the mob's arrow lands for its 5 damage, 20 to 15.
        assertEquals(ImpactResult.DEFAULT, host.projectileHit(arrow(skeleton), player, 5));
        assertEquals(15, player.m_21223_(), 1e-4);
    }

    @Test
    void paralysisLocksThePlayerUntilItsDeadline() {
        fighter("Numb4");
        set(CombatConfig.PARRY_COST, 1000);
        Mob mob = mob(2);
        guard();
        // The first costly hit must cost more than the stamina left, so a cost of 1000 breaks the
        // guard at once and empties the bar.
        host.tick(23);
        hit(mob, 5);
        assertTrue(paralysed());
        assertEquals("0/150 !", stamina());
        Minecraft.m_91087_().f_91066_.keyUp.setDown(true);
        host.tick();
        // Holding keyUp while paralysed leaves this client player value at 0.
        assertEquals(0f, Minecraft.m_91087_().f_91074_.f_20902_);
        // Melee, block clicks, plain item use and the player's own arrow are refused or harmless
        // while paralysed; the mob stays at 20.
        assertFalse(host.attack(player, mob));
        assertEquals(20, mob.m_21223_(), 1e-4);
        assertFalse(host.leftClickBlock(player, InteractionHand.MAIN_HAND));
        assertTrue(host.rightClickBlock(player, InteractionHand.MAIN_HAND).isCanceled());
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(new Item(new Item.Properties())));
        assertFalse(host.rightClickItem(player, InteractionHand.MAIN_HAND));
        // Unlike the plain item, the combat manual can still be used.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(CombatItems.COMBAT_MANUAL.get()));
        assertTrue(host.rightClickItem(player, InteractionHand.MAIN_HAND));
        assertEquals(ImpactResult.DEFAULT, host.projectileHit(arrow(player), mob, 5));
        assertEquals(20, mob.m_21223_(), 1e-4);
        // Released so only the dodge is tried; while paralysed it opens no window.
        CombatClient.KEY_PARRY.setDown(false);
        dodge();
        assertTrue(hit(mob, 2), "no dodge window opens");
        // Counting from the breaking hit, paralysis still holds 57 ticks later and has ended by
        // 62.
        host.tick(55);
        assertTrue(paralysed());
        host.tick(5);
        assertFalse(paralysed());
    }

    @Test
    void counterStacksBoostTheNextHitAndAreUsedUp() {
        fighter("Counter4");
        set(CombatConfig.RANK_DAMAGE_SCALING, false);
        // Rank scaling is turned off above, so the damage below depends only on counter stacks.
        Mob mob = mob(2), target = mob(1);
        guard();
        hit(mob, 5);
        // The tick between the two perfect hits keeps them separate settlements, giving two
        // stacks.
        host.tick();
        hit(mob, 5);
        assertEquals(2, counterStacks());
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(new SwordItem(4, 0, new Item.Properties())));
        // Read after equipping the sword, so the expected damage uses the same attribute the
        // attack does.
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        host.attack(player, target);
        // Two stacks make this hit 1.4 times the attribute value, and the hit uses them all up.
        assertEquals(20 - damage * 1.4f, target.m_21223_(), 1e-4);
        assertEquals(0, counterStacks());
        host.attack(player, target);
        // The next hit, with no stacks, adds exactly 1.0 times more, 2.4 in total.
        assertEquals(20 - damage * 2.4f, target.m_21223_(), 1e-4);

        // Releasing and pressing again makes a fresh guard, so the next hit is perfect and earns
        // one stack.
        CombatClient.KEY_PARRY.setDown(false);
        host.tick();
        guard();
        hit(mob, 5);
        float before = target.m_21223_();
        host.projectileHit(arrow(player), target, 5);
        // One stack turns the player's 5-damage arrow into 6, and the arrow uses the stack up.
        assertEquals(before - 6, target.m_21223_(), 1e-4);
        assertEquals(0, counterStacks());
    }

    @Test
    void combatRestrictsInteractionsAndBlocks() {
        fighter("Rules4");
        var level = host.overworld();
        // Bare-handed, interaction is refused with a villager, another player, a horse, a boat, a
        // minecart, a tamable animal and a plain mob.
        for (Entity e : List.of(new AbstractVillager(level), new Player(level, "Other4"), new AbstractHorse(level),
                new Boat(level), new AbstractMinecart(level), new TamableAnimal(level), new Mob(level))) {
            assertFalse(host.interact(player, InteractionHand.MAIN_HAND, e), e.getClass().getSimpleName());
        }
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(new SwordItem(4, -2, new Item.Properties())));
        // Holding a sword allows the plain mob but not the villager.
        assertTrue(host.interact(player, InteractionHand.MAIN_HAND, new Mob(level)));
        assertFalse(host.interact(player, InteractionHand.MAIN_HAND, new AbstractVillager(level)));

        // Block use is denied, with a message on the HUD, rather than the whole event being
        // cancelled; left-clicks on blocks and bucket filling are refused as well.
        assertEquals(Event.Result.DENY, host.rightClickBlock(player, InteractionHand.MAIN_HAND).getUseBlock());
        assertTrue(hud().contains("You can't use or break blocks in combat"));
        assertFalse(host.leftClickBlock(player, InteractionHand.MAIN_HAND));
        assertFalse(host.fillBucket(player));

        Item blade = new Item(new Item.Properties());
        // An item registered under the slashblade namespace lifts the villager refusal while it is
        // held.
        BuiltInRegistries.f_257033_.register(new ResourceLocation("slashblade", "blade4"), blade);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(blade));
        assertTrue(host.interact(player, InteractionHand.MAIN_HAND, new AbstractVillager(level)));
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        set(CombatConfig.COMBAT_RESTRICTIONS, false);
        // With restrictions off, even an empty hand may interact with the villager.
        assertTrue(host.interact(player, InteractionHand.MAIN_HAND, new AbstractVillager(level)));
    }

    @Test
    void staminaHudShowsBarLabelAndRegenerates() {
        fighter("Hud4");
        dodge();
        GuiGraphics g = host.renderHud();
        assertTrue(g.texts.stream().anyMatch(t -> t.text().equals("135/150")));
        // 135 of 150 on a 79-pixel bar is 79 × 135 / 150 = 71.1, drawn 71 wide.
        assertTrue(g.rects.stream().anyMatch(r -> r.x2() - r.x1() == 71 && r.color() == 0xFF7BE0FF), "bar filled 71 of 79");
        // Stamina stays at 135 through 19 ticks after the dodge, then reads 145 ten ticks later.
        host.tick(19);
        assertEquals("135/150", stamina());
        host.tick(10);
        assertEquals("145/150", stamina());
        // Toggling off and on again shows the ON message once more.
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        assertTrue(hud().contains("Combat mode ON"));
        // Any open screen hides the stamina label.
        Minecraft.m_91087_().m_91152_(new Screen(Component.m_237113_("menu")) {});
        assertNull(stamina(), "hidden while a screen is open");
    }
}
