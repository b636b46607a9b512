// Stand-in for the game and Forge loading and running a mod: the host that tests and the example drive
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads one mod as a client with an integrated server (once per JVM), logs players in and out, runs ticks,
 * commands, right-clicks and HUD frames the way the game and Forge would.
 */
public final class GameHost {
    /** A second vanilla tab, so that a mod's tab listener can be seen to ignore other tabs. */
    public static final ResourceKey<?> OTHER_TAB = ResourceKey.m_135785_(
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "creative_mode_tab")),
            new ResourceLocation("minecraft", "combat"));

    private static GameHost instance;

    public final Object mod;
    public final MinecraftServer server = new MinecraftServer();
    public final ClientLevel clientLevel = new ClientLevel(MinecraftServer.OVERWORLD);
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final Map<ResourceKey<?>, List<Item>> creativeTabs = new LinkedHashMap<>();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<ServerPlayer, Integer> permissions = new HashMap<>();
    /** What the game saves of each player at logout and reads back at the next login (Forge's persistent data). */
    private final Map<UUID, CompoundTag> savedData = new HashMap<>();

    private GameHost(Class<?> modClass) throws ReflectiveOperationException {
        FMLEnvironment.dist = Dist.CLIENT;
        mod = modClass.getDeclaredConstructor().newInstance();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(ForgeRegistries.MOB_EFFECTS));
        modBus.post(new RegisterEvent(ForgeRegistries.MENU_TYPES));
        for (ResourceKey<?> tab : List.of(CreativeModeTabs.f_256869_, OTHER_TAB)) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            creativeTabs.put(tab, event.accepted);
        }
        for (ModConfig config : ModLoadingContext.get().configs) {
            config.getSpec().load(Path.of("config", config.getFileName()));
        }
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        keyMappings.addAll(keys.mappings);
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        modBus.post(clientSetup);
        clientSetup.work.forEach(Runnable::run);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        Minecraft.m_91087_().f_91073_ = clientLevel;
    }

    /** Loads the mod the first time; later calls return the same running game. */
    public static synchronized GameHost boot(Class<?> modClass) {
        if (instance == null) {
            try {
                instance = new GameHost(modClass);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("could not construct " + modClass.getName(), e);
            }
        }
        return instance;
    }

    public ServerLevel overworld() {
        return server.m_129783_();
    }

    /** Logs a player in on the server and makes it the client's local player. */
    public ServerPlayer login(String name, int permission) {
        ServerPlayer player = new ServerPlayer(server, overworld(), name);
        permissions.put(player, permission);
        CompoundTag saved = savedData.get(player.m_20148_());
        if (saved != null) player.getPersistentData().putAll(saved);
        server.m_6846_().add(player);
        connectClient(player);
        spawn(player, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The client's local player for this server player, linked to it through the network loopback. */
    private LocalPlayer connectClient(ServerPlayer player) {
        LocalPlayer local = new LocalPlayer(Minecraft.m_91087_(), clientLevel, player.name());
        Minecraft.m_91087_().f_91074_ = local;
        clientLevel.addEntity(local);
        SimpleChannel.localServerPlayer = player;
        return local;
    }

    /** Logs the player out on both sides. */
    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedData.put(player.m_20148_(), player.getPersistentData().m_6426_());
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && SimpleChannel.localServerPlayer == player) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
            clientLevel.removeEntity(mc.f_91074_);
            mc.f_91074_ = null;
            mc.m_91152_(null);
            SimpleChannel.localServerPlayer = null;
        }
        server.m_6846_().remove(player);
        player.m_9236_().removeEntity(player);
        permissions.remove(player);
    }

    /** Adds an entity to its level and tells the game bus it joined. */
    public <T extends Entity> T spawn(T entity, boolean loadedFromDisk) {
        entity.m_9236_().addEntity(entity);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, entity.m_9236_(), loadedFromDisk));
        return entity;
    }

    public CommandSourceStack source(ServerPlayer player) {
        return new CommandSourceStack(server, player, permissions.getOrDefault(player, 0));
    }

    /** Runs a line the player typed (with or without the leading slash); a syntax error is reported as failure. */
    public int command(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    public int command(ServerPlayer player, String line) {
        return command(source(player), line);
    }

    /** A right click with the item in hand: Forge's event first, then the item's own use unless cancelled. */
    public boolean rightClickItem(Player player, InteractionHand hand) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) return false;
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return false;
        stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
        // True once the item's use runs, whatever it returns; the game goes by the item's own
        // result.
        return true;
    }

    /** A player's melee swing at a target: Forge's attack and critical-hit events, then the hurt. */
    public boolean attack(Player player, LivingEntity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player))) return false;
        // Uses the full attack-damage attribute, whereas the game also scales it by attack
        // cooldown and adds enchantment bonuses.
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        CriticalHitEvent crit = new CriticalHitEvent(player, target, 1.5F);
        MinecraftForge.EVENT_BUS.post(crit);
        // Without ALLOW there is no critical hit here; the game also crits on DEFAULT when the
        // vanilla conditions hold, such as falling.
        if (crit.getResult() == Event.Result.ALLOW) damage *= crit.getDamageModifier();
        return target.m_6469_(player.m_9236_().m_269111_().m_269075_(player), damage);
    }

    /** The local client player when it stands for this server player, else null. */
    private LocalPlayer localOf(Player player) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        return local != null && SimpleChannel.localServerPlayer == player ? local : null;
    }

    /** Posts a player's action on the client first (for the local player) and, unless cancelled there, on the server. */
    private <E extends Event> E clientThenServer(Player player, Function<Player, E> make) {
        LocalPlayer local = localOf(player);
        if (local != null) {
            E event = make.apply(local);
            if (MinecraftForge.EVENT_BUS.post(event)) return event;
        }
        E event = make.apply(player);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** A right click on a block; the last event posted tells what was cancelled or denied (use block / use item). */
    public PlayerInteractEvent.RightClickBlock rightClickBlock(Player player, InteractionHand hand) {
        return clientThenServer(player, p -> new PlayerInteractEvent.RightClickBlock(p, hand));
    }

    /** A left click on a block (starting to break it); false when cancelled. */
    public boolean leftClickBlock(Player player, InteractionHand hand) {
        return !clientThenServer(player, p -> new PlayerInteractEvent.LeftClickBlock(p, hand)).isCanceled();
    }

    /** Using a bucket on the world; false when cancelled. */
    public boolean fillBucket(Player player) {
        return !clientThenServer(player, FillBucketEvent::new).isCanceled();
    }

    /** A right click on an entity, on the server: the specific-spot event, then the plain one; false when cancelled. */
    public boolean interact(Player player, InteractionHand hand, Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, target))) return false;
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
    }

    /**
     * A projectile reaching an entity: Forge's impact event, then (unless it passes or stops) the hit with the
     * projectile's damage (arrows: arrow damage, others: thrown), after which the projectile is gone.
     */
    public ProjectileImpactEvent.ImpactResult projectileHit(Projectile projectile, LivingEntity target, float damage) {
        ProjectileImpactEvent event = new ProjectileImpactEvent(projectile, new EntityHitResult(target));
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getImpactResult();
        if (event.getImpactResult() == ProjectileImpactEvent.ImpactResult.DEFAULT) {
            DamageSources sources = target.m_9236_().m_269111_();
            target.m_6469_(projectile instanceof AbstractArrow ? sources.arrow(projectile, projectile.m_19749_())
                    : sources.source(DamageTypes.THROWN, projectile, projectile.m_19749_()), damage);
            projectile.m_146870_();
        }
        return event.getImpactResult();
    }

    /** What the game keeps in step on the client: the local player's effects, health and level. */
    private void syncLocalPlayer(ServerPlayer player, LocalPlayer local) {
        for (MobEffectInstance effect : new ArrayList<>(local.activeEffects())) {
            if (!player.m_21023_(effect.effect())) local.m_21195_(effect.effect());
        }
        for (MobEffectInstance e : player.activeEffects()) {
            local.m_7292_(new MobEffectInstance(e.effect(), e.m_19557_(), e.m_19564_(), e.m_19571_(), e.visible(),
                    e.showIcon()));
        }
        local.m_21153_(player.m_21223_());
        local.f_36078_ = player.f_36078_;
    }

    /** One game tick: the server with its levels and entities, then the client. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        for (ServerLevel level : server.levels()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            for (Entity entity : new ArrayList<>(level.entities())) {
                if (entity.m_213877_()) continue;
                if (entity instanceof Player player) {
                    MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                    player.tick();
                    MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
                } else if (entity instanceof LivingEntity living) {
                    if (!MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living))) living.tick();
                } else {
                    entity.tick();
                }
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
            // Time advances after the entities tick; the game advances it before, so entities here
            // see the previous tick's time.
            level.setGameTime(level.m_46467_() + 1);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        server.tickCount++;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && SimpleChannel.localServerPlayer != null) {
            syncLocalPlayer(SimpleChannel.localServerPlayer, mc.f_91074_);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91074_ != null) {
            mc.f_91074_.tickInput();
            mc.f_91074_.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        clientLevel.setGameTime(clientLevel.m_46467_() + 1);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** One HUD frame; what was drawn can be read back from the returned graphics. */
    public GuiGraphics renderHud() {
        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }

    /** What one frame showed: camera, field of view, whether the vanilla crosshair drew, HUD, world buffers. */
    public record Frame(Camera camera, double fov, boolean vanillaCrosshair, GuiGraphics hud,
                        MultiBufferSource.BufferSource buffers) {}

    /** One frame as the game renders it: camera set up (third person 4 blocks off the eye) and posted, FOV 70,
     *  the level stages (world buffers cleared first), the crosshair layer, then the HUD. */
    public Frame renderFrame() {
        Minecraft mc = Minecraft.m_91087_();
        float pt = mc.getPartialTick();
        Camera camera = new Camera();
        LocalPlayer p = mc.f_91074_;
        if (p != null) {
            CameraType type = mc.f_91066_.m_92176_();
            Vec3 eye = p.m_20299_(pt), look = p.m_20252_(pt);
            // The camera always sits 4 blocks off the eye; the game pulls it closer when blocks
            // are in the way.
            Vec3 pos = type == CameraType.FIRST_PERSON ? eye
                    : eye.m_82549_(look.m_82490_(type == CameraType.THIRD_PERSON_BACK ? -4 : 4));
            camera.setup(p, type != CameraType.FIRST_PERSON, pos, p.m_5675_(pt),
                    (float) Math.toDegrees(-Math.asin(look.f_82480_)));
        }
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, pt));
        // FOV always starts at 70 here; the game starts from the player's FOV option, changed by
        // effects such as sprinting.
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(camera, pt, 70.0, true);
        MinecraftForge.EVENT_BUS.post(fov);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.vertices.clear();
        buffers.colors.clear();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), pt, camera));
        }
        boolean crosshair =
                !MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(VanillaGuiOverlay.CROSSHAIR.type()));
        return new Frame(camera, fov.getFOV(), crosshair, renderHud(), buffers);
    }

    /** A key pressed while a screen is open: true when the screen gets it (Forge's event not cancelled). */
    public boolean keyInScreen(int keyCode, int scanCode) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        return screen != null
                && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, scanCode));
    }

    /** A mouse click while a screen is open: true when the screen gets it (Forge's event not cancelled). */
    public boolean clickInScreen(double x, double y) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        return screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y));
    }

    /** One frame of the open screen (none open: nothing drawn); what was drawn can be read back. */
    public GuiGraphics renderScreen() {
        GuiGraphics graphics = new GuiGraphics();
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.render(graphics, 0, 0, 1F);
        return graphics;
    }

    /** The player closes the open container screen (Escape): the client's and the server's menus are closed. */
    public void closeScreen(ServerPlayer player) {
        LocalPlayer local = localOf(player);
        if (local != null) {
            local.f_36096_.m_6877_(local);
            local.f_36096_ = local.f_36095_;
            Minecraft.m_91087_().m_91152_(null);
        }
        player.f_36096_.m_6877_(player);
        player.f_36096_ = player.f_36095_;
    }

    /** The player respawns after death: a new player object takes over on both sides (clone events), then respawns. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer fresh = new ServerPlayer(server, (ServerLevel) old.m_9236_(), old.name());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        server.m_6846_().remove(old);
        old.m_9236_().removeEntity(old);
        Integer permission = permissions.remove(old);
        if (permission != null) permissions.put(fresh, permission);
        server.m_6846_().add(fresh);
        LocalPlayer local = localOf(old);
        if (local != null) {
            clientLevel.removeEntity(local);
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(local, connectClient(fresh)));
        }
        spawn(fresh, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }

    /** The server loads a loot table (from a data pack): Forge's load event may add to it. */
    public LootTable loadLootTable(ResourceLocation name) {
        LootTable table = new LootTable();
        MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(name, table));
        return table;
    }
}
