/*
 * Entry point built by the mod loader. It registers the common config, the item and menu
 * registries, the network channel and each gameplay subsystem, then runs client setup only on the
 * client. The item and menu registries, the counter manager and the client init are handed the mod
 * event bus; the remaining calls take no bus argument.
 */
package cn.ixvemex.combatmode;

import cn.ixvemex.combatmode.client.CombatClient;
import cn.ixvemex.combatmode.net.CombatNetwork;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * 模组入口：注册配置、注册表、网络，并把各子系统挂到事件总线上。
 */
@Mod(CombatModeMod.MOD_ID)
public final class CombatModeMod {

    public static final String MOD_ID = "combatmode";

    public CombatModeMod() {
        // ---- config ----
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CombatConfig.SPEC);

        // ---- registries ----
        CombatItems.init(FMLJavaModLoadingContext.get().getModEventBus());
        CombatMenus.init(FMLJavaModLoadingContext.get().getModEventBus());

        // ---- network ----
        CombatNetwork.init();

        // ---- systems ----
        CombatGameEvents.register();
        CombatCounterManager.init(FMLJavaModLoadingContext.get().getModEventBus());
        CombatRankManager.register();
        BulletTimeManager.register();
        ElementalManager.register();
        ElementalReactions.register();
        ElementalLoot.register();
        ResonanceManager.register();
        StunManager.register();
        CombatCommands.register();
        CombatWelcome.register();

        // ---- client-only init ----
        if (FMLEnvironment.dist.isClient()) {
            // The dist check keeps client-only classes from being loaded on a dedicated server.
            CombatClient.init(FMLJavaModLoadingContext.get().getModEventBus());
        }
    }
}
