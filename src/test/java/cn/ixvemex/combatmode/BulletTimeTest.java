/*
 * Drives bullet time through one game host booted once for the whole class, so client state such
 * as stamina and the combat toggle carries from test to test. Each test logs in its own player,
 * builds mobs and arrows with at, moves time with host.tick and reads results from entity
 * positions, health and the rendered HUD text. Spawned entities and the player are removed in
 * finally blocks so later tests start with an empty area around them. The tests cover a rewarded
 * dodge, the freeze box, trigger limits per dimension, and endings by leaving combat, death and
 * logout.
 */
package cn.ixvemex.combatmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.combatmode.client.CombatClient;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class BulletTimeTest {
    private static final GameHost host = GameHost.boot(CombatModeMod.class);

    /**
     * Joins every HUD text into one list string; it serves both for contains checks and as the
     * failure message, so a failed check prints the whole HUD.
     */
    private static String hud() {
        return host.renderHud().texts.stream().map(GuiGraphics.Text::text).toList().toString();
    }

    /**
     * Spawns with false; the box test passes true instead for the mob it calls loaded, which stays
     * frozen while one spawned with false during the session moves.
     */
    private static <T extends Entity> T at(T e, double x, double y, double z) {
        e.m_6034_(x, y, z);
        return host.spawn(e, false);
    }

    /**
     * Gives the entity 0.5 along x and runs one tick; a frozen entity keeps its position, so this
     * returns false for it.
     */
    private static boolean moves(Entity e) {
        Vec3 before = e.m_20182_();
        e.m_20334_(0.5, 0, 0);
        host.tick();
        return !before.equals(e.m_20182_());
    }

    @Test
    void rewardedDodgeStopsTimeHoldsDamageAndSettlesAtTheEnd() {
        ServerPlayer player = host.login("Bullet1", 2);
        ServerLevel level = host.overworld();
        Mob mob = at(new Mob(level), 5, 64, 5), far = at(new Mob(level), 40, 64, 5);
        Arrow loose = at(new Arrow(level), 10, 66, 10), own = at(new Arrow(level), 12, 66, 10);
        own.setOwner(player);
        try {
            player.m_6034_(3, 64, 5);
            // With this base value the stored hit is 7.0: the mob later drops from 20 to 13.
            player.m_21051_(Attributes.f_22281_).setBaseValue(10);
            CombatClient.KEY_TOGGLE.click();
            host.tick(40); // the client's stamina, spent by an earlier test, comes back for a dodge
            CombatClient.KEY_DODGE.click();
            host.tick();
            // The 4-point hit right after the dodge is absorbed (health stays 20) and opens a 3 s
            // session, which is 60 ticks.
            player.m_6469_(level.m_269111_().mobAttack(mob), 4F);
            assertEquals(20F, player.m_21223_(), hud());
            assertTrue(hud().contains("BULLET TIME, 3.0 s left"), hud());
            host.renderFrame();  // the black-and-white filter runs, then drawing goes back to the main target
            assertSame(Minecraft.m_91087_().m_91385_(), RenderTarget.boundForWrite);

            // Same push for all four: the mob in the box stays at (5, 64, 5); far, 35 blocks away,
            // moves to 40.5; the loose arrow is held with its flag set; the arrow owned by the
            // player moves to 12.5.
            for (Entity e : List.of(mob, far, loose, own)) e.m_20334_(0.5, 0.1, 0);
            host.tick();
            assertEquals(new Vec3(5, 64, 5), mob.m_20182_());
            assertEquals(new Vec3(40.5, 64.1, 5), far.m_20182_());
            assertEquals(new Vec3(10, 66, 10), loose.m_20182_());
            assertTrue(loose.m_20068_());
            assertEquals(new Vec3(12.5, 66.1, 10), own.m_20182_());

            // The hit is stored, not dealt, so the mob keeps 20 health until the session ends.
            host.attack(player, mob);
            assertEquals(20F, mob.m_21223_());
            assertTrue(hud().contains("Stored: 7.0 damage"), hud());

            // After the 60 ticks the stored 7.0 lands (20 - 7 = 13) and the held arrow gets back
            // its saved velocity of (0.5, 0.1, 0).
            host.tick(60);
            assertFalse(BulletTimeManager.isActive(player.m_20148_()));
            assertEquals(13F, mob.m_21223_());
            assertEquals(new Vec3(0.5, 0.1, 0), loose.m_20184_());
            assertFalse(loose.m_20068_());
            assertTrue(hud().contains("7.0 damage dealt to 1 targets"), hud());
            // The cooldown runs 300 ticks from the end, as the third test shows; 40 ticks later
            // 260 remain, which the HUD shows as 13 s.
            host.tick(40);
            assertTrue(hud().contains("Bullet time ready in 13 s"), hud());
        } finally {
            for (Entity e : List.of(mob, far, loose, own)) e.m_146870_();
            host.logout(player);
        }
    }

    @Test
    void theBoxIsCentredOnTheChunkMiddleAndSparesMobsBornDuringTheSession() {
        ServerPlayer player = host.login("Bullet2", 2);
        ServerLevel level = host.overworld();
        // Each inside mob sits on a face or corner of the box; each outside mob is 0.1 past one
        // face, so the bounds count as inside.
        player.m_6034_(-3, 64, 20); // chunk (-1, 1): centre x -8, z 24, y 65; box x -32..16, y 41..89, z 0..48
        List<Mob> in = List.of(at(new Mob(level), -32, 64, 24), at(new Mob(level), 16, 89, 48),
                at(new Mob(level), -8, 41, 0), at(new Mob(level), 0, 64, 24));
        List<Mob> out = List.of(at(new Mob(level), 16.1, 64, 24), at(new Mob(level), -8, 89.1, 24),
                at(new Mob(level), -8, 64, -0.1), at(new Mob(level), -32.1, 40.9, 24));
        try {
            // Triggered directly, without a dodge, so the box is taken around the player's chunk
            // at this moment.
            assertTrue(BulletTimeManager.tryTrigger(player));
            for (Mob mob : in) assertFalse(moves(mob), mob.m_20182_().toString());
            for (Mob mob : out) assertTrue(moves(mob), mob.m_20182_().toString());
            // Both stand at the same point inside the box; only the one spawned with true is
            // frozen.
            Mob born = at(new Mob(level), 0, 64, 24), loaded = new Mob(level);
            loaded.m_6034_(0, 64, 24);
            host.spawn(loaded, true);
            assertTrue(moves(born));
            assertFalse(moves(loaded));
            born.m_146870_();
            loaded.m_146870_();
        } finally {
            in.forEach(Entity::m_146870_);
            out.forEach(Entity::m_146870_);
            host.logout(player);
        }
    }

    @Test
    void aSecondTriggerWaitsForTheSessionAndCooldownInThatDimensionOnly() {
        ServerPlayer player = host.login("Bullet3", 2);
        ResourceKey<Level> netherKey = ResourceKey.m_135785_(
                ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension")),
                new ResourceLocation("minecraft", "the_nether"));
        ServerLevel nether = host.server.m_129880_(netherKey);
        // Some hosts have no nether level, so one is built for the key.
        if (nether == null) nether = new ServerLevel(host.server, netherKey);
        try {
            // Timeline: trigger at tick 0, a second trigger is refused while the session runs, it
            // ends at 60, and after 299 more ticks it is still refused; the 300th tick frees it.
            assertTrue(BulletTimeManager.tryTrigger(player));
            assertFalse(BulletTimeManager.tryTrigger(player));
            host.tick(60);
            assertFalse(BulletTimeManager.isActive(player.m_20148_()));
            host.tick(299);
            assertFalse(BulletTimeManager.tryTrigger(player));
            host.tick();
            assertTrue(BulletTimeManager.tryTrigger(player));
            // Cancelling also starts the cooldown in the overworld, while the nether, with no
            // cooldown of its own, accepts a trigger at once.
            BulletTimeManager.cancel(player);
            assertFalse(BulletTimeManager.tryTrigger(player));
            player.setLevel(nether);
            Arrow arrow = at(new Arrow(nether), player.m_20185_(), player.m_20186_(), player.m_20189_());
            assertTrue(BulletTimeManager.tryTrigger(player));
            host.tick();
            assertTrue(arrow.m_20068_());
            player.setLevel(host.overworld());  // the owner leaves; ending early frees the nether session's pins
            BulletTimeManager.cancel(player);
            // The pin on the nether arrow is released even though the owner now stands in the
            // overworld.
            assertFalse(arrow.m_20068_());
            arrow.m_146870_();
        } finally {
            player.setLevel(host.overworld());
            host.logout(player);
        }
    }

    @Test
    void leavingCombatEndsEarlyAndHeldDamageKillsAsDoLogoutAndDeath() {
        ServerPlayer player = host.login("Bullet4", 2);
        Mob mob = at(new Mob(host.overworld()), 2, 0, 2);
        // Saved so the finally block can restore the shared config value for the other tests.
        int cooldown = CombatConfig.BULLET_TIME_COOLDOWN_TICKS.get();
        CombatConfig.BULLET_TIME_COOLDOWN_TICKS.set(0); // then the next trigger waits only for the 60 planned ticks
        try {
            CombatClient.KEY_TOGGLE.click();
            host.tick();
            assertTrue(BulletTimeManager.tryTrigger(player));
            // Two hits at 15 store 21.0 in total; the mob's 20 health is untouched until the
            // session ends.
            player.m_21051_(Attributes.f_22281_).setBaseValue(15);
            host.attack(player, mob);
            host.attack(player, mob);
            assertEquals(20F, mob.m_21223_());
            // Leaving combat ends the session early and settles the held damage, which kills the
            // mob outright.
            CombatClient.KEY_TOGGLE.click();
            host.tick();
            assertFalse(BulletTimeManager.isActive(player.m_20148_()));
            assertEquals(0F, mob.m_21223_());
            assertTrue(mob.isDead());
            assertTrue(hud().contains("21.0 damage dealt to 1 targets"), hud());

            host.tick(60);
            assertTrue(BulletTimeManager.tryTrigger(player));
            // The call with a damage source ends the session at once; after 60 ticks a trigger
            // works again.
            player.m_6667_(host.overworld().m_269111_().m_269425_());
            assertFalse(BulletTimeManager.isActive(player.m_20148_()));
            host.tick(60);
            assertTrue(BulletTimeManager.tryTrigger(player));
        } finally {
            CombatConfig.BULLET_TIME_COOLDOWN_TICKS.set(cooldown);
            mob.m_146870_();
            host.logout(player);
        }
        // Checked after logout has run in finally: logging out leaves no active session.
        assertFalse(BulletTimeManager.isActive(player.m_20148_()));
    }
}
