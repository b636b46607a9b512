package example;

import cn.ixvemex.combatmode.CombatModeMod;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import standin.GameHost;

/**
 * Plays the mod like a single-player game on the console: a player named Dev (operator) types lines;
 * a line starting with '/' is a command. After each line the game runs 20 ticks and everything new the
 * player was shown (chat, action bar, command failures, opened screens) is printed.
 */
public final class ConsoleGame {
    /**
     * Index into player.shown of the first message not yet printed; it persists across reports so
     * each message prints exactly once.
     */
    private static int seen;
    /**
     * A screen prints only when it differs from the one seen at the previous report, so a screen
     * left open is not repeated.
     */
    private static Screen lastScreen;

    public static void main(String[] args) throws Exception {
        GameHost host = GameHost.boot(CombatModeMod.class);
        ServerPlayer dev = host.login("Dev", 2);
        // Prints whatever the login itself showed, before any input is read.
        report(dev, new ArrayList<>());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            List<String> failures = new ArrayList<>();
            if (line.startsWith("/")) {
                CommandSourceStack source = host.source(dev);
                host.command(source, line);
                source.failures.forEach(f -> failures.add(f.getString()));
            } else {
                dev.m_213846_(Component.m_237113_("<Dev> " + line)); // a chat message comes back to its sender
            }
            // 20 ticks are one second of game time, long enough for delayed messages from the line
            // to arrive.
            host.tick(20);
            report(dev, failures);
        }
        host.logout(dev);
    }

    /** Prints what is new since the last report; failure lines are marked as such. */
    private static void report(ServerPlayer player, List<String> failures) {
        for (; seen < player.shown.size(); seen++) {
            var shown = player.shown.get(seen);
            String text = shown.text().getString();
            // Removing the match keeps a failure that also reached the player's messages from
            // printing twice.
            if (failures.remove(text)) System.out.println("[command failed] " + text);
            else System.out.println(shown.actionBar() ? "[action bar] " + text : text);
        }
        // Failures still left here never appeared among the shown messages, so they print on their
        // own.
        failures.forEach(f -> System.out.println("[command failed] " + f));
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null && screen != lastScreen) {
            if (screen instanceof BookViewScreen book) {
                System.out.println("[screen] book with " + book.bookAccess.m_5732_() + " pages; page 1:");
                System.out.println(book.bookAccess.m_7303_(0).getString());
            } else {
                System.out.println("[screen] " + screen.title().getString());
            }
        }
        lastScreen = screen;
    }
}
