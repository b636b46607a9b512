/*
 * Registers the /combatmode command tree and a bare "shuoming" alias whenever Forge fires its
 * command-registration event, so register() must run during setup for any of the commands to
 * exist. Subcommands hand out the manual, print help or the live config values, give element
 * bottles, or preview the bullet-time client effect. Each executor returns the integer Brigadier
 * reports as the command result, 0 marking a refusal. Giving the manual to another player and the
 * demo are behind the level-2 permission check.
 */
package cn.ixvemex.combatmode;

import cn.ixvemex.combatmode.net.CombatNetwork;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.command.EnumArgument;

public final class CombatCommands {
    private CombatCommands() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(CombatCommands::onRegister);
    }

    private static void onRegister(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        // A bare "manual" targets the caller, and giveManual handles a source with no player;
        // "bottle" needs "all" or an element, and "demo" takes an optional seconds value limited
        // to 1 through 10.
        dispatcher.register(
                Commands.m_82127_("combatmode")
                        .then(Commands.m_82127_("help")
                                .executes(CombatCommands::help))
                        .then(Commands.m_82127_("manual")
                                .executes(ctx -> giveManual(ctx.getSource(), ctx.getSource().m_230896_()))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .requires(src -> src.m_6761_(2))
                                        .executes(ctx -> giveManual(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player")))))
                        .then(Commands.m_82127_("status")
                                .executes(CombatCommands::status))
                        .then(Commands.m_82127_("bottle")
                                .then(Commands.m_82127_("all").executes(ctx -> giveBottles(ctx.getSource(), null)))
                                .then(Commands.m_82129_("element", EnumArgument.enumArgument(Element.class))
                                        .executes(ctx -> giveBottles(ctx.getSource(),
                                                ctx.getArgument("element", Element.class))))
                                .executes(ctx -> {
                                    // A bare "/combatmode bottle" only sends the usage text as an
                                    // error and returns 0.
                                    ctx.getSource().m_81352_(
                                            Component.m_237115_("combatmode.command.bottle_usage"));
                                    return 0;
                                }))
                        .then(Commands.m_82127_("demo")
                                .requires(src -> src.m_6761_(2))
                                .executes(CombatCommands::demo)
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 10))
                                        .executes(CombatCommands::demo)))
        );
        // Short alias that hands out the manual.
        dispatcher.register(Commands.m_82127_("shuoming")
                .executes(ctx -> giveManual(ctx.getSource(), ctx.getSource().m_230896_())));
    }

    /** {@code /combatmode help} — chat summary plus a clickable manual link. */
    private static int help(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        src.m_288197_(() -> Component.m_237115_("combatmode.command.header")
                .m_130940_(ChatFormatting.GOLD), false);
        // The result is the number of chat sections sent, so five sections give 5; the header and
        // footer lines are not counted.
        List<Component> sections = CombatManualContent.chatSections();
        for (Component line : sections) {
            src.m_288197_(() -> line.m_6881_().m_130940_(ChatFormatting.WHITE), false);
        }
        // The footer goes last, after every section line, so its links sit under the listing.
        src.m_288197_(CombatCommands::clickable, false);
        return sections.size();
    }

    /** Clickable footer under the help listing. */
    private static Component clickable() {
        // Clicking runs "/combatmode manual" for the clicker, and hovering shows the hint key; the
        // status link below works the same way with "/combatmode status".
        MutableComponent book = Component.m_237115_("combatmode.command.open_book")
                .m_130938_(style -> style.m_131140_(ChatFormatting.AQUA).m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/combatmode manual"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("combatmode.command.open_book.hover"))));
        MutableComponent config = Component.m_237115_("combatmode.command.status")
                .m_130938_(style -> style.m_131140_(ChatFormatting.AQUA).m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/combatmode status"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("combatmode.command.status.hover"))));
        // Pieces are appended in reading order: grey head, book link, grey middle, status link,
        // grey tail.
        return Component.m_237119_()
                .m_7220_(Component.m_237115_("combatmode.command.footer.head").m_130940_(ChatFormatting.GRAY))
                .m_7220_(book)
                .m_7220_(Component.m_237115_("combatmode.command.footer.mid").m_130940_(ChatFormatting.GRAY))
                .m_7220_(config)
                .m_7220_(Component.m_237115_("combatmode.command.footer.tail").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Hands out the skill manual via {@link CombatManuals#give}; when that is not a Patchouli copy, the
     * client is also told to open it.
     */
    private static int giveManual(CommandSourceStack src, ServerPlayer target) {
        // No player resolved for the target, for example when the alias or bare "manual" is run
        // from a non-player source.
        if (target == null) {
            src.m_81352_(Component.m_237115_("combatmode.command.need_player"));
            return 0;
        }
        // The returned flag picks both the confirmation text and whether the client is told to
        // open the book.
        boolean patchouliCopy = CombatManuals.give(target);
        String key = patchouliCopy ? "combatmode.book.given_patchouli" : "combatmode.book.given";
        target.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GOLD), true);
        // Non-Patchouli copies are opened directly on the client.
        if (!patchouliCopy) CombatNetwork.sendOpenManual(target);
        // The caller gets a separate grey confirmation only when handing the book to someone else,
        // compared by entity reference.
        if (src.m_81373_() != target) {
            src.m_288197_(() -> Component.m_237110_("combatmode.book.given_other", target.m_5446_())
                    .m_130940_(ChatFormatting.GRAY), true);
        }
        return 1;
    }

    /**
     * Gives the calling player one bottle per {@link Element}, or only the chosen element's bottle, using the
     * items from {@link CombatItems}.
     */
    private static int giveBottles(CommandSourceStack src, Element only) throws CommandSyntaxException {
        // With no player behind the source this throws, and the CommandSyntaxException reaches
        // Brigadier as a command error.
        ServerPlayer player = src.m_81375_();
        int n = 0;
        // With only null every element is tried; with one element chosen the loop adds at most one
        // bottle, so the result is 0 or 1.
        for (Element e : Element.values()) {
            if (only != null && only != e) continue;
            // Only bottles that fit in the inventory are counted as given.
            if (player.m_150109_().m_36054_(new ItemStack(CombatItems.item(e)))) n++;
        }
        // The lambda below needs an effectively final copy, since n changes in the loop.
        int count = n;
        src.m_288197_(() -> Component.m_237110_("combatmode.command.bottle_given", count)
                .m_130940_(ChatFormatting.GOLD), false);
        return count;
    }

    /** {@code /combatmode status} — lists the current config values. */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        // Always returns 1; each row reads its config value at the moment the command runs.
        CommandSourceStack src = ctx.getSource();
        src.m_288197_(() -> Component.m_237115_("combatmode.status.header")
                .m_130940_(ChatFormatting.GOLD), false);
        row(src, "combatmode.status.window", CombatConfig.perfectWindowTicks());
        row(src, "combatmode.status.stamina", CombatConfig.MAX_STAMINA.get());
        row(src, "combatmode.status.dodge_cost", CombatConfig.DODGE_COST.get());
        row(src, "combatmode.status.parry_cost", CombatConfig.PARRY_COST.get());
        row(src, "combatmode.status.parry_cap", CombatConfig.PARRY_COST_CAP.get());
        row(src, "combatmode.status.paralysis", CombatConfig.PARALYSIS_TICKS.get());
        row(src, "combatmode.status.counter",
                CombatConfig.COUNTER_MAX_STACKS.get() + " x " + CombatConfig.COUNTER_DAMAGE_PERCENT.get() + "%");
        // The ratio is printed as a whole percent, so 0.25 shows as "25%".
        row(src, "combatmode.status.heal", String.format(Locale.ROOT, "%.0f%%", CombatConfig.HEAL_RATIO.get() * 100.0D));
        // Packs enabled flag, duration, cooldown and radius into one row, for example "ON 100t /
        // 200t / 8.0格".
        row(src, "combatmode.status.bullet", (CombatConfig.BULLET_TIME_ENABLED.get() ? "ON " : "OFF ")
                + CombatConfig.BULLET_TIME_TICKS.get() + "t / "
                + CombatConfig.BULLET_TIME_COOLDOWN_TICKS.get() + "t / "
                + CombatConfig.BULLET_TIME_RADIUS.get() + "格");
        row(src, "combatmode.status.filter", CombatConfig.BULLET_TIME_FILTER.get() ? "ON" : "OFF");
        row(src, "combatmode.status.projectile", CombatConfig.PARRY_PROJECTILE.get() ? "ON" : "OFF");
        return 1;
    }

    /** Row for {@link #status}: grey label, cyan value. */
    private static void row(CommandSourceStack src, String key, Object value) {
        // Each row is the grey translated label followed by ": value" in cyan, with value turned
        // to text by string concatenation.
        src.m_288197_(() -> Component.m_237115_(key)
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(": " + value).m_130940_(ChatFormatting.AQUA)), false);
    }

    /**
     * Sends the bullet-time start packet to the caller only, so the client effect can be previewed for
     * {@code seconds} (default 2) without freezing anything on the server.
     */
    private static int demo(CommandContext<CommandSourceStack> ctx) {
        // A non-player source gets the need_player error and result 0.
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237115_("combatmode.command.need_player"));
            return 0;
        }
        int seconds;
        // When the optional seconds argument was not typed, Brigadier throws
        // IllegalArgumentException, so the default of 2 seconds applies.
        try {
            seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        } catch (IllegalArgumentException noArg) {
            seconds = 2;
        }
        // At 20 ticks per second, 3 seconds gives 60 ticks, sent as both duration and cooldown;
        // radius is fixed at 8 and centred on the player's exact position, not a chunk centre as
        // BulletTimeManager.tryTrigger does.
        int ticks = seconds * 20;
        CombatNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CombatNetwork.BulletTimeStartS2C(ticks, ticks, player.m_20185_(),
                        player.m_20186_(), player.m_20189_(), 8.0f));
        // The hint goes to the action bar, and no session is created, so nothing is frozen and no
        // cooldown is stored.
        player.m_5661_(Component.m_237115_("combatmode.command.demo_hint")
                .m_130940_(ChatFormatting.GRAY), true);
        return 1;
    }
}
