/*
 * Tests combat mode's client-side input rules on a game host booted per test instance: which
 * screens close or swallow keys and clicks in combat, how paralysis stops the local player's
 * movement, use and sprint, and a one-time move of key bindings off old defaults. Each test logs
 * in a freshly named player and ticks once; two @AfterEach methods release the up key, log out,
 * reset the moved keys and reload the default config file. The migration tests rebind keys, write
 * a small config with a chosen version, clear a private flag so the next client tick runs the
 * check again, and read back both the bindings and the saved version.
 */
package cn.ixvemex.combatmode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.combatmode.client.CombatClient;
import com.mojang.blaze3d.platform.InputConstants;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameHost;

class ClientControlsTest {
    /**
     * The key code the rack screen refuses in combat, shown by the message on the first screen
     * check.
     */
    private static final int DROP = 81;
    private final GameHost host = GameHost.boot(CombatModeMod.class);
    private final Minecraft mc = Minecraft.m_91087_();
    private ServerPlayer player;
    private LocalPlayer local;

    @BeforeEach
    void login() {
        // The nanoTime suffix gives each test a different player name.
        player = host.login("Controls" + System.nanoTime() % 100000, 2);
        local = mc.f_91074_;
        host.tick();
    }

    @AfterEach
    void logout() {
        // The paralysis test holds the up key; releasing it keeps the next test from starting with
        // movement input.
        mc.f_91066_.keyUp.setDown(false);
        host.logout(player);
    }

    private void enterCombat() {
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        assertTrue(CombatClient.isCombatActive());
    }

    private boolean hudShows(String text) {
        return host.renderHud().texts.stream().anyMatch(t -> t.text().equals(text));
    }

    @Test
    void inCombatHitsCloseContainersAndBooksAndDropsAndOutsideClicksAreSwallowed() {
        enterCombat();
        CombatClient.KEY_RACK.click();
        host.tick();
        // The rack key opens a container screen; the drop key is refused inside it while code 69
        // still passes.
        AbstractContainerScreen<?> rack = assertInstanceOf(AbstractContainerScreen.class, mc.f_91080_);
        assertFalse(host.keyInScreen(DROP, 0), "drop key swallowed inside the screen");
        assertTrue(host.keyInScreen(69, 0));
        rack.m_6262_().setCarried(new ItemStack(new Item(new Item.Properties())));
        // Holding an item on the cursor, a click left of the screen's edge is swallowed; a click
        // inside still goes through.
        assertFalse(host.clickInScreen(rack.getGuiLeft() - 5, rack.getGuiTop()), "click outside with a cursor item");
        assertTrue(host.clickInScreen(rack.getGuiLeft() + 5, rack.getGuiTop() + 5));

        player.m_6469_(player.m_9236_().m_269111_().m_269251_(), 2F);
        assertNull(mc.f_91080_, "the server's hurt notice closes it");
        assertTrue(hudShows("You were hit: screen closed"));

        host.command(player, "combatmode manual");
        assertInstanceOf(BookViewScreen.class, mc.f_91080_);
        // Health is lowered directly, not through damage, and the book still closes on the next
        // tick, so the client reacts to lost health as well as to the server's hurt notice.
        player.m_21153_(player.m_21223_() - 2F);
        host.tick();
        assertNull(mc.f_91080_, "losing health closes the book");

        // The drop key pressed with no screen open is consumed and the player gets a HUD message
        // instead.
        mc.f_91066_.f_92094_.click();
        host.tick();
        assertFalse(mc.f_91066_.f_92094_.m_90859_());
        assertTrue(hudShows("You can't drop items in combat"));
    }

    @Test
    void otherScreensStayOpenAndOutsideCombatNothingIsSwallowedOrClosed() {
        enterCombat();
        // A screen that is neither a container nor a book is not closed by the hurt notice.
        mc.m_91152_(new Screen(Component.m_237113_("chat")) {});
        player.m_6469_(player.m_9236_().m_269111_().m_269251_(), 2F);
        assertNotNull(mc.f_91080_, "a screen that is neither a container nor a book stays open");
        mc.m_91152_(null);
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        assertFalse(CombatClient.isCombatActive());

        CombatClient.KEY_RACK.click();
        host.tick();
        AbstractContainerScreen<?> rack = assertInstanceOf(AbstractContainerScreen.class, mc.f_91080_);
        // Outside combat the drop key, the outside click with a carried item and a hit all behave
        // normally.
        assertTrue(host.keyInScreen(DROP, 0));
        rack.m_6262_().setCarried(new ItemStack(new Item(new Item.Properties())));
        assertTrue(host.clickInScreen(0, 0));
        player.m_6469_(player.m_9236_().m_269111_().m_269251_(), 2F);
        host.tick();
        assertNotNull(mc.f_91080_);
    }

    @Test
    void whileParalysedMovementIsZeroedItemUseStoppedAndSprintCleared() {
        enterCombat();
        player.m_7292_(new MobEffectInstance(CombatCounterManager.PARALYSIS.get(), 40, 0));
        mc.f_91066_.keyUp.setDown(true);
        // The bow is started with 72000 ticks of use; the paralysis tick must end that use.
        local.startUsing(new ItemStack(new BowItem(new Item.Properties())), 72000);
        local.m_6858_(true);
        host.tick();
        // With up held, forward input is 0 under paralysis and comes back as 1 once the effect is
        // removed.
        assertEquals(0F, local.f_20902_);
        assertFalse(local.m_6117_());
        assertFalse(local.isSprinting());
        player.m_21195_(CombatCounterManager.PARALYSIS.get());
        host.tick();
        assertEquals(1F, local.f_20902_);
    }

    /** The first client tick of a new game start. */
    private static void freshGameStart() throws ReflectiveOperationException {
        // Clearing this private static flag makes the next client tick repeat the first-tick key
        // check.
        var checked = CombatClient.class.getDeclaredField("keyDefaultsChecked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
    }

    /**
     * The order of this array fixes the order of codes given to migrate and of the array it
     * returns.
     */
    private static final KeyMapping[] MOVED = {CombatClient.KEY_DODGE, CombatClient.KEY_PARRY, CombatClient.KEY_VIEW,
            CombatClient.KEY_PERSPECTIVE};

    /** Binds dodge, parry, view, perspective, starts a game with that config version, returns the codes after. */
    private int[] migrate(Path file, int version, int... codes) throws Exception {
        for (int i = 0; i < MOVED.length; i++) MOVED[i].m_90848_(InputConstants.Type.KEYSYM.m_84895_(codes[i]));
        // Only the key_defaults_version value under [internal] is written, so every other setting
        // loads at its default.
        Files.writeString(file, "[internal]\nkey_defaults_version = " + version + "\n");
        CombatConfig.SPEC.load(file);
        freshGameStart();
        host.tick();
        // Loading the file again shows what the tick saved: whatever version it began with, the
        // file must now hold 2.
        CombatConfig.SPEC.load(file);
        assertEquals(2, CombatConfig.KEY_DEFAULTS_VERSION_VALUE.get(), "version 2 saved");
        int[] now = new int[MOVED.length];
        for (int i = 0; i < MOVED.length; i++) now[i] = MOVED[i].getKey().m_84873_();
        return now;
    }

    private boolean toldKeysMoved() {
        // Looks for the notice in what the local player was shown, by prefix only.
        return local.shown.stream().anyMatch(s -> s.text().getString().startsWith("Combat Mode: keys still on old"));
    }

    @AfterEach
    void restoreKeysAndConfig() {
        for (KeyMapping key : MOVED) key.resetKey();
        // Reloads the normal config file so the temp file written by migrate stops being the
        // loaded config.
        CombatConfig.SPEC.load(Path.of("config", "combatmode-common.toml"));
    }

    @Test
    void firstTickMovesKeysStillOnOldDefaultsSavesAndTellsThePlayer(@TempDir Path dir) throws Exception {
        int saves = mc.f_91066_.saveCount;
        // Starting from 81, 69, 82, 86 at version 1, every key moves and the options are saved
        // once.
        assertArrayEquals(new int[] {342, 82, 86, 71}, migrate(dir.resolve("c.toml"), 1, 81, 69, 82, 86));
        assertEquals(saves + 1, mc.f_91066_.saveCount);
        assertTrue(toldKeysMoved());
    }

    @Test
    void migrationLeavesCustomBindingsAloneAndRunsOnlyBelowVersionTwo(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("c.toml");
        int saves = mc.f_91066_.saveCount;
        // Parry bound to 90 is custom and stays; dodge, view and perspective still sit on old
        // codes and move, as in the first test.
        assertArrayEquals(new int[] {342, 90, 86, 71}, migrate(file, 1, 81, 90, 82, 86), "custom parry key kept");
        // Now 90 and 91 are custom and 86 and 71 already match the new defaults, so nothing moves
        // and no save follows; the save count grows by one over both calls.
        assertArrayEquals(new int[] {90, 91, 86, 71}, migrate(file, 1, 90, 91, 86, 71));
        assertEquals(saves + 1, mc.f_91066_.saveCount, "options saved only when a key moved");
        // At version 2 the old codes stay where they are.
        assertArrayEquals(new int[] {81, 69, 82, 86}, migrate(file, 2, 81, 69, 82, 86), "version 2: nothing moves");
    }
}
