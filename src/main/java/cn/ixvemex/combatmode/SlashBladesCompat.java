/*
 * Decides whether an item stack, an item, or a living entity's m_21205_ stack comes from one of a
 * configured set of registry namespaces, by comparing strings only. Every isExternalItem call
 * parses CombatConfig.EXTERNAL_RANK_MOD_IDS again through configuredIds, so a config edit applies
 * from the next check onward.
 */
package cn.ixvemex.combatmode;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 外部模组（如 {@code slashblade}）兼容层。
 *
 * <p>本类不依赖外部模组的任何类，只按物品注册名的命名空间字符串匹配。
 * 命名空间列表来自配置 {@code EXTERNAL_RANK_MOD_IDS}，为空时使用内置兜底集合。
 * 未安装对应模组时不会有物品被命中，判定恒为 false。</p>
 */
public final class SlashBladesCompat {

    /** 配置未给出任何命名空间时的兜底集合。 */
    private static final Set<String> FALLBACK_IDS =
            Set.of("slashblade", "slashblades");

    private SlashBladesCompat() {}

    /** 读取外部模组命名空间白名单（小写、去空白、去分隔符空项）；结果为空时返回兜底集合。 */
    public static Set<String> configuredIds() {
        Set<String> out = new HashSet<>();
        try {
            String raw = CombatConfig.EXTERNAL_RANK_MOD_IDS.get();
            if (raw != null) {
                // Splits on any run of commas, semicolons or whitespace, and drops empty pieces;
                // for example " SlashBlade, foo;;bar" yields slashblade, foo and bar.
                for (String part : raw.split("[,;\\s]+")) {
                    String s = part.trim().toLowerCase(Locale.ROOT);
                    if (!s.isEmpty()) out.add(s);
                }
            }
        } catch (Exception ignored) {
            // 配置未就绪时忽略，回退到兜底集合。
        }
        // An unset, blank or throwing config ends here with an empty set, so the two fallback ids
        // are returned.
        return out.isEmpty() ? FALLBACK_IDS : out;
    }

    /** 该 stack 的物品是否来自配置登记的外部模组命名空间。 */
    public static boolean isExternalItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return isExternalItem(stack.m_41720_());
    }

    public static boolean isExternalItem(Item item) {
        if (item == null) return false;
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(item);
        if (key == null) return false;
        String ns = key.m_135827_().toLowerCase(Locale.ROOT);
        Set<String> ids = configuredIds();
        if (ids.contains(ns)) return true;
        // 同时允许命名空间前缀匹配。
        for (String id : ids) {
            // This prefix test lets the id slashblade also accept a namespace such as
            // slashblade_extra, and it already covers every exact match.
            if (ns.startsWith(id)) return true;
        }
        return false;
    }

    public static boolean isUsingExternalRank(LivingEntity e) {
        if (e == null) return false;
        return isExternalItem(e.m_21205_());
    }
}
