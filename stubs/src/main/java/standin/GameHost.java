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
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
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
        server.m_6846_().add(player);
        LocalPlayer local = new LocalPlayer(Minecraft.m_91087_(), clientLevel, name);
        Minecraft.m_91087_().f_91074_ = local;
        clientLevel.addEntity(local);
        SimpleChannel.localServerPlayer = player;
        spawn(player, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs the player out on both sides. */
    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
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
        return true;
    }

    /** A player's melee swing at a target: Forge's attack and critical-hit events, then the hurt. */
    public boolean attack(Player player, LivingEntity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player))) return false;
        float damage = (float) player.m_21133_(Attributes.f_22281_);
        CriticalHitEvent crit = new CriticalHitEvent(player, target, 1.5F);
        MinecraftForge.EVENT_BUS.post(crit);
        if (crit.getResult() == Event.Result.ALLOW) damage *= crit.getDamageModifier();
        return target.m_6469_(player.m_9236_().m_269111_().m_269075_(player), damage);
    }

    /** What the game keeps in step on the client: the local player's effects, health and level. */
    private void syncLocalPlayer(ServerPlayer player, LocalPlayer local) {
        for (MobEffectInstance effect : new ArrayList<>(local.activeEffects())) {
            if (!player.m_21023_(effect.effect())) local.m_21195_(effect.effect());
        }
        for (MobEffectInstance e : player.activeEffects()) {
            local.m_7292_(new MobEffectInstance(e.effect(), e.m_19557_(), e.m_19564_(), e.ambient(), e.visible(),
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
}
