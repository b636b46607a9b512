/*
 * Checks the first-login welcome and the Combat Manual item, using one host booted with
 * CombatModeMod. The first test logs one player in three times. The first login must give one
 * manual, a receipt line and the four-line intro, and set persistent flags that later logins and
 * respawns keep. Clearing only the intro flag brings the intro back but gives no second book. The
 * second test expects a right-click on the manual to open a book screen even under paralysis, and
 * a fire element item in the same slot to be refused.
 */
package cn.ixvemex.combatmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class WelcomeAndManualTest {
    /**
     * Booted once for the class and shared by both tests.
     */
    private static final GameHost host = GameHost.boot(CombatModeMod.class);
    /**
     * The expected intro lines, in order. The first login reads them from index 1, after the
     * receipt line; the third login reads them from index 0, where they come alone.
     */
    private static final List<String> INTRO = List.of(
            "Combat Mode is installed!",
            "Press F to enter combat, Left Alt to dodge, hold R to guard and parry.",
            "Dodge an attack to stop time. Parry in the first second to hit back harder.",
            "Learn more: [Open Manual] or [Help].");

    @Test
    void firstLoginGivesTheManualAndTheIntroOnceEachAcrossLogins() {
        ServerPlayer p = host.login("Welcome3", 0);
        host.logout(p);
        assertEquals(1, CommandsTest.count(p, CombatItems.COMBAT_MANUAL.get()));
        assertEquals("You received a Combat Manual. Right-click it to read.", p.shown.get(0).text().getString());
        assertEquals(INTRO, CommandsTest.linesFrom(p, 1));
        // The book flag is read back from the player's persistent data after the first login.
        assertTrue(p.getPersistentData().m_128471_("CombatModeManualGiven"));

        host.logout(host.respawn(host.login("Welcome3", 0)));  // the flags live on in the respawned player
        ServerPlayer again = host.login("Welcome3", 0);
        // Both flags are set by now, so this login shows nothing and gives no manual.
        assertTrue(again.shown.isEmpty());
        assertEquals(0, CommandsTest.count(again, CombatItems.COMBAT_MANUAL.get()));
        // The intro flag is kept apart from the book flag: clearing it brings back the intro, not a book.
        again.getPersistentData().m_128473_("CombatModeIntroSeen");
        host.logout(again);
        ServerPlayer third = host.login("Welcome3", 0);
        host.logout(third);
        // No receipt line precedes the intro this time, so it starts at index 0.
        assertEquals(INTRO, CommandsTest.linesFrom(third, 0));
        assertEquals(0, CommandsTest.count(third, CombatItems.COMBAT_MANUAL.get()));
    }

    @Test
    void rightClickingTheManualOpensTheBookEvenWhileParalysedUnlikeOtherItems() {
        ServerPlayer p = host.login("Reader3", 0);
        try {
            assertTrue(CombatManualItem.isManual(p.m_21120_(InteractionHand.MAIN_HAND)));
            // Paralysis for 200 ticks (ten seconds at 20 ticks a second), amplifier 0.
            p.m_7292_(new MobEffectInstance(CombatCounterManager.PARALYSIS.get(), 200, 0));
            // Closes any open screen, so the check below can only see a screen opened by this
            // click.
            Minecraft.m_91087_().m_91152_(null);
            assertTrue(host.rightClickItem(p, InteractionHand.MAIN_HAND));
            BookViewScreen book = assertInstanceOf(BookViewScreen.class, Minecraft.m_91087_().f_91080_);
            // Book content: m_5732_ must give 21, and entry 0 must begin with the title line.
            assertEquals(21, book.bookAccess.m_5732_());
            assertTrue(book.bookAccess.m_7303_(0).getString().startsWith("Combat Manual\n"));

            // Swaps in a fire element item at slot 0; with paralysis still on, the next main-hand
            // click must return false.
            p.m_150109_().m_6836_(0, new ItemStack(CombatItems.item(Element.FIRE)));
            assertFalse(host.rightClickItem(p, InteractionHand.MAIN_HAND));
        } finally {
            // Runs even when an assertion fails, so the player does not stay logged in to the
            // shared host.
            host.logout(p);
        }
    }
}
