/*
 * Runs the client side of combat mode from one start-phase client tick handler, which reads key
 * presses, predicts dashes, guards and paralysis locally, and tells the server through
 * CombatNetwork packets. Server results come back through onDefenseSuccess and closeScreenOnHurt,
 * which adjust the same static state the tick loop uses: stamina, the guard start tick, dash
 * counters and the paralysis countdown. The HUD handler only reads that state to draw the stamina
 * bar, the guard strip and a timed centre message. Entering combat must go through toggleCombat,
 * which seeds stamina and saves the camera; logout, respawn and disengage all clear per-fight
 * state through resetTransientCombat.
 */
package cn.ixvemex.combatmode.client;

import cn.ixvemex.combatmode.CombatConfig;
import cn.ixvemex.combatmode.CombatCounterManager;
import cn.ixvemex.combatmode.CombatGameEvents;
import cn.ixvemex.combatmode.CombatModeMod;
import cn.ixvemex.combatmode.CombatMenus;
import cn.ixvemex.combatmode.ElementalRackMenu;
import cn.ixvemex.combatmode.net.CombatNetwork;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only orchestration for CombatMode: keybindings, combat client state,
 * the perfect-parry timing window, input lock, the stamina HUD,
 * combat perspective, and the classic GUI safety rules.
 */
public final class CombatClient {

    /**
     * Shared category string, passed to every mapping below.
     */
    private static final String CATEGORY = "key.category.combatmode";

    /**
     * Played only from onDefenseSuccess, one for normal and one for perfect parries, and only when
     * DEFENSE_SOUNDS is on.
     */
    private static final SoundEvent NORMAL_PARRY = SoundEvent.m_262824_(new ResourceLocation(CombatModeMod.MOD_ID, "normal_parry"));
    private static final SoundEvent PERFECT_PARRY = SoundEvent.m_262824_(new ResourceLocation(CombatModeMod.MOD_ID, "perfect_parry"));

    /**
     * These default codes are repeated as literals in maybeMigrateKeyDefaults, so changing one
     * here means changing the matching rebind target there.
     */
    public static final KeyMapping KEY_TOGGLE = new KeyMapping("key.combatmode.toggle", InputConstants.Type.KEYSYM, 70, CATEGORY);
    public static final KeyMapping KEY_DODGE = new KeyMapping("key.combatmode.dodge", InputConstants.Type.KEYSYM, 342, CATEGORY);
    public static final KeyMapping KEY_PARRY = new KeyMapping("key.combatmode.parry", InputConstants.Type.KEYSYM, 82, CATEGORY);
    public static final KeyMapping KEY_VIEW = new KeyMapping("key.combatmode.view", InputConstants.Type.KEYSYM, 86, CATEGORY);
    public static final KeyMapping KEY_PERSPECTIVE = new KeyMapping("key.combatmode.perspective", InputConstants.Type.KEYSYM, 71, CATEGORY);
    public static final KeyMapping KEY_RACK = new KeyMapping("key.combatmode.rack", InputConstants.Type.KEYSYM, 72, CATEGORY);
    /**
     * The array index of each mapping is the byte sent in ElementActivateC2S, so reordering the
     * entries changes which element the server activates.
     */
    public static final KeyMapping[] KEY_ELEMENTS = {
            new KeyMapping("key.combatmode.element.1", InputConstants.Type.KEYSYM, 85, CATEGORY),
            new KeyMapping("key.combatmode.element.2", InputConstants.Type.KEYSYM, 73, CATEGORY),
            new KeyMapping("key.combatmode.element.3", InputConstants.Type.KEYSYM, 79, CATEGORY),
            new KeyMapping("key.combatmode.element.4", InputConstants.Type.KEYSYM, 80, CATEGORY)
    };

    /**
     * Former defaults checked by the migration. The chain is shifted: the old view code is the new
     * parry default and the old perspective code is the new view default, so after migration the
     * four keys still don't collide.
     */
    private static final int OLD_KEY_DODGE = 81;
    private static final int OLD_KEY_PARRY = 69;
    private static final int OLD_KEY_VIEW = 82;
    private static final int OLD_KEY_PERSPECTIVE = 86;

    /**
     * Set only by toggleCombat and cleared on logout; almost every gate in the tick, the HUD and
     * server feedback checks it first.
     */
    private static boolean combatActive = false;

    /**
     * -1 marks stamina as never initialised; toggleCombat fills it with the effective maximum on
     * the first engage only, and it is kept across later toggles and resets.
     */
    private static float stamina = -1f;
    /**
     * Advances once per tick only while a player and level exist; guard timing, regen delay and
     * HUD pulses are all measured against it.
     */
    private static int tickCounter = 0;
    /**
     * Starts far in the past, so with tickCounter at 0 the regen delay counts as already elapsed
     * for any delay up to 1000 ticks.
     */
    private static int lastSpendTick = -1000;

    /**
     * dashTicksTotal is a divisor in the dash speed, so it starts at 1 and tryDodge sets it to at
     * least 2; dashDir is a unit horizontal vector.
     */
    private static int dashTicks = 0;
    private static int dashTicksTotal = 1;
    private static Vec3 dashDir = new Vec3(0.0, 0.0, 0.0);
    /**
     * Counts down each tick; here it only decides whether the HUD draws the dodge strip.
     */
    private static int dodgeTicks = 0;

    /**
     * Guard state: blockStartTick is the tickCounter value when the guard began, normalBlockCount
     * drives the doubling cost of non-perfect blocks.
     */
    private static boolean blocking = false;
    private static int blockStartTick = 0;
    private static int normalBlockCount = 0;

    /**
     * Locally predicted paralysis, set by guardBreak and counted down in the tick independent of
     * the server effect.
     */
    private static int paralysisTicks = 0;

    /**
     * -1 makes the first sample after a reset unable to count as damage, since health is never
     * below -1.05.
     */
    private static float lastHealth = -1f;
    /**
     * Tick cooldowns that keep the block-locked and drop-locked hints from being re-shown every
     * tick.
     */
    private static int blockHintCooldown = 0;
    private static int dropHintCooldown = 0;

    /**
     * Ensures key-default migration runs at most once per game session.
     */
    private static boolean keyDefaultsChecked = false;
    /**
     * Camera type before combat started, restored and cleared when combat is switched off; null
     * means nothing to restore.
     */
    private static CameraType savedCameraType = null;
    /**
     * Combat perspective choice; reset from DEFAULT_COMBAT_VIEW on each engage and re-applied
     * every tick while in combat.
     */
    private static boolean combatThirdPerson = true;

    /**
     * A fixed id lets applyParrySlow detect an existing modifier and removeParrySlow find it
     * again, so the slow never stacks.
     */
    private static final UUID PARRY_SLOW_ID = UUID.fromString("6d9c4f3a-8b21-47c5-90d7-4a3f2c1d8e55");

    /**
     * message is drawn while messageTicks is positive; showMessage sets both together.
     */
    private static Component message = null;
    private static int messageTicks = 0;
    /**
     * Level the combat state was last synced for; comparing it against the current level each tick
     * detects rejoins and dimension changes.
     */
    private static ClientLevel lastSyncedLevel = null;

    private CombatClient() {}

    /** Registers key mappings (mod bus) and GUI handlers (game bus). */
    public static void init(IEventBus modBus) {
        // Key registration and client setup are mod-bus events, while ticks, screens and rendering
        // are handled on the game bus below.
        modBus.addListener(CombatClient::onRegisterKeys);
        modBus.addListener(CombatClient::onClientSetup);
        MinecraftForge.EVENT_BUS.register(new CombatClientHandlers());
        MinecraftForge.EVENT_BUS.register(new CombatCrosshair());
        CombatEffects.register();
        CombatCamera.register();
        BulletTimeClient.register();
        ElementHud.register();
        // These suppliers let shared code ask for client combat state and show the locked hint
        // without depending on this class directly.
        CombatGameEvents.setClientCombatSupplier(CombatClient::isCombatActive);
        CombatGameEvents.setClientBlockedHint(CombatClient::showBlockLocked);
    }

    /**
     * Every mapping must be registered here, or it never appears in the controls list and its
     * presses are never counted.
     */
    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(KEY_TOGGLE);
        event.register(KEY_DODGE);
        event.register(KEY_PARRY);
        event.register(KEY_VIEW);
        event.register(KEY_PERSPECTIVE);
        event.register(KEY_RACK);
        for (KeyMapping key : KEY_ELEMENTS) {
            event.register(key);
        }
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Deferred with enqueueWork so the menu-to-screen factory is registered on the main thread
        // rather than during parallel setup.
        event.enqueueWork(() -> MenuScreens.<ElementalRackMenu, ElementalRackScreen>m_96206_(
                CombatMenus.ELEMENTAL_RACK.get(),
                (menu, playerInventory, title) -> new ElementalRackScreen(menu, playerInventory, title)));
    }

    public static boolean isCombatActive() {
        return combatActive;
    }

    /**
     * Passes elapsed guard ticks to the config: a guard begun at tick 100 checked at tick 103 asks
     * about 3 ticks.
     */
    public static boolean isPerfectWindowActive() {
        return blocking && CombatConfig.inPerfectWindow(tickCounter - blockStartTick);
    }

    public static boolean isBlocking() {
        return blocking;
    }

    /** Paralyzed either by the local guard-break prediction or by the paralysis effect. */
    public static boolean isParalyzed() {
        // The local countdown is checked first, so a predicted guard break locks the player before
        // the server effect arrives.
        if (paralysisTicks > 0) {
            return true;
        }
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_21023_(CombatCounterManager.PARALYSIS.get());
    }

    // ---------------- Events ----------------

    private static final class CombatClientHandlers {

        /**
         * Ticks without a player or level return before tickCounter advances, so menus and loading
         * screens freeze all timers.
         */
        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.START) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer player = mc.f_91074_;
            if (player == null || mc.f_91073_ == null) {
                return;
            }
            tickCounter++;

            // Deferred to the first in-world tick because a successful migration writes a chat
            // line to the player.
            if (!keyDefaultsChecked) {
                keyDefaultsChecked = true;
                maybeMigrateKeyDefaults(mc);
            }

            // Checked every tick; only an input of exactly KeyboardInput is replaced, so the
            // wrapper itself is not wrapped again.
            ensureParalysisInputLock(mc, player);

            // World changed (e.g. rejoin): reset client bookkeeping and, if still
            // active, re-send the combat state to the server.
            if (lastSyncedLevel != mc.f_91073_) {
                // The first level after login leaves lastSyncedLevel null and so skips the reset;
                // only a later level change clears per-fight state.
                if (lastSyncedLevel != null) {
                    resetTransientCombat();
                }
                lastSyncedLevel = mc.f_91073_;
                // The state is re-sent only when the player's f_19797_ is above 20; otherwise no
                // resend happens for this level, because lastSyncedLevel is already updated.
                if (combatActive && player.f_19797_ > 20) {
                    CombatNetwork.CHANNEL.sendToServer(new CombatNetwork.CombatStateC2S(true));
                }
            }

            // Key intent with any screen open must not leak into gameplay on close.
            if (mc.f_91080_ != null) {
                // Each empty loop drains all queued presses of one mapping so they are gone when
                // the screen closes.
                while (KEY_TOGGLE.m_90859_()) { }
                while (KEY_DODGE.m_90859_()) { }
                while (KEY_PARRY.m_90859_()) { }
                while (KEY_VIEW.m_90859_()) { }
                while (KEY_PERSPECTIVE.m_90859_()) { }
                while (KEY_RACK.m_90859_()) { }
                for (KeyMapping key : KEY_ELEMENTS) {
                    while (key.m_90859_()) { }
                }
                if (blocking) {
                    stopBlock(false); // a screen stole the hold: release the guard
                }
            } else {
                // A while loop handles every queued press, so two presses in one tick toggle twice
                // and send two state packets.
                while (KEY_TOGGLE.m_90859_()) {
                    toggleCombat(mc, player);
                }

                // The guard is hold-based: it starts on the first tick the parry key is down and
                // ends on the first tick it is up.
                if (combatActive && !isParalyzed()) {
                    if (!blocking && KEY_PARRY.m_90857_()) {
                        startBlock(player);
                    }
                }
                if (blocking && !KEY_PARRY.m_90857_()) {
                    stopBlock(false);
                }

                // Handled with if rather than while, so at most one dodge press is consumed per
                // tick.
                if (KEY_DODGE.m_90859_()) {
                    tryDodge(player);
                }

                // In combat with third person, each press cycles the shoulder; in combat with
                // first person it switches to third; out of combat it cycles the vanilla camera.
                while (KEY_VIEW.m_90859_()) {
                    if (combatActive) {
                        if (combatThirdPerson) {
                            showMessage(CombatCamera.describe(CombatCamera.cycleShoulder()));
                        } else {
                            setCombatPerspective(mc, true);
                        }
                    } else {
                        cycleCamera(mc);
                    }
                }
                // Outside combat the presses are still drained but ignored.
                while (KEY_PERSPECTIVE.m_90859_()) {
                    if (combatActive) {
                        setCombatPerspective(mc, !combatThirdPerson);
                    }
                }

                // Rack opening and element activation are decided by the server; the client only
                // reports the presses.
                while (KEY_RACK.m_90859_()) {
                    CombatNetwork.CHANNEL.sendToServer(new CombatNetwork.ElementOpenRackC2S());
                }
                for (int i = 0; i < KEY_ELEMENTS.length; i++) {
                    while (KEY_ELEMENTS[i].m_90859_()) {
                        CombatNetwork.CHANNEL.sendToServer(new CombatNetwork.ElementActivateC2S((byte) i));
                    }
                }
            }

            // Drop lock and combat perspective apply whether or not a screen is open.
            if (combatActive) {
                // Queued drop presses are drained; the hint is limited to once per 30 ticks even
                // when the key is mashed.
                if (mc.f_91066_.f_92094_.m_90859_()) { // never fling items while in combat
                    while (mc.f_91066_.f_92094_.m_90859_()) { }
                    if (dropHintCooldown <= 0) {
                        dropHintCooldown = 30;
                        showMessage(Component.m_237115_("combatmode.hud.drop_locked"));
                    }
                }
                // Two further vanilla bindings are drained only while no screen is open, so their
                // presses don't reach gameplay during combat.
                if (mc.f_91080_ == null) {
                    while (mc.f_91066_.f_92103_.m_90859_()) { }
                    while (mc.f_91066_.f_92097_.m_90859_()) { }
                }

                // While combat is on, keep the chosen combat perspective applied.
                CameraType wanted = combatThirdPerson ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON;
                // Re-applied every tick, so vanilla perspective changes are undone, except while
                // the player's m_5833_ is true or a screen is open.
                if (mc.f_91066_.m_92176_() != wanted && !player.m_5833_() && mc.f_91080_ == null) {
                    mc.f_91066_.m_92157_(wanted);
                }
            }

            // Sampled before the paralysis countdown below.
            boolean paralyzedNow = isParalyzed();

            // The paralysis countdown runs regardless of combat mode so that
            // movement-affecting state always unwinds.
            if (paralysisTicks > 0) {
                // When the prediction ends and no paralysis effect exists, lastSpendTick is moved
                // back by the whole regen delay; with a 40-tick delay at tick 500 it becomes 460,
                // so 500 - 460 >= 40 lets regen resume this tick.
                paralysisTicks--;
                if (paralysisTicks == 0 && !player.m_21023_(CombatCounterManager.PARALYSIS.get())) {
                    // Predicted end: let stamina regen resume right away.
                    lastSpendTick = tickCounter - CombatConfig.REGEN_DELAY_SECONDS.get() * 20;
                    showMessage(Component.m_237115_("combatmode.hud.paralysis_end"));
                }
            } else if (player.m_21023_(CombatCounterManager.PARALYSIS.get())) {
                // Effect-driven paralysis about to expire.
                MobEffectInstance inst = player.m_21124_(CombatCounterManager.PARALYSIS.get());
                // Same regen shortcut for effect-driven paralysis once the effect's remaining
                // m_19557_ is at most 1.
                if (inst != null && inst.m_19557_() <= 1) {
                    lastSpendTick = tickCounter - CombatConfig.REGEN_DELAY_SECONDS.get() * 20;
                    showMessage(Component.m_237115_("combatmode.hud.paralysis_end"));
                }
            }

            // While paralyzed: swallow action keys, cancel item use, sprint and
            // guard, and stop horizontal motion.
            if (paralyzedNow) {
                // Three action bindings are drained only while no screen is open; with a screen
                // open they are left for that screen.
                if (mc.f_91080_ == null) {
                    while (mc.f_91066_.f_92096_.m_90859_()) { }
                    while (mc.f_91066_.f_92095_.m_90859_()) { }
                    while (mc.f_91066_.f_92089_.m_90859_()) { }
                }
                // Drop an in-progress item use so a charged bow/crossbow can never
                // fire out of paralysis.
                if (player.m_6117_()) {
                    player.m_21253_();
                }
                // Sprint is forced off and the guard dropped every paralysed tick, so neither can
                // be resumed during the lock.
                player.m_6858_(false);
                if (blocking) {
                    stopBlock(false);
                }
                // Only horizontal velocity is zeroed; the vertical part is kept so a paralysed
                // player still falls.
                Vec3 mv = player.m_20184_();
                if (mv.f_82479_ != 0 || mv.f_82481_ != 0) {
                    player.m_20334_(0, mv.f_82480_, 0);
                }
            }

            // applyParrySlow returns early when the modifier is present, so re-applying each tick
            // restores the slow after removal without stacking it.
            if (blocking) {
                applyParrySlow(player); // keep the slow applied while guarding
                CombatEffects.setBarrierPerfect(isPerfectWindowActive());
            }

            if (dodgeTicks > 0) {
                dodgeTicks--;
            }
            if (dashTicks > 0) {
                dashTicks--;
                // Speed per tick is DASH_BLOCKS / dashTicksTotal, so 4 blocks over 8 ticks gives
                // 0.5 per tick and roughly the full distance overall.
                double speed = CombatConfig.DASH_BLOCKS.get() / dashTicksTotal;
                // Vertical speed is 0 when m_20096_ is true; otherwise it is clamped to [-0.2,
                // 0.2] and halved, so a fall at -0.6 becomes -0.1.
                double vy = player.m_20096_() ? 0.0
                        : Math.max(-0.2, Math.min(0.2, player.m_20184_().f_82480_)) * 0.5;
                player.m_20334_(dashDir.f_82479_ * speed, vy, dashDir.f_82481_ * speed);
                // Elapsed dash ticks after the decrement; with a total of 8, ghosts are captured
                // at elapsed 2, 4, 6 and 8.
                if ((dashTicksTotal - dashTicks) % 2 == 0) {
                    CombatEffects.captureGhost(player);
                }
            }

            // Regen needs combat on, no paralysis and the delay since the last spend; 10 per
            // second adds 0.5 per tick, capped at the effective maximum.
            if (combatActive && !isParalyzed()) {
                int delay = CombatConfig.REGEN_DELAY_SECONDS.get() * 20;
                if (tickCounter - lastSpendTick >= delay) {
                    float max = effectiveMaxStamina(player);
                    stamina = Math.min(max, stamina + CombatConfig.REGEN_PER_SECOND.get() / 20.0f);
                }
            }

            // Losing health with a container screen or book open closes it.
            float health = player.m_21223_();
            // The 0.05 margin ignores tiny health changes; lastHealth is still updated every tick,
            // even out of combat.
            if (combatActive && health < lastHealth - 0.05f) {
                closeScreenOnHurt(false);
            }
            lastHealth = health;

            if (messageTicks > 0) {
                messageTicks--;
            }
            if (blockHintCooldown > 0) {
                blockHintCooldown--;
            }
            if (dropHintCooldown > 0) {
                dropHintCooldown--;
            }

            // Both are ticked every client tick, whether or not combat is active.
            CombatRankHud.tick(mc);
            CombatEffects.tickEffects();
        }

        /** While combat is active every key bound to "drop" is swallowed, so
         *  fast mash + key repeat can never sneak a drop from within screens. */
        @SubscribeEvent
        public void onScreenKeyPressed(ScreenEvent.KeyPressed.Pre event) {
            // Checks the pressed key against the drop binding and cancels the event before the
            // screen sees it.
            if (!combatActive) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91066_.f_92094_.isActiveAndMatches(
                    InputConstants.m_84827_(event.getKeyCode(), event.getScanCode()))) {
                event.setCanceled(true);
            }
        }

        /** Swallows clicks pressed outside an inventory GUI while a cursor
         *  item is held: vanilla drops the held stack into the world there. */
        @SubscribeEvent
        public void onMouseButtonPressed(ScreenEvent.MouseButtonPressed.Pre event) {
            // Container screens close their own bounds check through isOutsideGui; clicks inside
            // the GUI are never cancelled.
            if (!combatActive) {
                return;
            }
            if (event.getScreen() instanceof AbstractContainerScreen<?> screen) {
                if (!screen.m_6262_().m_142621_().m_41619_() && isOutsideGui(screen, event.getMouseX(), event.getMouseY())) {
                    event.setCanceled(true);
                }
                return;
            }
            // Only inventory GUIs can drop; everything else is untouched.
        }

        @SubscribeEvent
        public void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Logout clears everything tied to the session except stamina, which keeps its value
            // for the next engage.
            combatActive = false;
            lastSyncedLevel = null;
            savedCameraType = null;
            CombatCamera.disable();
            CombatRankHud.clearLocal();
            resetTransientCombat();
        }

        @SubscribeEvent
        public void onPlayerClone(ClientPlayerNetworkEvent.Clone event) {
            // Respawn/dimension travel: the client must not keep
            // dashing/blocking/ghosting into the new body.
            resetTransientCombat();
        }

        @SubscribeEvent
        public void onRenderGui(RenderGuiEvent.Post event) {
            // The handler runs out of combat only to finish showing a pending centre message.
            if (!combatActive && (message == null || messageTicks <= 0)) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) {
                return;
            }
            // Hidden while a screen is open.
            if (mc.f_91080_ != null) {
                return;
            }
            Window win = mc.m_91268_();
            int w = win.m_85445_();
            int h = win.m_85446_();
            GuiGraphics g = event.getGuiGraphics();

            // Stamina bar above the hotbar.
            float max = Math.max(1.0f, effectiveMaxStamina(mc.f_91074_));
            // The bar is 81 px wide and starts 91 px left of centre, 50 px above the bottom; it
            // moves up another 10 px when the player's m_21230_ is positive.
            int barW = 81;
            int x = w / 2 - 91;
            int y = h - 50;
            if (mc.f_91074_.m_21230_() > 0) {
                y -= 10;
            }
            // Out of combat only the centre message is drawn, for the ticks it has left.
            if (!combatActive) {
                // Out of combat the message is drawn in white with no bar.
                g.m_280653_(mc.f_91062_, message, w / 2, y - 14, 0xFFFFFFFF);
                return;
            }
            g.m_280509_(x - 1, y - 1, x + barW + 1, y + 7, 0xB0000000);
            g.m_280509_(x, y, x + barW, y + 6, 0xFF16181C);
            // The inner width is barW - 2 = 79 px; with stamina 50 of max 100 the fill is
            // round(39.5) = 40 px, and stamina is clamped to [0, max] first.
            int fillW = Math.round((barW - 2) * Math.max(0.0f, Math.min(max, stamina)) / max);
            // Low means at most 25% of the effective maximum, and it only changes the fill
            // colours.
            boolean low = stamina / max <= 0.25f;
            boolean paralyzedHud = isParalyzed();
            if (paralyzedHud) {
                // Pulsing fill while paralyzed.
                int pulse = (tickCounter / 4) % 2 == 0 ? 0xFFFF5340 : 0xFF8A1E12;
                if (fillW > 0) {
                    g.m_280024_(x + 1, y + 1, x + 1 + fillW, y + 5, pulse, pulse);
                }
            } else if (low) {
                if (fillW > 0) {
                    g.m_280024_(x + 1, y + 1, x + 1 + fillW, y + 5, 0xFFFF8A7A, 0xFFC0392B);
                }
            } else if (fillW > 0) {
                g.m_280024_(x + 1, y + 1, x + 1 + fillW, y + 5, 0xFF7BE0FF, 0xFF2E86DE);
            }

            // Bottom strip: perfect window, guard or dodge window.
            if (isPerfectWindowActive()) {
                // Strip priority is perfect window, then plain guard, then dodge window; the
                // perfect strip flickers every 3 ticks.
                g.m_280509_(x, y + 5, x + barW, y + 6, (tickCounter / 3) % 2 == 0 ? 0xFFFFE08A : 0xFFFFF6CC);
            } else if (blocking) {
                g.m_280509_(x, y + 5, x + barW, y + 6, 0xFF9FB6C8);
            } else if (dodgeTicks > 0) {
                g.m_280509_(x, y + 5, x + barW, y + 6, 0xFFBFEFFF);
            }

            // Shows rounded stamina over rounded max, such as "50/100", with " !" while paralysed,
            // right-aligned to the bar's end.
            String label = Math.round(Math.max(0.0f, stamina)) + "/" + Math.round(max) + (paralyzedHud ? " !" : "");
            int tw = mc.f_91062_.m_92895_(label);
            g.m_280488_(mc.f_91062_, label, x + barW - tw, y - 11, paralyzedHud ? 0xFFFF9B8A : 0xFFD8E6F2);

            // Center message, tinted red while paralyzed.
            if (message != null && messageTicks > 0) {
                int msgColor = paralyzedHud ? 0xFFFF6B5C : 0xFFFFFFFF;
                g.m_280653_(mc.f_91062_, message, w / 2, y - 14, msgColor);
            }

            CombatRankHud.render(g, mc, w, h);
        }
    }

    // ---------------- Key default migration ----------------

    private static void maybeMigrateKeyDefaults(Minecraft mc) {
        // Runs only while the stored version is below the current one; the new version is stored
        // and saved even when nothing was rebound, so later manual choices of old codes are kept.
        int applied = CombatConfig.KEY_DEFAULTS_VERSION_VALUE.get();
        if (applied >= CombatConfig.KEY_DEFAULTS_VERSION) {
            return;
        }
        boolean changed = false;
        changed |= rebindIfOldDefault(KEY_PERSPECTIVE, OLD_KEY_PERSPECTIVE, 71);
        changed |= rebindIfOldDefault(KEY_VIEW, OLD_KEY_VIEW, 86);
        changed |= rebindIfOldDefault(KEY_PARRY, OLD_KEY_PARRY, 82);
        changed |= rebindIfOldDefault(KEY_DODGE, OLD_KEY_DODGE, 342);
        // Options are written and the chat note shown only if at least one mapping was actually
        // rebound.
        if (changed && mc.f_91074_ != null) {
            mc.f_91066_.m_92169_();
            mc.f_91074_.m_5661_(Component.m_237115_("combatmode.hud.keys_migrated"), false);
        }
        CombatConfig.KEY_DEFAULTS_VERSION_VALUE.set(CombatConfig.KEY_DEFAULTS_VERSION);
        CombatConfig.KEY_DEFAULTS_VERSION_VALUE.save();
    }

    /**
     * Compares the current binding, not the default, so a key the user moved away from the old
     * default is left untouched.
     */
    private static boolean rebindIfOldDefault(KeyMapping key, int oldCode, int newCode) {
        if (key.getKey().m_84873_() != oldCode) {
            return false;
        }
        key.m_90848_(InputConstants.Type.KEYSYM.m_84895_(newCode));
        return true;
    }

    // ---------------- Combat-critical GUI safety & control ----------------

    /** Closes the currently open container screen or book. */
    public static void closeScreenOnHurt(boolean fromServer) {
        // Does nothing outside combat; other screen types stay open even when the player is hurt.
        Minecraft mc = Minecraft.m_91087_();
        if (!combatActive || mc.f_91074_ == null) {
            return;
        }
        Screen screen = mc.f_91080_;
        if (screen == null) {
            return;
        }
        // Only container screens and books are closed.
        if (screen instanceof AbstractContainerScreen<?> || screen instanceof BookViewScreen) {
            mc.m_91152_(null);
            showMessage(Component.m_237115_("combatmode.hud.inventory_closed_by_hit"));
            if (CombatConfig.DEFENSE_SOUNDS.get()) {
                mc.f_91074_.m_5496_(SoundEvents.f_12209_.m_203334_(), 1.0f, 0.6f);
            }
        }
    }

    /** Cooled "blocked while in a GUI" hint, usable by other client-side gates. */
    public static void showBlockLocked() {
        // A 40-tick cooldown, so repeated blocked actions show the hint at most once every two
        // seconds.
        if (blockHintCooldown > 0) {
            return;
        }
        blockHintCooldown = 40;
        showMessage(Component.m_237115_("combatmode.hud.block_locked"));
    }

    /**
     * Edges count as inside; only clicks strictly beyond the GUI rectangle are treated as outside.
     */
    private static boolean isOutsideGui(AbstractContainerScreen<?> screen, double mx, double my) {
        return mx < screen.getGuiLeft() || mx > screen.getGuiLeft() + screen.getXSize()
                || my < screen.getGuiTop() || my > screen.getGuiTop() + screen.getYSize();
    }

    /** Cycles the vanilla perspective while combat is off. */
    private static void cycleCamera(Minecraft mc) {
        // Cycles first person, back, front, then first again; any other type falls to first
        // person.
        CameraType next = switch (mc.f_91066_.m_92176_()) {
            case FIRST_PERSON -> CameraType.THIRD_PERSON_BACK;
            case THIRD_PERSON_BACK -> CameraType.THIRD_PERSON_FRONT;
            default -> CameraType.FIRST_PERSON;
        };
        mc.f_91066_.m_92157_(next);
    }

    /** Sets the combat perspective and announces it. */
    private static void setCombatPerspective(Minecraft mc, boolean third) {
        // Also applied immediately, so the change shows this tick rather than on the next
        // enforcement pass.
        combatThirdPerson = third;
        mc.f_91066_.m_92157_(third ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON);
        showMessage(Component.m_237115_(third ? "combatmode.hud.view_third" : "combatmode.hud.view_first"));
    }

    private static void toggleCombat(Minecraft mc, LocalPlayer player) {
        // Engaging resets the perspective choice to the configured default and records the camera
        // to restore later.
        combatActive = !combatActive;
        if (combatActive) {
            if (stamina < 0) {
                stamina = effectiveMaxStamina(player);
            }
            combatThirdPerson = CombatConfig.DEFAULT_COMBAT_VIEW.get() == CombatConfig.CombatView.THIRD_PERSON;
            savedCameraType = mc.f_91066_.m_92176_();
            mc.f_91066_.m_92157_(combatThirdPerson ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON);
            CombatCamera.enable();
            showMessage(Component.m_237115_("combatmode.hud.combat_on"));
        } else {
            resetTransientCombat();
            CombatRankHud.clearLocal();
            CombatCamera.disable();
            if (savedCameraType != null) {
                mc.f_91066_.m_92157_(savedCameraType);
                savedCameraType = null;
            }
            // Removed directly as well, since the slow can outlive the guard if combat is switched
            // off mid-hold.
            removeParrySlow(player);
            showMessage(Component.m_237115_("combatmode.hud.combat_off"));
        }
        // Clearing it makes the next tick run the level-sync branch without a reset, which
        // re-sends the active state once the player is old enough.
        lastSyncedLevel = null;
        CombatNetwork.CHANNEL.sendToServer(new CombatNetwork.CombatStateC2S(combatActive)); // disengage sends too
    }

    private static void startBlock(LocalPlayer player) {
        // With parry disabled, blocking stays false, so the tick keeps retrying while the key is
        // held and nothing reaches the server.
        if (!CombatConfig.PARRY_ENABLED.get()) {
            return;
        }
        blocking = true;
        blockStartTick = tickCounter;
        normalBlockCount = 0;
        CombatEffects.beginBarrier(player, CombatConfig.perfectWindowTicks());
        // Starts as perfect; the tick loop then replaces this with the live window check each
        // tick.
        CombatEffects.setBarrierPerfect(true);
        applyParrySlow(player);
        CombatNetwork.CHANNEL.sendToServer(new CombatNetwork.DefenseActionC2S(CombatNetwork.ACTION_PARRY));
    }

    private static void stopBlock(boolean broken) {
        // A guard break passes even when not blocking, so the server always receives
        // ACTION_GUARD_BREAK.
        if (!blocking && !broken) {
            return;
        }
        blocking = false;
        CombatEffects.endBarrier();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            removeParrySlow(mc.f_91074_);
        }
        CombatNetwork.CHANNEL.sendToServer(new CombatNetwork.DefenseActionC2S(
                broken ? CombatNetwork.ACTION_GUARD_BREAK : CombatNetwork.ACTION_BLOCK_END));
    }

    private static void tryDodge(LocalPlayer player) {
        // A dodge is refused outside combat, during paralysis, when disabled, or while a dash is
        // still running.
        if (!combatActive || isParalyzed() || !CombatConfig.DODGE_ENABLED.get() || dashTicks > 0) {
            return;
        }
        int cost = CombatConfig.DODGE_COST.get();
        if (stamina < cost) {
            showMessage(Component.m_237115_("combatmode.hud.no_stamina"));
            return;
        }
        Vec3 look = player.m_20154_();
        // Uses the horizontal look direction, falling back to +Z when looking almost straight up
        // or down.
        Vec3 flatZ = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (flatZ.m_82556_() < 1.0e-6) {
            flatZ = new Vec3(0, 0, 1);
        }
        flatZ = flatZ.m_82541_();
        // right is the flat look crossed with up; the player's f_20900_ and f_20902_ weight the
        // sideways and forward parts, and near-zero input dashes straight forward.
        Vec3 right = flatZ.m_82537_(new Vec3(0, 1, 0));
        Vec3 dir = right.m_82490_(-player.f_20900_)
                .m_82520_(flatZ.f_82479_ * player.f_20902_, 0, flatZ.f_82481_ * player.f_20902_);
        if (dir.m_82556_() < 1.0e-4) {
            dir = flatZ;
        }
        dir = dir.m_82541_();

        // Optimistic client-side prediction of the dash.
        spendStamina(cost);
        // Stamina is spent and the dash started before the server replies; onDefenseSuccess later
        // refunds a rewarded dodge.
        dashDir = dir;
        dashTicksTotal = Math.max(2, CombatConfig.DASH_TICKS.get());
        dashTicks = dashTicksTotal;
        dodgeTicks = CombatConfig.DODGE_WINDOW_TICKS.get();
        // The first tick's velocity is set at once so the dash starts on the press tick rather
        // than one tick later.
        player.m_20334_(dir.f_82479_ * CombatConfig.DASH_BLOCKS.get() / dashTicksTotal,
                player.m_20184_().f_82480_, dir.f_82481_ * CombatConfig.DASH_BLOCKS.get() / dashTicksTotal);

        CombatNetwork.CHANNEL.sendToServer(new CombatNetwork.DefenseActionC2S(CombatNetwork.ACTION_DODGE));
    }

    private static float effectiveMaxStamina(LocalPlayer player) {
        // The player's f_36078_, floored at 0, adds STAMINA_PER_LEVEL each; with 100 base, 2 per
        // level and a value of 5 the maximum is 110.
        int lvl = player == null ? 0 : Math.max(0, player.f_36078_);
        return CombatConfig.MAX_STAMINA.get() + (float) lvl * CombatConfig.STAMINA_PER_LEVEL.get();
    }

    // ---------------- Server feedback ----------------

    public static void onDefenseSuccess(byte type, boolean rewarded, boolean perfect, boolean projectile) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        // Results are dropped when combat was left, the guard released or paralysis began before
        // they arrived.
        if (!combatActive) {
            // Combat was left before the result arrived: ignore it.
            return;
        }
        if (type == CombatNetwork.ACTION_PARRY) {
            if (!blocking) {
                // Released the guard before the result arrived: stay silent.
                return;
            }
            if (isParalyzed()) {
                return;
            }
            // Either the server's verdict or the client still being inside its window makes a
            // block perfect; a perfect block resets the doubling cost.
            boolean treatPerfect = perfect || isPerfectWindowActive(); // server verdict or live client timing
            if (treatPerfect) {
                normalBlockCount = 0;
                CombatEffects.barrierFlash(true);
                CombatEffects.spawnPerfectSparks(mc.f_91073_, mc.f_91074_);
                if (CombatConfig.DEFENSE_SOUNDS.get()) {
                    mc.f_91074_.m_5496_(PERFECT_PARRY, 1.8f, projectile ? 1.08f : 1.0f);
                }
                showMessage(Component.m_237115_(projectile ? "combatmode.hud.parry_perfect_proj" : "combatmode.hud.parry_perfect"));
                if (rewarded && !projectile) { // rewarded melee parry: small hop backwards
                    Vec3 flatZ = mc.f_91074_.m_20154_();
                    // The hop pushes 0.22 against the flat look direction and lifts vertical speed
                    // to at least 0.1.
                    flatZ = new Vec3(flatZ.f_82479_, 0, flatZ.f_82481_).m_82541_();
                    Vec3 mv = mc.f_91074_.m_20184_();
                    mc.f_91074_.m_20334_(mv.f_82479_ - flatZ.f_82479_ * 0.22, Math.max(mv.f_82480_, 0.1), mv.f_82481_ - flatZ.f_82481_ * 0.22);
                }
            } else {
                CombatEffects.barrierFlash(false);
                if (CombatConfig.DEFENSE_SOUNDS.get()) {
                    mc.f_91074_.m_5496_(NORMAL_PARRY, 1.0f, projectile ? 1.14f : 0.97f);
                }
                // Each normal block in one guard doubles the cost up to the cap: cost 5 with cap 3
                // gives 5, 10, 20, 20.
                int cap = Math.max(1, CombatConfig.PARRY_COST_CAP.get());
                int exponent = Math.min(normalBlockCount, cap - 1);
                int cost = CombatConfig.PARRY_COST.get() * (1 << exponent);
                normalBlockCount++;
                // Not enough stamina for this block: predict the guard break.
                if (cost > 0 && stamina < cost) {
                    guardBreak();
                } else if (cost > 0) {
                    spendStamina(cost);
                    if (stamina <= 0) {
                        guardBreak();
                    }
                }
            }
        } else {
            // A rewarded dodge refunds its full cost, capped at the maximum, but restarts the
            // regen delay.
            if (rewarded) { // dodge success
                float refund = CombatConfig.DODGE_COST.get();
                float max = effectiveMaxStamina(mc.f_91074_);
                stamina = Math.min(max, Math.max(0, stamina) + refund);
                lastSpendTick = tickCounter; // restart the regen delay
                showMessage(Component.m_237115_("combatmode.hud.dodge_success"));
                if (CombatConfig.DEFENSE_SOUNDS.get()) {
                    mc.f_91074_.m_5496_(SoundEvents.f_11852_, 0.8f, 1.4f);
                }
                CombatEffects.dodgeSuccessPulse(mc.f_91074_);
            }
        }
    }

    /** Client-side guard break: forced guard-down, full stamina drain, lock feedback. */
    private static void guardBreak() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // Stamina drops to 0 and the local lock lasts at least 10 ticks whatever PARALYSIS_TICKS
        // says.
        stamina = 0;
        lastSpendTick = tickCounter;
        paralysisTicks = Math.max(10, CombatConfig.PARALYSIS_TICKS.get()); // optimistic prediction
        stopBlock(true);
        mc.f_91074_.m_5496_(SoundEvents.f_12347_, 1.2f, 0.9f);
        showMessage(Component.m_237115_("combatmode.hud.guard_break"));
    }

    // ---------------- Parry slow plumbing ----------------

    private static void applyParrySlow(LocalPlayer player) {
        // A percentage of 30 gives a MULTIPLY_TOTAL of -0.3, which scales movement speed to 70%;
        // zero or less applies nothing.
        int pct = CombatConfig.PARRY_SLOW_PERCENT.get();
        if (pct <= 0) {
            return;
        }
        AttributeInstance inst = player.m_21051_(Attributes.f_22279_);
        if (inst == null || inst.m_22111_(PARRY_SLOW_ID) != null) {
            return;
        }
        inst.m_22118_(new AttributeModifier(PARRY_SLOW_ID, "combatmode parry", -pct / 100.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Safe to call when the modifier is absent, so every teardown path calls it unconditionally.
     */
    private static void removeParrySlow(LocalPlayer player) {
        AttributeInstance inst = player.m_21051_(Attributes.f_22279_);
        if (inst != null) {
            inst.m_22120_(PARRY_SLOW_ID);
        }
    }

    // ---------------- Paralysis input lock ----------------

    /**
     * Replaces a plain KeyboardInput with one that zeroes movement input
     * while paralyzed.
     */
    private static void ensureParalysisInputLock(Minecraft mc, LocalPlayer player) {
        // Only an exact KeyboardInput is replaced; the wrapper still computes input normally and
        // only clears it during paralysis.
        if (player.f_108618_.getClass() == KeyboardInput.class) {
            player.f_108618_ = new ParalysisLockInput(mc.f_91066_);
        }
    }

    private static final class ParalysisLockInput extends KeyboardInput {
        ParalysisLockInput(Options options) {
            super(options);
        }

        @Override
        public void m_214106_(boolean slowDown, float speedMultiplier) {
            super.m_214106_(slowDown, speedMultiplier);
            // Runs after the normal input update, so all seven fields it sets are cleared for this
            // tick.
            if (isParalyzed()) {
                f_108567_ = 0f;
                f_108566_ = 0f;
                f_108568_ = false;
                f_108569_ = false;
                f_108570_ = false;
                f_108571_ = false;
                f_108572_ = false;
            }
        }
    }

    private static void spendStamina(int cost) {
        // Stamina never goes below 0, and every spend restarts the regen delay.
        stamina = Math.max(0, stamina - cost);
        lastSpendTick = tickCounter; // restart the regen delay
    }

    private static void showMessage(Component msg) {
        // Shown for 50 ticks; a newer message replaces the current one at once.
        message = msg;
        messageTicks = 50;
    }

    private static void resetTransientCombat() {
        // Clears per-fight state only; combatActive, stamina and the camera choice are left as
        // they are.
        boolean wasBlocking = blocking;
        blocking = false;
        dodgeTicks = 0;
        dashTicks = 0;
        paralysisTicks = 0;
        normalBlockCount = 0;
        lastHealth = -1f;
        CombatEffects.endBarrier();
        CombatEffects.clearGhosts();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            removeParrySlow(mc.f_91074_);
        }
        if (wasBlocking) { // tell the server the guard is gone so its flag cannot dangle
            // Sent only if a guard was up, and wrapped so a missing connection during teardown
            // can't break the reset.
            try {
                CombatNetwork.CHANNEL.sendToServer(new CombatNetwork.DefenseActionC2S(CombatNetwork.ACTION_BLOCK_END));
            } catch (Exception ignored) {
                // no connection during teardown is fine
            }
        }
    }

    /** HUD probe: remaining perfect-window ticks. */
    public static int perfectWindowRemaining() {
        // Zero when not guarding; otherwise the config computes what is left from the elapsed
        // guard ticks.
        if (!blocking) {
            return 0;
        }
        return CombatConfig.perfectWindowRemaining(tickCounter - blockStartTick);
    }

    /** HUD probe: the configured window width in ticks. */
    public static int perfectWindowTotal() {
        // Floored at 1 so a HUD dividing by it never divides by zero.
        return Math.max(1, CombatConfig.perfectWindowTicks());
    }
}
