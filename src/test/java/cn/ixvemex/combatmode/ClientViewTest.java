/*
 * Checks what the client draws for combat mode on a game host booted per instance. Crosshair
 * colours and markers are read from the rectangles recorded by a HUD render; the shoulder camera
 * and field of view come from full frame renders; shield, sparks and dash ghosts are counted in
 * per-render-type vertex and colour buffers. The asset test reads files from the classpath. Each
 * test logs in a fresh player and ticks once; @AfterEach releases parry, logs out and sets first
 * person so the next test starts there.
 */
package cn.ixvemex.combatmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.combatmode.client.BarrierShieldModel;
import cn.ixvemex.combatmode.client.BulletTimeClient;
import cn.ixvemex.combatmode.client.CombatClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.InputStream;
import java.io.InputStreamReader;
import javax.imageio.ImageIO;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Quaternionf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ClientViewTest {
    /**
     * Full ARGB values compared with recorded rectangle colours; the buffer checks below mask
     * colours to RGB instead.
     */
    private static final int BASE = 0xFF7BE0FF, GOLD = 0xFFFFE08A, COLD = 0xFF9FB6C8, RED = 0xFFFF5340;
    private static final int WHITE = 0xFFFFFFFF;
    private final GameHost host = GameHost.boot(CombatModeMod.class);
    private final Minecraft mc = Minecraft.m_91087_();
    private ServerPlayer player;
    private LocalPlayer local;

    @BeforeEach
    void login() {
        player = host.login("View" + System.nanoTime() % 100000, 2);
        local = mc.f_91074_;
        host.tick();
    }

    @AfterEach
    void logout() {
        CombatClient.KEY_PARRY.setDown(false);
        host.logout(player);
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
    }

    private void enterCombat() {
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        assertTrue(CombatClient.isCombatActive());
    }

    /** Colour of the crosshair's centre dot (w 427, h 240), or 0 when none is drawn. */
    private static int centre(GuiGraphics g, int size) {
        // 213 and 120 are half the 427 by 240 screen rounded down; reduce keeps the last match, so
        // the last dot drawn there decides the colour.
        return g.rects.stream().filter(r -> r.x1() == 213 && r.y1() == 120 && r.x2() == 213 + size
                && r.y2() == 120 + size).mapToInt(GuiGraphics.Rect::color).reduce(0, (a, b) -> b);
    }

    private static long dots(GuiGraphics g, int color) {
        // Counts only 1 by 1 rectangles of the colour, which is how arcs and rings are measured.
        return g.rects.stream().filter(r -> r.color() == color && r.x2() - r.x1() == 1 && r.y2() - r.y1() == 1).count();
    }

    @Test
    void inCombatTheCrosshairIsTheModsAndShowsGuardWindowChargeAndSwing() {
        // Out of combat the game draws its own crosshair and the mod draws no centre dot.
        GameHost.Frame frame = host.renderFrame();
        assertTrue(frame.vanillaCrosshair());
        assertEquals(0, centre(frame.hud(), 1));

        enterCombat();
        frame = host.renderFrame();
        assertFalse(frame.vanillaCrosshair());
        assertEquals(BASE, centre(frame.hud(), 1));

        CombatClient.KEY_PARRY.setDown(true);
        host.tick();
        GuiGraphics early = host.renderHud();
        assertEquals(GOLD, centre(early, 1));
        // Ten ticks into the guard fewer gold dots remain; after 26 ticks in all the dot has
        // turned cold.
        host.tick(10);
        GuiGraphics later = host.renderHud();
        assertTrue(dots(later, GOLD) < dots(early, GOLD), "the perfect-window arc shrinks");
        host.tick(15);
        assertEquals(COLD, centre(host.renderHud(), 1));
        CombatClient.KEY_PARRY.setDown(false);
        host.tick();

        // Starting with 20 fewer than 72000 ticks gives a bow in use at full charge, which draws a
        // 2 by 2 white centre with its ring and four swing boxes.
        local.startUsing(new ItemStack(new BowItem(new Item.Properties())), 72000 - 20);
        local.f_20921_ = 0.5F;
        GuiGraphics full = host.renderHud();
        assertEquals(WHITE, centre(full, 2));
        assertEquals(16, dots(full, 0xFFBFEFFF), "the charge ring");
        assertEquals(4, full.rects.stream().filter(r -> r.color() == 0xCCFF6B5C).count(), "the swing boxes");
    }

    @Test
    void crosshairTurnsWhiteAtFullChargeEvenWhileGuardingAndRedWhenParalysed() {
        enterCombat();
        CombatClient.KEY_PARRY.setDown(true);
        host.tick();
        local.startUsing(new ItemStack(new BowItem(new Item.Properties())), 72000 - 20);
        GuiGraphics g = host.renderHud();
        assertEquals(WHITE, centre(g, 2));
        // Guarding in the perfect window, the full-charge centre is still white but none of the
        // ring's dots are in the normal light blue.
        assertEquals(0, dots(g, 0xFFBFEFFF), "the charge ring is gold in the perfect window");
        player.m_7292_(new MobEffectInstance(CombatCounterManager.PARALYSIS.get(), 40, 0));
        host.tick();
        assertEquals(RED, centre(host.renderHud(), 1));
    }

    private static boolean shows(GuiGraphics g, String text) {
        return g.texts.stream().anyMatch(t -> t.text().equals(text));
    }

    private void assertCamera(Vec3 expected, GameHost.Frame frame) {
        Vec3 at = frame.camera().m_90583_();
        // Compares by distance with a 1e-6 tolerance so rounding in the camera maths does not fail
        // the check.
        assertEquals(0, expected.m_82554_(at), 1e-6, () -> "camera at " + at);
    }

    /** The shoulder camera for a player at yaw 0 (looking +z, right is -x): side -1 left, 0 centre, 1 right. */
    private Vec3 shoulder(int side) {
        // Example: side 1 puts the camera 0.55 along -x, 0.3 up and 2.15 behind the eye; side 0
        // gives only the up and back offsets.
        return local.m_146892_().m_82520_(-0.55 * side, 0.3, -2.15);
    }

    @Test
    void inCombatTheCameraSitsOverTheShoulderAndTheViewKeysCycleShouldersAndPerspective() {
        // Out of combat the view key cycles the three camera types in this order.
        for (CameraType next : new CameraType[] {CameraType.THIRD_PERSON_BACK, CameraType.THIRD_PERSON_FRONT,
                CameraType.FIRST_PERSON}) {
            CombatClient.KEY_VIEW.click();
            host.tick();
            assertEquals(next, mc.f_91066_.m_92176_());
        }
        enterCombat();
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.f_91066_.m_92176_());
        GameHost.Frame frame = host.renderFrame();
        assertCamera(shoulder(1), frame);
        // In combat the field of view is 0.92 of the base 70, that is 64.4.
        assertEquals(70 * 0.92, frame.fov(), 1e-9);

        CombatClient.KEY_VIEW.click();
        host.tick();
        assertTrue(shows(host.renderHud(), "Left shoulder"));
        assertCamera(shoulder(-1), host.renderFrame());
        CombatClient.KEY_VIEW.click();
        host.tick();
        assertTrue(shows(host.renderHud(), "Right shoulder (default)"));

        CombatClient.KEY_PERSPECTIVE.click();
        host.tick();
        assertEquals(CameraType.FIRST_PERSON, mc.f_91066_.m_92176_());
        assertTrue(shows(host.renderHud(), "First person"));
        assertCamera(local.m_146892_(), host.renderFrame());
        CombatClient.KEY_PERSPECTIVE.click();
        host.tick();
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.f_91066_.m_92176_());

        CombatClient.KEY_TOGGLE.click();
        host.tick();
        assertEquals(CameraType.FIRST_PERSON, mc.f_91066_.m_92176_(), "leaving combat restores the view");
    }

    @Test
    void shoulderStopsStartAtTheDefaultAndSkipItsRepeat() {
        // Saved so the finally block restores the shared default shoulder after all three have
        // been tried.
        CombatConfig.ShoulderPosition saved = CombatConfig.CAMERA_DEFAULT_SHOULDER.get();
        try {
            // Each row, picked by the default's ordinal, lists the sides seen on successive view
            // key presses: a centre default gives 0, -1, 1, 0, while a side default alternates
            // left and right and never shows centre.
            int[][] sides = {{-1, 1, -1}, {0, -1, 1, 0}, {1, -1, 1}};
            for (CombatConfig.ShoulderPosition def : CombatConfig.ShoulderPosition.values()) {
                CombatConfig.CAMERA_DEFAULT_SHOULDER.set(def);
                enterCombat();
                for (int side : sides[def.ordinal()]) {
                    assertCamera(shoulder(side), host.renderFrame());
                    CombatClient.KEY_VIEW.click();
                    host.tick();
                }
                CombatClient.KEY_TOGGLE.click();
                host.tick();
            }
        } finally {
            CombatConfig.CAMERA_DEFAULT_SHOULDER.set(saved);
        }
    }

    @Test
    void theCameraIsLeftAloneWhileSpectatingOrSleeping() {
        enterCombat();
        // Spectating or sleeping, the camera is 4 back from the eye with no side or height offset
        // and the field of view stays 70.
        Vec3 vanilla = local.m_146892_().m_82520_(0, 0, -4);
        local.setSpectator(true);
        GameHost.Frame frame = host.renderFrame();
        assertCamera(vanilla, frame);
        assertEquals(70, frame.fov(), 1e-9);
        local.setSpectator(false);
        local.setSleeping(true);
        assertCamera(vanilla, host.renderFrame());
        local.setSleeping(false);
        assertCamera(shoulder(1), host.renderFrame());
    }

    private static RenderType shield() {
        return RenderType.m_110470_(BarrierShieldModel.TEXTURE);
    }

    /**
     * These render types are the keys the frame's vertex and colour maps are read with.
     */
    private static final RenderType SPARKS =
            RenderType.m_110436_(new ResourceLocation("combatmode", "textures/effect/perfect_parry_spark.png"), 0, 0);
    private static final RenderType GHOST =
            RenderType.m_110473_(new ResourceLocation("minecraft", "textures/entity/player.png"));

    private static final ResourceLocation PERFECT_SOUND = new ResourceLocation("combatmode", "perfect_parry");

    private static InputStream asset(String path) {
        // Returns null for a missing file, so each assertNotNull shows that the named asset
        // exists.
        return ClientViewTest.class.getClassLoader().getResourceAsStream("assets/combatmode/" + path);
    }

    @Test
    void theArtTheCodeNamesIsThereAndTheBulletTimeFilmLoads() throws Exception {
        assertEquals(64, ImageIO.read(asset(BarrierShieldModel.TEXTURE.m_135815_())).getWidth());
        assertNotNull(ImageIO.read(asset("textures/effect/perfect_parry_spark.png")));
        JsonObject sounds = JsonParser.parseReader(new InputStreamReader(asset("sounds.json"))).getAsJsonObject();
        for (String name : new String[] {"normal_parry", PERFECT_SOUND.m_135815_()}) {
            // Each sound's first entry is taken and the namespace before ':' is cut off to find
            // its .ogg file.
            String file = sounds.getAsJsonObject(name).getAsJsonArray("sounds").get(0).getAsString();
            assertNotNull(asset("sounds/" + file.substring(file.indexOf(':') + 1) + ".ogg"), name);
        }
        // The demo command returns 1; a frame is then drawn and the film filter must still be on.
        assertEquals(1, host.command(player, "combatmode demo"));
        host.renderFrame();
        assertTrue(BulletTimeClient.filterEnabled(), "the film filter did not switch itself off");
    }

    @Test
    void guardShowsAShieldAParrySparksABrokenEffectStopsAloneAndADashLeavesGhosts() {
        Mob mob = host.spawn(new Mob(host.overworld()), false);
        try {
            enterCombat();
            CombatClient.KEY_PARRY.setDown(true);
            host.tick();
            GameHost.Frame frame = host.renderFrame();
            // The guard shield is drawn as 96 vertices.
            assertEquals(96, frame.buffers().vertices.get(shield()), "12 boxes of 8 corners");
            assertEquals(0xFFE593, frame.buffers().colors.get(shield()) & 0xFFFFFF, "gold in the perfect window");
            host.tick(25);
            assertEquals(0xC1E5FF, host.renderFrame().buffers().colors.get(shield()) & 0xFFFFFF, "cold after it");

            // Releasing and pressing parry again restarts the perfect window, so the mob's hit
            // counts as a perfect parry.
            CombatClient.KEY_PARRY.setDown(false);
            host.tick();
            CombatClient.KEY_PARRY.setDown(true);
            host.tick();
            player.m_6469_(player.m_9236_().m_269111_().mobAttack(mob), 4F);
            frame = host.renderFrame();
            assertEquals(0xFFD666, frame.buffers().colors.get(shield()) & 0xFFFFFF, "gold flash");
            assertEquals(12, frame.buffers().vertices.get(SPARKS), "three spark quads");
            assertTrue(local.played.stream().anyMatch(e -> e.location().equals(PERFECT_SOUND)));
            host.tick(5);
            int spark = host.renderFrame().buffers().colors.get(SPARKS);
            assertEquals(0xFF, spark >>> 24, "sparks keep full alpha");
            // Equal red and blue channels show the sparks fade evenly toward black rather than
            // shifting toward red.
            assertEquals(spark >> 16 & 0xFF, spark & 0xFF, "sparks fade toward black, not toward red");
            assertTrue((spark & 0xFF) < 0xFF, "faded");
            // A frame whose camera cannot give its rotation breaks only the sparks.
            Camera broken = new Camera() {
                @Override
                public Quaternionf m_253121_() {
                    throw new IllegalStateException("no rotation");
                }
            };
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                    new PoseStack(), 1F, broken));
            frame = host.renderFrame();
            // After the broken frame the next frame has no spark vertices while the shield is
            // still drawn.
            assertFalse(frame.buffers().vertices.containsKey(SPARKS));
            assertEquals(96, frame.buffers().vertices.get(shield()));

            CombatClient.KEY_PARRY.setDown(false);
            // 20 ticks after releasing parry the shield is gone; a dodge then leaves ghosts 3
            // ticks later that have faded 30 ticks after that.
            host.tick(20);
            assertFalse(host.renderFrame().buffers().vertices.containsKey(shield()));
            CombatClient.KEY_DODGE.click();
            host.tick(3);
            assertTrue(host.renderFrame().buffers().vertices.containsKey(GHOST), "dash ghosts");
            host.tick(30);
            assertFalse(host.renderFrame().buffers().vertices.containsKey(GHOST), "faded");
        } finally {
            // Removed in finally so the mob does not stay in the world after this test.
            mob.m_146870_();
        }
    }
}
