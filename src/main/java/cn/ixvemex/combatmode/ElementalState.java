/*
 * Keeps a player's element data and the element stacks on living entities in entity persistent
 * NBT. Player data lives in one compound under TAG, reached through data(): a RACK_SIZE string
 * list for the rack, an int array of orb indices, and three pend fields for a single pending
 * accumulation with an expiry tick. Stacks live under ATTACH_TAG as a list of {e, until} entries.
 * attach, attachments and extendAttachments all go through attachmentsTag, which migrates the
 * single-entry layout and drops expired entries before handing back the list they edit. Every time
 * check compares against a now tick the caller passes in.
 */
package cn.ixvemex.combatmode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 元素系统的玩家持久数据（PersistentData 下的 {@value TAG} 复合标签）与受击方状态。
 *
 * <p>蒸馏槽（4 格）以元素标签字符串列表保存，每格要么是元素、要么为空字符串；
 * 另保存待蒸馏的元素球序号与进行中的产物累积（带过期时刻）。</p>
 *
 * <p>受叠状态：命中后留下的附着式叠层。叠层不会相互置换，可并存；同元素再命中只续期。
 * 存放在目标实体 PersistentData 的 {@value ATTACH_TAG} 下，
 * 每种叠层一条 {@code {e:ordinal, until:过期tick}}。</p>
 */
public final class ElementalState {

    /** 蒸馏槽槽位数。 */
    public static final int RACK_SIZE = 4;

    /**
     * Key of the player compound; copyOnClone carries only this key across, so stacks under
     * ATTACH_TAG are not copied.
     */
    private static final String TAG = "combatmode_elements";
    /** 击中目标持有的叠层容器，按元素去重。 */
    private static final String ATTACH_TAG = "cmo_attached";

    private ElementalState() {}

    // ---- 蒸馏数据 ----

    private static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        // Stores an empty compound when no compound sits under TAG, so readers see empty lists on
        // first use and writers have a compound to write into.
        if (!root.m_128425_(TAG, Tag.TAG_COMPOUND)) root.m_128365_(TAG, new CompoundTag());
        return root.m_128469_(TAG);
    }

    /** 当前蒸馏槽内容（填入对应元素的瓶子）。 */
    public static SimpleContainer loadRack(Player player) {
        SimpleContainer rack = new SimpleContainer(RACK_SIZE);
        ListTag list = data(player).m_128437_("rack", Tag.TAG_STRING);
        // Reads at most RACK_SIZE entries; a shorter list leaves the later slots empty, e.g. two
        // entries fill slots 0 and 1 only.
        for (int i = 0; i < RACK_SIZE && i < list.size(); i++) {
            Element e = Element.byName(list.m_128778_(i));
            // Names that byName returns null for leave the slot empty; only the element is stored,
            // so a filled slot is rebuilt as a fresh stack of the element's item.
            if (e != null) rack.m_6836_(i, new ItemStack(CombatItems.item(e)));
        }
        return rack;
    }

    /** 按槽位把蒸馏槽内容写回持久数据；非元素瓶的格子存为空字符串。 */
    public static void saveRack(Player player, SimpleContainer rack) {
        ListTag list = new ListTag();
        // Always writes exactly RACK_SIZE entries so positions line up on load; empty slots and
        // items other than ElementalBottleItem are both stored as empty strings.
        for (int i = 0; i < RACK_SIZE; i++) {
            Element e = rack.m_8020_(i).m_41720_() instanceof ElementalBottleItem bottle ? bottle.element() : null;
            list.add(StringTag.m_129297_(e == null ? "" : e.tag()));
        }
        data(player).m_128365_("rack", list);
    }

    /** 蒸馏槽快照（触发判定用），空槽为 null。 */
    public static Element[] rackElements(Player player) {
        Element[] out = new Element[RACK_SIZE];
        ListTag list = data(player).m_128437_("rack", Tag.TAG_STRING);
        // Slots past the stored list or with unresolved names stay null, so the array always has
        // RACK_SIZE entries for ResonanceManager to scan.
        for (int i = 0; i < RACK_SIZE && i < list.size(); i++) {
            out[i] = Element.byName(list.m_128778_(i));
        }
        return out;
    }

    // ---- 蒸馏进度 ----

    /** 待蒸馏的元素球序号列表。 */
    public static List<Integer> orbs(Player player) {
        List<Integer> out = new ArrayList<>();
        for (int v : data(player).m_128465_("orbs")) out.add(v);
        return out;
    }

    public static void saveOrbs(Player player, List<Integer> orbs) {
        int[] arr = new int[orbs.size()];
        // Each entry is unboxed, so a null in orbs throws NullPointerException; the new array
        // replaces the stored one whole.
        for (int i = 0; i < arr.length; i++) arr[i] = orbs.get(i);
        data(player).m_128365_("orbs", new IntArrayTag(arr));
    }

    /** 进行中的产物累积：{@code int[]{elementOrdinal, count}}；无进行中或已过期返回 null。 */
    public static int[] pending(Player player, long now) {
        CompoundTag d = data(player);
        if (!d.m_128441_("pend")) return null;
        int element = d.m_128451_("pend");
        // Rejects the -1 that clearPending writes, and any ordinal that no longer maps to an
        // Element.
        if (element < 0 || element >= Element.values().length) return null;
        // Expiry is strict: with pend_until 100, now 100 still returns the entry and now 101
        // clears it and returns null.
        if (now > d.m_128454_("pend_until")) {
            clearPending(player);
            return null;
        }
        return new int[] {element, d.m_128451_("pend_count")};
    }

    public static void setPending(Player player, Element element, int count, long until) {
        CompoundTag d = data(player);
        // Overwrites all three fields together; until is not checked, so a value already below now
        // expires on the next pending call.
        d.m_128405_("pend", element.ordinal());
        d.m_128405_("pend_count", count);
        d.m_128356_("pend_until", until);
    }

    public static void clearPending(Player player) {
        // Marks the slot empty with -1 instead of deleting keys; pend_count and pend_until stay
        // stored, but pending ignores them.
        data(player).m_128405_("pend", -1);
    }

    // ---- 受叠状态（目标身上） ----

    /** 命中施加一层：已有同型不置换只续期（取更晚过期时刻）；新型并存追加。 */
    public static void attach(LivingEntity victim, Element element, long now, long until) {
        // Expired entries are pruned first, so an element whose stack lapsed is added again fresh
        // instead of extended.
        ListTag list = attachmentsTag(victim, now);
        for (Tag tag : list) {
            CompoundTag t = (CompoundTag) tag;
            if (t.m_128451_("e") == element.ordinal()) {
                // Only moves expiry later: an entry at until 200 hit with until 150 keeps 200, and
                // hit with 250 becomes 250.
                if (t.m_128454_("until") < until) t.m_128356_("until", until);
                return;
            }
        }
        CompoundTag t = new CompoundTag();
        t.m_128405_("e", element.ordinal());
        t.m_128356_("until", until);
        list.add(t);
    }

    /** 当前存活的叠层集合（已过期的自动清理）。 */
    public static EnumSet<Element> attachments(LivingEntity victim, long now) {
        EnumSet<Element> out = EnumSet.noneOf(Element.class);
        // Reading also prunes expired entries and stores an empty holder on an entity that had
        // none.
        for (Tag tag : attachmentsTag(victim, now)) {
            Element e = Element.byId(((CompoundTag) tag).m_128451_("e"));
            if (e != null) out.add(e);
        }
        return out;
    }

    /** 移除指定元素的叠层；清空后删除整个叠层容器。 */
    public static void removeAttachment(LivingEntity victim, Element element) {
        CompoundTag root = victim.getPersistentData();
        // No holder means nothing to remove, and none is created.
        if (!root.m_128425_(ATTACH_TAG, Tag.TAG_COMPOUND)) return;
        CompoundTag holder = root.m_128469_(ATTACH_TAG);
        ListTag live = new ListTag();
        // Neither prunes by time nor migrates; a holder still in the single-entry layout has no
        // list, so the whole holder is removed.
        for (Tag tag : holder.m_128437_("list", Tag.TAG_COMPOUND)) {
            if (((CompoundTag) tag).m_128451_("e") != element.ordinal()) live.add(tag);
        }
        if (live.isEmpty()) {
            root.m_128473_(ATTACH_TAG);
        } else {
            holder.m_128365_("list", live);
        }
    }

    /** 把现有叠层的存活期延长 {@code extraTicks}（从原过期时刻与当前时刻中较晚者起算）。 */
    public static void extendAttachments(LivingEntity victim, long now, long extraTicks) {
        // Only live entries are extended, because attachmentsTag drops expired ones first: until
        // 120, now 100 and extraTicks 40 give 160.
        for (Tag tag : attachmentsTag(victim, now)) {
            CompoundTag t = (CompoundTag) tag;
            t.m_128356_("until", Math.max(t.m_128454_("until"), now) + extraTicks);
        }
    }

    private static ListTag attachmentsTag(LivingEntity victim, long now) {
        CompoundTag root = victim.getPersistentData();
        CompoundTag holder = root.m_128425_(ATTACH_TAG, Tag.TAG_COMPOUND)
                ? root.m_128469_(ATTACH_TAG)
                : new CompoundTag();
        if (!root.m_128425_(ATTACH_TAG, Tag.TAG_COMPOUND)) root.m_128365_(ATTACH_TAG, holder);
        // 旧版单叠存档自动迁移
        if (!holder.m_128441_("list") && holder.m_128441_("element")) {
            ListTag migrated = new ListTag();
            CompoundTag t = new CompoundTag();
            t.m_128405_("e", holder.m_128451_("element"));
            t.m_128356_("until", holder.m_128454_("until"));
            migrated.add(t);
            holder.m_128365_("list", migrated);
            holder.m_128473_("element");
            holder.m_128473_("until");
        }
        ListTag live = new ListTag();
        for (Tag tag : holder.m_128437_("list", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) tag;
            // Keeps entries whose until is strictly after now and writes the pruned list back, so
            // each read also clears expired stacks from saved data.
            if (t.m_128454_("until") > now) live.add(t);
        }
        holder.m_128365_("list", live);
        return live;
    }

    /** 玩家克隆（如重生）时复制元素持久数据。 */
    public static void copyOnClone(Player from, Player to) {
        CompoundTag src = from.getPersistentData();
        // When the source has no element compound nothing is written, and the new player's own
        // data stays as it was.
        if (src.m_128425_(TAG, Tag.TAG_COMPOUND)) {
            to.getPersistentData().m_128365_(TAG, src.m_128469_(TAG).m_6426_());
        }
    }
}
