/*
 * On login, gives the manual once and sends the intro once, each guarded by its own boolean in the
 * player's persistent NBT. The book flag is checked and set first, then the intro flag, so the two
 * happen independently. A Clone listener copies both flags onto the new player object so they
 * survive respawn. intro() builds four chat lines, the last with clickable links that run the
 * mod's manual and help commands.
 */
package cn.ixvemex.combatmode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * 玩家首次登录时发放机制书并发送简短介绍，是否已发送记录在玩家的持久化数据里。
 */
public final class CombatWelcome {

    /**
     * These keys live in the player's persistent data. Renaming them would make existing players
     * receive the book and intro again.
     */
    private static final String INTRO_FLAG = "CombatModeIntroSeen";
    private static final String BOOK_FLAG = "CombatModeManualGiven";

    private CombatWelcome() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(CombatWelcome::onLoggedIn);
        MinecraftForge.EVENT_BUS.addListener(CombatWelcome::onClone);
    }

    /** The player that replaces this one on respawn starts with empty persistent data, so both flags go on. */
    private static void onClone(PlayerEvent.Clone event) {
        for (String key : new String[] {INTRO_FLAG, BOOK_FLAG}) {
            // Only flags that are true are copied; a missing flag reads false and is left unset.
            if (event.getOriginal().getPersistentData().m_128471_(key)) event.getEntity().getPersistentData().m_128379_(key, true);
        }
    }

    private static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are handled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (!player.getPersistentData().m_128471_(BOOK_FLAG)) {
            // The flag is set before give runs, so even if give throws, the book is not offered
            // again on later logins.
            player.getPersistentData().m_128379_(BOOK_FLAG, true);
            // give reports whether the Patchouli form was used, which picks the chat message key
            // shown here.
            boolean patchouliCopy = CombatManuals.give(player);
            player.m_213846_(Component.m_237115_(
                    patchouliCopy ? "combatmode.intro.book_patchouli" : "combatmode.intro.book_plain"
            ).m_130940_(ChatFormatting.GRAY));
        }

        // Checked on its own, so a player who already has the book but not the intro still gets
        // the intro.
        if (player.getPersistentData().m_128471_(INTRO_FLAG)) return;
        player.getPersistentData().m_128379_(INTRO_FLAG, true);
        for (Component line : intro()) {
            player.m_213846_(line);
        }
    }

    /** 游戏内介绍文字（翻译键）。 */
    public static List<Component> intro() {
        // The capacity of 4 matches the four lines added below.
        List<Component> lines = new ArrayList<>(4);
        lines.add(Component.m_237115_("combatmode.intro.title")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // Alternates gray text pieces with bold aqua key names for toggle, dodge and parry, in
        // that order.
        lines.add(Component.m_237119_()
                .m_7220_(Component.m_237115_("combatmode.intro.keys.head").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237115_("combatmode.keyname.toggle").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237115_("combatmode.intro.keys.mid1").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237115_("combatmode.keyname.dodge").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237115_("combatmode.intro.keys.mid2").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237115_("combatmode.keyname.parry").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_7220_(Component.m_237115_("combatmode.intro.keys.tail").m_130940_(ChatFormatting.GRAY)));
        lines.add(Component.m_237119_()
                .m_7220_(Component.m_237115_("combatmode.intro.hook").m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237115_("combatmode.intro.hook2").m_130940_(ChatFormatting.GRAY)));

        // Clicking runs "/combatmode manual", and hovering shows a translated tooltip.
        MutableComponent book = Component.m_237115_("combatmode.command.open_book")
                .m_130938_(style -> style.m_131140_(ChatFormatting.AQUA)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/combatmode manual"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("combatmode.command.open_book.hover"))));

        // Built the same way as the book link, but runs "/combatmode help".
        MutableComponent help = Component.m_237115_("combatmode.command.help")
                .m_130938_(style -> style.m_131140_(ChatFormatting.AQUA)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/combatmode help"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("combatmode.command.help.hover"))));

        // Wraps the two links in gray text pieces to form the final line.
        lines.add(Component.m_237119_()
                .m_7220_(Component.m_237115_("combatmode.intro.more.head").m_130940_(ChatFormatting.GRAY))
                .m_7220_(book)
                .m_7220_(Component.m_237115_("combatmode.intro.more.mid").m_130940_(ChatFormatting.GRAY))
                .m_7220_(help)
                .m_7220_(Component.m_237115_("combatmode.intro.more.tail").m_130940_(ChatFormatting.GRAY)));
        return lines;
    }
}
