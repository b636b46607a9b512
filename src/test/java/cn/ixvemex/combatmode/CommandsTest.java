/*
 * Runs the mod's chat commands through the host and checks each return value, the chat and
 * action-bar lines players are shown, items added to inventories and what the client displays (an
 * opened book, the bullet-time HUD). Every test logs its players out in a finally block, because
 * the host is shared by the whole class. The status and migration tests write and load a temporary
 * config file. freshStart clears the private once-per-run migration flag by reflection, so each
 * load acts like a newly started game. Afterwards the normal config file is loaded again so later
 * tests see it.
 */
package cn.ixvemex.combatmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.combatmode.client.BulletTimeClient;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameHost;

class CommandsTest {
    private static final GameHost host = GameHost.boot(CombatModeMod.class);

    /**
     * Adds up stack counts of item over inventory slots 0 to 35, so several stacks of it are
     * summed.
     */
    static int count(Player player, Item item) {
        int n = 0;
        for (int i = 0; i < 36; i++) {
            if (player.m_150109_().m_8020_(i).m_41720_() == item) n += player.m_150109_().m_8020_(i).getCount();
        }
        return n;
    }

    /**
     * Texts shown to player from index from onward; callers record the size of player.shown before
     * running the command.
     */
    static List<String> linesFrom(Player player, int from) {
        return player.shown.subList(from, player.shown.size()).stream().map(s -> s.text().getString()).toList();
    }

    /**
     * Fails unless the client's current screen is a book view, and returns it.
     */
    static BookViewScreen openBook() {
        return assertInstanceOf(BookViewScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void helpListsTheTwentyOneSectionsBetweenAGoldHeaderAndAClickableFooter() {
        ServerPlayer p = host.login("Help3", 0);
        try {
            int from = p.shown.size();
            // The command returns 21, the section count, and prints 23 lines: a header, 21
            // numbered sections and a footer.
            assertEquals(21, host.command(p, "/combatmode help"));
            List<Player.Shown> shown = p.shown.subList(from, p.shown.size());
            assertEquals(23, shown.size());
            assertEquals(ChatFormatting.GOLD, shown.get(0).text().getStyle().color());
            for (int i = 1; i <= 21; i++) {
                String text = shown.get(i).text().getString();
                // Each section starts with its number between dashes and shows resolved text, not
                // the raw translation key.
                assertTrue(text.startsWith("— " + i + " — ") && !text.contains("book.combatmode"), text);
            }
            // Only footer parts with a click event are kept; they run the manual and status
            // commands in that order.
            List<String> clicks = shown.get(22).text().getSiblings().stream().map(c -> c.getStyle().clickEvent())
                    .filter(Objects::nonNull).map(c -> c.value()).toList();
            assertEquals(List.of("/combatmode manual", "/combatmode status"), clicks);
        } finally {
            host.logout(p);
        }
    }

    @Test
    void manualAndShuomingGiveTheBookAndOpenItOnTheCallersClient() {
        ServerPlayer p = host.login("Manual3", 0);
        Item manual = CombatItems.COMBAT_MANUAL.get();
        try {
            // Both spellings must behave the same; the screen is closed first so openBook proves
            // that this command opened the book.
            for (String line : List.of("/combatmode manual", "/shuoming")) {
                int books = count(p, manual);
                Minecraft.m_91087_().m_91152_(null);
                assertEquals(1, host.command(p, line));
                assertEquals(books + 1, count(p, manual));
                Player.Shown given = p.shown.get(p.shown.size() - 1);
                assertTrue(given.actionBar());
                assertEquals("You received the Combat Manual.", given.text().getString());
                assertEquals(21, openBook().bookAccess.m_5732_());
            }
        } finally {
            host.logout(p);
        }
    }

    @Test
    void anOperatorGivesTheManualToAnotherPlayerAndIsToldSo() {
        ServerPlayer op = host.login("Op3", 2);
        ServerPlayer target = host.login("Target3", 0);
        try {
            int books = count(target, CombatItems.COMBAT_MANUAL.get());
            int from = op.shown.size();
            assertEquals(1, host.command(op, "/combatmode manual Target3"));
            assertEquals(books + 1, count(target, CombatItems.COMBAT_MANUAL.get()));
            assertEquals(21, openBook().bookAccess.m_5732_());
            // The operator sees only the confirmation line.
            assertEquals(List.of("Gave the Combat Manual to Target3."), linesFrom(op, from));
        } finally {
            host.logout(target);
            host.logout(op);
        }
    }

    @Test
    void bottleAllGivesSevenOneElementGivesOneAndNoArgumentShowsTheUsage() {
        ServerPlayer p = host.login("Bottle3", 0);
        try {
            int from = p.shown.size();
            // all gives one bottle per Element value and returns 7.
            assertEquals(7, host.command(p, "/combatmode bottle all"));
            for (Element e : Element.values()) assertEquals(1, count(p, CombatItems.item(e)), e.name());
            assertEquals(1, host.command(p, "/combatmode bottle THUNDER"));
            assertEquals(2, count(p, CombatItems.item(Element.THUNDER)));
            CommandSourceStack src = host.source(p);
            // Without an argument the command returns 0 and fails with the usage text, which also
            // appears among the player's lines.
            assertEquals(0, host.command(src, "/combatmode bottle"));
            assertEquals(List.of("Gave 7 elemental bottle(s).", "Gave 1 elemental bottle(s).",
                    src.failures.get(0).getString()), linesFrom(p, from));
            assertTrue(src.failures.get(0).getString().startsWith("Usage: /combatmode bottle all"));
        } finally {
            host.logout(p);
        }
    }

    @Test
    void demoPlaysBulletTimeOnTheCallersClientOnlyForTheGivenSeconds() {
        ServerPlayer p = host.login("Demo3", 2);
        try {
            // Bullet time runs on the client only; the server-side manager stays inactive.
            assertEquals(1, host.command(p, "/combatmode demo 3"));
            assertTrue(BulletTimeClient.isActive());
            assertFalse(BulletTimeManager.isActive(p.m_20148_()));
            Player.Shown hint = p.shown.get(p.shown.size() - 1);
            assertTrue(hint.actionBar() && hint.text().getString().startsWith("Bullet time preview"));
            assertTrue(hudTexts().contains("3.0 s left"), hudTexts().toString());
            // 3 seconds at 20 ticks is 60: still active after 59 ticks, off after the 60th.
            host.tick(59);
            assertTrue(BulletTimeClient.isActive());
            host.tick();
            assertFalse(BulletTimeClient.isActive());
        } finally {
            host.logout(p);
        }
    }

    private static List<String> hudTexts() {
        Minecraft.m_91087_().m_91152_(null); // the HUD is drawn only while no screen is open
        return host.renderHud().texts.stream().map(t -> t.text()).toList();
    }

    @Test
    void statusShowsTheConfigFileAndMovesALegacyPerfectWindowTo20(@TempDir Path dir) throws Exception {
        ServerPlayer p = host.login("Status3", 0);
        Path file = dir.resolve("combatmode-common.toml");
        try {
            // A legacy perfect_window_ticks of 30 is moved to 20, while max_stamina 200 is kept.
            freshStart(file, "[stamina]\nmax_stamina = 200\n[defense]\nperfect_window_ticks = 30\n");
            int from = p.shown.size();
            assertEquals(1, host.command(p, "/combatmode status"));
            List<String> lines = linesFrom(p, from);
            // status prints 12 lines, the window on the second and max stamina on the third.
            assertEquals(12, lines.size());
            assertEquals("Perfect parry window (ticks): 20", lines.get(1));
            assertEquals("Base max stamina: 200", lines.get(2));
            // Loading the file again still gives 20, so the migrated value was written into the
            // file itself.
            CombatConfig.SPEC.load(file);
            assertEquals(20, CombatConfig.PERFECT_WINDOW_TICKS.get());
        } finally {
            CombatConfig.SPEC.load(Path.of("config", "combatmode-common.toml"));
            host.logout(p);
        }
    }

    @Test
    void onlyTheTwoLegacyWindowsMigrateAndOnlyOncePerRun(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("combatmode-common.toml");
        try {
            // 100 migrates to 20, but 40 is kept as written.
            freshStart(file, "[defense]\nperfect_window_ticks = 100\n");
            assertEquals(20, CombatConfig.perfectWindowTicks());
            freshStart(file, "[defense]\nperfect_window_ticks = 40\n");
            assertEquals(40, CombatConfig.perfectWindowTicks());
            // Once migration has run, a legacy value set later in the same run is left alone.
            CombatConfig.PERFECT_WINDOW_TICKS.set(30);
            assertEquals(30, CombatConfig.perfectWindowTicks());
        } finally {
            // Loads the game's own config again so later tests do not stay on the temporary file.
            CombatConfig.SPEC.load(Path.of("config", "combatmode-common.toml"));
        }
    }

    /** Writes the config file and loads it as a newly started game would (migration not yet tried). */
    private static void freshStart(Path file, String toml) throws Exception {
        Files.writeString(file, toml);
        CombatConfig.SPEC.load(file);
        // The flag is private and static, so it is reset by reflection with a null target.
        Field migrated = CombatConfig.class.getDeclaredField("perfectWindowMigrated");
        migrated.setAccessible(true);
        migrated.setBoolean(null, false);
    }

    @Test
    void commandsRefuseMissingPermissionBadSecondsAndMissingPlayers() {
        ServerPlayer guest = host.login("Guest3", 0);
        ServerPlayer op = host.login("Rules3", 2);
        try {
            CommandSourceStack src = host.source(guest);
            // Level 0 may not run demo or give the manual to another player.
            assertEquals(0, host.command(src, "/combatmode demo"));
            assertEquals(0, host.command(src, "/combatmode manual Rules3"));
            src = host.source(op);
            // Seconds must be 1 to 10, and a missing player name fails; the failure texts are
            // checked below.
            assertEquals(0, host.command(src, "/combatmode demo 0"));
            assertEquals(0, host.command(src, "/combatmode demo 11"));
            assertEquals(0, host.command(src, "/combatmode manual Nobody"));
            assertFalse(BulletTimeClient.isActive());
            assertEquals(List.of("Integer must not be less than 1, found 0", "Integer must not be more than 10, found 11",
                    "No player was found"), src.failures.stream().map(Component::getString).toList());
            // demo without seconds plays for 2.0 s.
            assertEquals(1, host.command(op, "/combatmode demo"));
            assertTrue(hudTexts().contains("2.0 s left"), hudTexts().toString());

            // A source built with no player entity, at level 4.
            CommandSourceStack console = new CommandSourceStack(host.server, null, 4);
            // manual and demo fail with the need_player message; bottle all fails too, making
            // three failures in all.
            assertEquals(0, host.command(console, "/combatmode manual"));
            assertEquals(0, host.command(console, "/combatmode demo"));
            assertEquals(0, host.command(console, "/combatmode bottle all"));
            String needPlayer = Component.m_237115_("combatmode.command.need_player").getString();
            assertEquals(List.of(needPlayer, needPlayer), console.failures.subList(0, 2).stream()
                    .map(Component::getString).toList());
            assertEquals(3, console.failures.size());
        } finally {
            host.logout(guest);
            host.logout(op);
        }
    }
}
