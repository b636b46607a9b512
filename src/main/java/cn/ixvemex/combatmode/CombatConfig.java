/*
 * Defines the mod's Forge configuration. A static initializer builds one ForgeConfigSpec, groups
 * typed value handles into named TOML tables, and publishes the finished spec as SPEC. Other code
 * reads each setting through its public handle's get(). The helpers at the end turn the
 * perfect-parry settings into per-tick answers. perfectWindowTicks rewrites two listed window
 * lengths once per run, and inPerfectWindow and perfectWindowRemaining combine its result with
 * parryRearmTicks to place a held defense key inside or outside a repeating window.
 */
package cn.ixvemex.combatmode;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Everything here is static, and the private constructor at the bottom blocks instances. The
 * static block must assign every final handle exactly once or the class does not compile, so a new
 * setting needs both a field and a define call.
 */
public final class CombatConfig {

    /**
     * Assigned last, from builder.build(), after every table opened with push has been closed with
     * pop. It is the object Forge loads, and the handles below return values from that load rather
     * than a copy fixed here.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue DODGE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue PARRY_ENABLED;
    public static final ForgeConfigSpec.BooleanValue PARRY_PROJECTILE;
    public static final ForgeConfigSpec.BooleanValue COMBAT_RESTRICTIONS;
    public static final ForgeConfigSpec.BooleanValue DEFENSE_SOUNDS;

    // 按键默认值版本号：模组改了默认按键就把它 +1，玩家第一次进游戏时自动把还停留在旧默认值的键换成新默认，
    // 玩家自己改成别的键的不会被覆盖
    public static final int KEY_DEFAULTS_VERSION = 2;
    /**
     * Pairs with the constant above. Its generated default is KEY_DEFAULTS_VERSION - 1, which is 1
     * while the constant is 2, so a newly created file always starts one below the current
     * version.
     */
    public static final ForgeConfigSpec.IntValue KEY_DEFAULTS_VERSION_VALUE;
    public static final ForgeConfigSpec.IntValue MAX_STAMINA;
    public static final ForgeConfigSpec.IntValue STAMINA_PER_LEVEL;
    public static final ForgeConfigSpec.IntValue DODGE_COST;
    public static final ForgeConfigSpec.IntValue PARRY_COST;
    public static final ForgeConfigSpec.IntValue REGEN_PER_SECOND;
    public static final ForgeConfigSpec.IntValue REGEN_DELAY_SECONDS;
    public static final ForgeConfigSpec.IntValue PERFECT_WINDOW_TICKS;
    public static final ForgeConfigSpec.IntValue PARRY_REARM_TICKS;
    public static final ForgeConfigSpec.IntValue DODGE_WINDOW_TICKS;
    /**
     * A fraction from 0.0 to 1.0 rather than a percent, unlike the integer *_PERCENT settings
     * beside it.
     */
    public static final ForgeConfigSpec.DoubleValue HEAL_RATIO;
    public static final ForgeConfigSpec.IntValue PARRY_SLOW_PERCENT;
    public static final ForgeConfigSpec.IntValue PARRY_COST_CAP;
    public static final ForgeConfigSpec.IntValue PARALYSIS_TICKS;
    public static final ForgeConfigSpec.IntValue COUNTER_MAX_STACKS;
    public static final ForgeConfigSpec.IntValue COUNTER_DAMAGE_PERCENT;
    public static final ForgeConfigSpec.IntValue COUNTER_DURATION_TICKS;

    // 子弹时间（完美闪避触发）
    public static final ForgeConfigSpec.BooleanValue BULLET_TIME_ENABLED;
    public static final ForgeConfigSpec.BooleanValue BULLET_TIME_DEFER_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue BULLET_TIME_FILTER;
    public static final ForgeConfigSpec.BooleanValue BULLET_TIME_SOUNDS;
    /**
     * Both durations are in game ticks. The cooldown may be 0, its lower bound, while the pause
     * itself has a floor of 10 ticks.
     */
    public static final ForgeConfigSpec.IntValue BULLET_TIME_TICKS;
    public static final ForgeConfigSpec.IntValue BULLET_TIME_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.DoubleValue BULLET_TIME_RADIUS;

    // 元素系统（元素瓶 / H 键瓶架 / 元素球）
    public static final ForgeConfigSpec.BooleanValue ELEMENTS_ENABLED;
    /**
     * Tick intervals and orb counts share one table. ORB_MAX and ORB_START_COUNT both top out at
     * 10, and the three bonus tiers are separate values, not one scaled number.
     */
    public static final ForgeConfigSpec.IntValue ORB_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue ORB_MAX;
    public static final ForgeConfigSpec.IntValue ORB_BONUS_ONE;
    public static final ForgeConfigSpec.IntValue ORB_BONUS_TWO;
    public static final ForgeConfigSpec.IntValue ORB_BONUS_THREE;
    public static final ForgeConfigSpec.IntValue INFUSION_EXPIRE_TICKS;
    public static final ForgeConfigSpec.IntValue ATTACH_TICKS;
    public static final ForgeConfigSpec.IntValue FIRE_BURN_SECONDS;
    public static final ForgeConfigSpec.IntValue FIRE_RESIST_SECONDS;
    public static final ForgeConfigSpec.IntValue DEBUFF_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue NUMBNESS_TICKS_PER_LEVEL;
    public static final ForgeConfigSpec.IntValue ABSORB_TICKS_PER_LEVEL;
    public static final ForgeConfigSpec.IntValue WIND_EXTRA_PERCENT;
    public static final ForgeConfigSpec.IntValue ORB_START_COUNT;
    public static final ForgeConfigSpec.BooleanValue CHEST_LOOT_ENABLED;
    /**
     * A probability from 0.0 to 1.0; 0.35 reads as 35% per chest opened.
     */
    public static final ForgeConfigSpec.DoubleValue CHEST_LOOT_CHANCE;
    public static final ForgeConfigSpec.BooleanValue REACTION_POPUP_CHAT;
    public static final ForgeConfigSpec.IntValue SCALD_TICKS;
    public static final ForgeConfigSpec.IntValue SCALD_INTERVAL_TICKS;
    /**
     * Together with SCALD_TICKS and SCALD_INTERVAL_TICKS, the generated defaults describe 100 / 5
     * = 20 pulses of 1% of maximum health each.
     */
    public static final ForgeConfigSpec.IntValue SCALD_DAMAGE_PERCENT;
    public static final ForgeConfigSpec.IntValue MELT_TICKS;
    public static final ForgeConfigSpec.IntValue MELT_NEXT_HIT_EXPIRE_TICKS;
    public static final ForgeConfigSpec.DoubleValue OVERLOAD_RADIUS;
    public static final ForgeConfigSpec.IntValue OVERLOAD_WINDOW_TICKS;
    public static final ForgeConfigSpec.IntValue KINDLE_TICKS;
    public static final ForgeConfigSpec.IntValue KINDLE_FIRE_EXTEND_SECONDS;
    public static final ForgeConfigSpec.IntValue FREEZE_TICKS;
    public static final ForgeConfigSpec.IntValue TREMBLE_TICKS;
    public static final ForgeConfigSpec.IntValue SHOCK_LEVEL;
    public static final ForgeConfigSpec.DoubleValue SHOCK_RADIUS;
    /**
     * The lower bound of 25 matches the 25-tick step named in the parasite text, so the shortest
     * allowed setting still spans one full step.
     */
    public static final ForgeConfigSpec.IntValue PARASITE_TICKS;
    public static final ForgeConfigSpec.IntValue PARASITE_DAMAGE_PER_HIT;
    public static final ForgeConfigSpec.IntValue CRYSTAL_TICKS;
    public static final ForgeConfigSpec.IntValue CRYSTAL_LEVEL;

    /**
     * Both numbness interval settings sit in the reactions table in the file, even though they
     * tune the thunder debuff.
     */
    public static final ForgeConfigSpec.IntValue NUMBNESS_INTERVAL_BASE_TICKS;
    public static final ForgeConfigSpec.IntValue NUMBNESS_INTERVAL_PERCENT;
    public static final ForgeConfigSpec.IntValue WIND_EXTEND_TICKS;

    // 元素共鸣（瓶架里同种元素放满两瓶触发的持续增益）
    public static final ForgeConfigSpec.BooleanValue RESONANCE_ENABLED;
    public static final ForgeConfigSpec.IntValue RES_HEALTH_PERCENT;
    public static final ForgeConfigSpec.IntValue RES_ARMOR_FLAT;
    public static final ForgeConfigSpec.DoubleValue RES_CRIT_MULTIPLIER;

    // 晕眩值（生物的隐藏属性：砍够了会晕成原地挂机靶）
    public static final ForgeConfigSpec.BooleanValue STUN_ENABLED;
    public static final ForgeConfigSpec.DoubleValue STUN_HEALTH_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue STUN_PARRY_PERCENT;
    public static final ForgeConfigSpec.IntValue STUN_PARALYSIS_TICKS;

    public static final ForgeConfigSpec.BooleanValue CAMERA_ENABLED;
    /**
     * Set with defineEnum, so the file stores the constant's name, such as THIRD_PERSON. The enum
     * names below are therefore part of the config format.
     */
    public static final ForgeConfigSpec.EnumValue<CombatView> DEFAULT_COMBAT_VIEW;
    public static final ForgeConfigSpec.EnumValue<ShoulderPosition> CAMERA_DEFAULT_SHOULDER;
    public static final ForgeConfigSpec.DoubleValue CAMERA_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue CAMERA_SHOULDER_OFFSET;
    public static final ForgeConfigSpec.DoubleValue CAMERA_HEIGHT;
    public static final ForgeConfigSpec.DoubleValue CAMERA_FOV_SCALE;

    /**
     * With the defaults, a dash covers 4 blocks over 8 ticks, which averages 0.5 blocks per tick.
     */
    public static final ForgeConfigSpec.DoubleValue DASH_BLOCKS;
    public static final ForgeConfigSpec.IntValue DASH_TICKS;

    public static final ForgeConfigSpec.BooleanValue RANK_ENABLED;
    public static final ForgeConfigSpec.DoubleValue HIT_GAIN;
    public static final ForgeConfigSpec.DoubleValue PARRY_GAIN;
    public static final ForgeConfigSpec.DoubleValue DODGE_GAIN;
    public static final ForgeConfigSpec.IntValue COMBO_TIMEOUT_SECONDS;
    public static final ForgeConfigSpec.IntValue DECAY_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue HIT_LOSS_PERCENT;
    public static final ForgeConfigSpec.BooleanValue RANK_DAMAGE_SCALING;
    /**
     * A single string, not a list. The default holds two mod ids separated by a comma, and
     * splitting them is left to whoever reads the value.
     */
    public static final ForgeConfigSpec.ConfigValue<String> EXTERNAL_RANK_MOD_IDS;

    /**
     * Renaming or removing a constant changes which strings the file may hold for
     * DEFAULT_COMBAT_VIEW.
     */
    public enum CombatView {
        FIRST_PERSON,
        THIRD_PERSON
    }

    /**
     * Renaming or removing a constant changes which strings the file may hold for
     * CAMERA_DEFAULT_SHOULDER.
     */
    public enum ShoulderPosition {
        LEFT,
        CENTER,
        RIGHT
    }

    static {
        // The key strings passed to define are what the file stores, and several differ from their
        // field names, for example fire_burn_seconds_per_orb, shock_numbness_level and the
        // resonance_* keys. Renaming a key string, not a field, is what separates players from
        // their saved values.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each push opens a table that nests the following keys until the matching pop, and the
        // comment set just before push labels that table. An unbalanced push or pop would move
        // later keys into the wrong table.
        builder.comment("战斗模式功能开关").push("features");
        DODGE_ENABLED = builder.comment("是否允许闪避（默认左ALT，旧版是 Q）").define("dodge_enabled", true);
        PARRY_ENABLED = builder.comment("是否允许格挡（默认按住 R 防御，旧版是 E）").define("parry_enabled", true);
        PARRY_PROJECTILE = builder.comment("是否允许格挡弹射物：箭、雪球、火球、三叉戟等飞到身上会被屏障盾挡下并销毁；完美窗口内挡下 = 完美格挡（火花+反击层数），窗口外挡下 = 普通格挡扣耐力。自己射出的弹射物不会被挡").define("parry_projectile", true);
        COMBAT_RESTRICTIONS = builder.comment(
                "战斗模式中是否禁止与实体交互（右键摸村民、打开村民交易、骑马上船）。手持武器右键打怪/放技能不受这一项影响，仍然照常出手。注意：禁止丢弃物品、禁止对眼前那个方块本身动手（开箱子/按按钮/上床/装水）、禁止左键挖方块是写死在代码里的，不受这一项影响，也关不掉；放方块、拉弓、吃喝、mod 武器的右键技能一律放行。物品栏在战斗中可以正常打开，受到伤害时会自动关闭。"
        ).define("combat_restrictions", true);
        DEFENSE_SOUNDS = builder.comment("成功格挡/闪避时播放提示音效").define("defense_sounds", true);
        builder.pop();

        builder.comment("耐力条数值").push("stamina");
        // Integer ranges are inclusive. The defaults passed here are what a freshly generated file
        // receives. Several costs and rates below allow 0, which their text treats as off or free.
        MAX_STAMINA = builder.comment("初始耐力上限（0 级经验时；实际耐力随经验等级增长，见 stamina_per_level）").defineInRange("max_stamina", 150, 1, 10000);
        STAMINA_PER_LEVEL = builder.comment("玩家每有 1 级经验，耐力上限额外增加多少").defineInRange("stamina_per_level", 1, 0, 100);
        DODGE_COST = builder.comment("每次闪避消耗的耐力（成功闪避不消耗；0=不消耗）").defineInRange("dodge_cost", 15, 0, 1000);
        PARRY_COST = builder.comment("普通格挡（完美窗口之外挡下攻击）每次消耗的耐力基数：第 1 次扣这个值，之后每次翻倍（上限见 parry_cost_cap）。完美格挡不消耗耐力").defineInRange("parry_cost", 20, 0, 1000);
        REGEN_PER_SECOND = builder.comment("每秒自动回复的耐力").defineInRange("regen_per_second", 20, 0, 1000);
        REGEN_DELAY_SECONDS = builder.comment("消耗耐力后，延迟多少秒才开始自动回复").defineInRange("regen_delay_seconds", 1, 0, 10);
        builder.pop();

        builder.comment("防御判定窗口").push("defense");
        // Callers should read this through perfectWindowTicks() rather than get(), because that
        // method performs the one-time rewrite and clamps the result.
        PERFECT_WINDOW_TICKS = builder.comment("完美格挡窗口：开始防御后的前多少游戏刻内挡下攻击判定为完美格挡（火花特效 + 清脆音效、不消耗耐力；窗口过后仍可按住防御，但属于普通格挡要扣耐力。20 刻 = 1 秒）").defineInRange("perfect_window_ticks", 20, 1, 400);
        // Read through parryRearmTicks(). inPerfectWindow lifts any period shorter than the window
        // plus three ticks up to that length, so with a 20-tick window every setting from 1 to 23
        // behaves the same and keeps the whole hold perfect.
        PARRY_REARM_TICKS = builder.comment("按住防御不放时，完美窗口每隔多少游戏刻自动重开一次。0 = 不重开（默认，技术流）：只有刚按下 R 之后的 perfect_window_ticks 内是完美窗口，想再要一次必须松开 R 再按；>0 = 长按也能周期吃到完美窗口，例如 60 = 每 3 秒重开一次 1 秒的完美窗口，准星的金光环会跟着节拍明灭。设得越小越轻松（1 等于按住就一直完美）。").defineInRange("parry_rearm_ticks", 0, 0, 1200);
        DODGE_WINDOW_TICKS = builder.comment("闪避无敌帧时长（游戏刻，20 刻 = 1 秒）").defineInRange("dodge_window_ticks", 16, 1, 100);
        HEAL_RATIO = builder.comment("成功闪避/完美格挡后回复生命比例（0.2 = 20%）").defineInRange("heal_ratio", 0.2, 0.0, 1.0);
        PARRY_SLOW_PERCENT = builder.comment("防御期间移动速度削减百分比（50 = 减半；0 = 不减速）").defineInRange("parry_slow_percent", 50, 0, 90);
        PARRY_COST_CAP = builder.comment("普通格挡耐力消耗的翻倍上限（挡下同一波防御中第 N+1 下时不再继续翻倍）。1 = 永远是基数；3 = 最多扣到 4 倍基数").defineInRange("parry_cost_cap", 5, 1, 12);
        PARALYSIS_TICKS = builder.comment("耐力被普通格挡扣光后的瘫痪时长（游戏刻）：期间无法攻击、使用物品、格挡、闪避，也无法回复耐力（20 刻 = 1 秒）").defineInRange("paralysis_ticks", 60, 10, 400);
        COUNTER_MAX_STACKS = builder.comment("反击最高叠加层数（每次完美格挡叠 1 层）").defineInRange("counter_max_stacks", 10, 1, 20);
        COUNTER_DAMAGE_PERCENT = builder.comment("反击每层为下一次直接攻击增加的伤害百分比").defineInRange("counter_damage_percent", 20, 0, 1000);
        COUNTER_DURATION_TICKS = builder.comment("反击状态持续时间（游戏刻）；每次完美格挡会刷新剩余时间").defineInRange("counter_duration_ticks", 200, 20, 20000);
        builder.pop();

        builder.comment("子弹时间（完美闪避触发）").push("bullet_time");
        BULLET_TIME_ENABLED = builder.comment("是否启用子弹时间：完美闪避成功的瞬间，以玩家为中心的 9 个区块（3×3）时间会被暂停，期间玩家自己照常行动，可以随便输出；时间恢复时这段时间里打出的伤害一次性结算").define("bullet_time_enabled", true);
        BULLET_TIME_TICKS = builder.comment("时间暂停的时长（游戏刻，20 刻 = 1 秒；60 刻 = 3 秒）").defineInRange("bullet_time_ticks", 60, 10, 400);
        BULLET_TIME_COOLDOWN_TICKS = builder.comment("冷却时间（游戏刻，300 刻 = 15 秒）：从触发那一刻起算，期间再次完美闪避不会重新触发").defineInRange("bullet_time_cooldown_ticks", 300, 0, 12000);
        // The default of 24 is a half-edge, giving a 48-block edge, which is three 16-block chunks
        // per side.
        BULLET_TIME_RADIUS = builder.comment("时间暂停的范围：以玩家所在区块中心为立方体中心的\"半边长\"（单位：格）。默认 24 格 = 48×48 = 以玩家为中心的 3×3 共 9 个区块；改 12 就只剩玩家所在的 1 个区块。范围越大越强，也越吃性能").defineInRange("bullet_time_radius", 24.0, 4.0, 240.0);
        BULLET_TIME_DEFER_DAMAGE = builder.comment("是否延迟结算：暂停期间你打出的伤害先记账，时间恢复的瞬间一次性扣血（怪物在这三秒里不会死）。关掉则暂停期间伤害立刻正常结算").define("bullet_time_defer_damage", true);
        BULLET_TIME_FILTER = builder.comment("暂停期间是否把画面暂时转成黑白电影风（柔和灰阶 + 细胶片颗粒 + 暗角）来提示时间已停止。关掉后只剩白闪与 HUD，生物身上不加任何粒子特效").define("bullet_time_filter", true);
        BULLET_TIME_SOUNDS = builder.comment("子弹时间触发与恢复时是否播放音效").define("bullet_time_sounds", true);
        builder.pop();

        builder.comment("元素瓶与元素球（元素附着系统）").push("elements");
        ELEMENTS_ENABLED = builder.comment("是否启用元素系统：元素瓶拾取/宝箱刷新、H 键瓶架、元素球收集与元素注入伤害").define("elements_enabled", true);
        ORB_INTERVAL_TICKS = builder.comment("战斗模式下每隔多少游戏刻攒 1 颗元素球（60 刻 = 3 秒）").defineInRange("orb_interval_ticks", 60, 10, 600);
        ORB_MAX = builder.comment("最多同时持有几颗元素球（攒满不再产球）").defineInRange("orb_max", 10, 1, 10);
        ORB_BONUS_ONE = builder.comment("连消 1 颗元素球：下一次攻击的增伤百分比").defineInRange("orb_bonus_one", 20, 0, 500);
        ORB_BONUS_TWO = builder.comment("连消 2 颗元素球：下一次攻击的增伤百分比").defineInRange("orb_bonus_two", 50, 0, 500);
        ORB_BONUS_THREE = builder.comment("连消 3 颗元素球：下一次攻击的增伤百分比（最高档）").defineInRange("orb_bonus_three", 80, 0, 500);
        INFUSION_EXPIRE_TICKS = builder.comment("注入（下一次攻击的元素化）挂多久没打出去就过期（游戏刻，600 = 30 秒）").defineInRange("infusion_expire_ticks", 600, 20, 6000);
        ORB_START_COUNT = builder.comment("进入战斗模式时立刻补几颗元素球（0 = 不送，照常从零攒）；退出战斗模式时身上的球一律清空，不受这一项影响").defineInRange("orb_start_count", 5, 0, 10);
        // Zero is allowed here, unlike most tick settings in this table, and its text defines 0 as
        // not recording attachment.
        ATTACH_TICKS = builder.comment("元素命中后附着在目标身上的时长（游戏刻，为元素反应做准备；0 = 不记录附着）").defineInRange("attach_ticks", 200, 0, 2000);
        FIRE_BURN_SECONDS = builder.comment("火：每连消 1 颗球给目标叠加的点燃秒数（3 颗球 = 12 秒）").defineInRange("fire_burn_seconds_per_orb", 4, 0, 60);
        FIRE_RESIST_SECONDS = builder.comment("火：每连消 1 颗球给自己叠加的抗火秒数（防止反噬）").defineInRange("fire_resist_seconds_per_orb", 8, 0, 120);
        DEBUFF_DURATION_TICKS = builder.comment("水/冰/木：挂在目标身上的减益持续时间（游戏刻，120 = 6 秒；等级随连消球数涨，时长固定）").defineInRange("debuff_duration_ticks", 120, 20, 600);
        NUMBNESS_TICKS_PER_LEVEL = builder.comment("雷：麻痹每 1 级的持续游戏刻（3 级 = 这个数 × 3）；麻痹每级 -20% 移速、出手间隔 +15%").defineInRange("numbness_ticks_per_level", 60, 10, 600);
        ABSORB_TICKS_PER_LEVEL = builder.comment("土：伤害吸收每 1 级的持续游戏刻（吸收等级 = 4 + 连消球数，即 1 球 5 级、3 球 7 级）").defineInRange("absorb_ticks_per_level", 200, 20, 1200);
        WIND_EXTRA_PERCENT = builder.comment("风：每次追加伤害占本次元素攻击最终伤害的百分比（50 = 每刀补半下；追加次数 = 连消球数）").defineInRange("wind_extra_percent", 50, 0, 100);
        CHEST_LOOT_ENABLED = builder.comment("元素瓶是否在世界遗迹宝箱里刷新（沙漠/丛林神庙、古城、末地城、下界要塞、要塞、沉船、埋藏宝藏、水下遗迹、哨塔）").define("chest_loot_enabled", true);
        CHEST_LOOT_CHANCE = builder.comment("开一个遗迹箱子时，出一个元素瓶的概率（0.35 = 35%）").defineInRange("chest_loot_chance", 0.35, 0.0, 1.0);
        builder.pop();

        builder.comment("元素反应（附着凑成一对时结算；20 刻 = 1 秒）").push("reactions");
        REACTION_POPUP_CHAT = builder.comment("反应触发时，除了动作栏那行字，再在聊天栏补一条（动作栏只有一行，容易被「元素注入」「共鸣播报」这类后发的提示顶掉；不想要可以关）").define("reaction_popup_chat", true);
        SCALD_TICKS = builder.comment("蒸发（火+水）：烫伤 buff 的持续游戏刻").defineInRange("scald_ticks", 100, 20, 600);
        SCALD_INTERVAL_TICKS = builder.comment("烫伤每多少刻扣一次血（5 刻 = 0.25 秒）").defineInRange("scald_interval_ticks", 5, 1, 100);
        SCALD_DAMAGE_PERCENT = builder.comment("烫伤每次扣最大生命值的百分之几（真实伤害，穿护甲穿保护）").defineInRange("scald_damage_percent", 1, 0, 10);
        MELT_TICKS = builder.comment("融化（火+冰）：缓慢 V + 虚弱 V 的持续游戏刻").defineInRange("melt_ticks", 120, 20, 600);
        MELT_NEXT_HIT_EXPIRE_TICKS = builder.comment("融化留下的\"下一击翻倍\"标记挂多久（游戏刻，200 = 10 秒）").defineInRange("melt_next_hit_expire_ticks", 200, 20, 2000);
        OVERLOAD_RADIUS = builder.comment("超载（火+雷）：小型爆炸的半径（格，不破坏方块、玩家免疫）").defineInRange("overload_radius", 3.0, 1.0, 12.0);
        OVERLOAD_WINDOW_TICKS = builder.comment("超载的\"受伤之和\"统计窗口（游戏刻，60 = 3 秒）").defineInRange("overload_window_ticks", 60, 20, 600);
        KINDLE_TICKS = builder.comment("燃烧（火+木）：护甲清零 + 火焰伤害翻倍的持续游戏刻").defineInRange("kindle_ticks", 100, 20, 600);
        KINDLE_FIRE_EXTEND_SECONDS = builder.comment("燃烧：反应瞬间给身上的火再续几秒（没烧着就点着这么久）").defineInRange("kindle_fire_extend_seconds", 5, 0, 60);
        FREEZE_TICKS = builder.comment("冻结（水+冰）：完全冻结多少刻（60 = 3 秒；期间不能移动不能攻击，属性归零）").defineInRange("freeze_ticks", 60, 10, 400);
        TREMBLE_TICKS = builder.comment("超导（冰+雷）：战栗的持续游戏刻（禁止移动、攻击力归零；一次性削 10% 最大生命）").defineInRange("tremble_ticks", 100, 10, 600);
        // The range of 1 to 5 tops out at the same level the text ties to +75% swing interval.
        SHOCK_LEVEL = builder.comment("感电（水+雷）：麻痹直接提升到几级（5 = 出手间隔 +75%）").defineInRange("shock_numbness_level", 5, 1, 5);
        SHOCK_RADIUS = builder.comment("感电：给周围多少格内的生物一起挂麻痹").defineInRange("shock_radius", 6.0, 1.0, 24.0);
        PARASITE_TICKS = builder.comment("寄生（水+木）：按\"5 级中毒挂满这么久\"来结算总伤害（120 = 6 秒）").defineInRange("parasite_ticks", 120, 25, 600);
        PARASITE_DAMAGE_PER_HIT = builder.comment("寄生结算时，5 级中毒每 25 刻算几点伤害（默认每跳 1 点 ×5 级 ×（时长/25 跳））").defineInRange("parasite_damage_per_hit", 5, 0, 50);
        CRYSTAL_TICKS = builder.comment("结晶（土+任意）：抗性提升的持续游戏刻").defineInRange("crystal_ticks", 100, 20, 600);
        CRYSTAL_LEVEL = builder.comment("结晶产出的抗性提升是几级（3 = 抗性提升 III）").defineInRange("crystal_level", 3, 1, 4);
        // These two settings follow WIND_EXTEND_TICKS's table placement in the file, not the order
        // of the field declarations above.
        NUMBNESS_INTERVAL_BASE_TICKS = builder.comment("麻痹出手间隔闸门的基础值（游戏刻；原版怪物两次挥击之间本来最少隔这么多）").defineInRange("numbness_interval_base_ticks", 20, 5, 100);
        NUMBNESS_INTERVAL_PERCENT = builder.comment("麻痹每 1 级把出手间隔再拉长百分之几（旧版是减 20% 攻速，现改为 15% 加间隔）").defineInRange("numbness_interval_percent", 15, 0, 100);
        WIND_EXTEND_TICKS = builder.comment("风：追加斩击给目标身上所有元素附着续期的时长（游戏刻，80 = 4 秒）").defineInRange("wind_extend_ticks", 80, 0, 600);
        builder.pop();

        builder.comment("元素共鸣（瓶架里同种元素放满两瓶持续给玩家增益；四格全不一样触发元素精通）").push("resonance");
        // A single switch covering every same-element pair and the all-different case. Only water,
        // ice and thunder get their own tuning values below.
        RESONANCE_ENABLED = builder.comment("是否启用元素共鸣：火火=力量II、水水=最大生命+20%、冰冰=护甲+10、雷雷=近战攻击必定暴击（原版跳劈待遇，不用跳）、木木=生命恢复II、土土=抗性提升II、风风=迅捷II+跳跃提升II；四格全是不同元素=元素精通（元素攻击与反应的伤害和 buff 时间翻倍）").define("resonance_enabled", true);
        RES_HEALTH_PERCENT = builder.comment("水共鸣：最大生命值提升百分比（20 = +20%）").defineInRange("resonance_health_percent", 20, 0, 200);
        RES_ARMOR_FLAT = builder.comment("冰共鸣：护甲值直接加多少点").defineInRange("resonance_armor_flat", 10, 0, 30);
        RES_CRIT_MULTIPLIER = builder.comment("雷共鸣：每次近战攻击的暴击伤害倍率（1.5 = 原版跳劈待遇；2 = 双倍伤害）").defineInRange("resonance_crit_multiplier", 1.5, 1.0, 4.0);
        builder.pop();

        builder.comment("晕眩值（生物的隐藏属性，和玩家的耐力是两回事）").push("stun");
        STUN_ENABLED = builder.comment("是否启用晕眩值：生物有一条看不见的晕眩槽，被玩家近战砍、被完美格挡都会削减，削到 0 就像玩家耐力扣光一样瘫痪几秒（身上冒粒子、动不了也打不出伤害）").define("stun_enabled", true);
        // A double multiplier with a 0.1 floor, so the stun cap stays above zero for any mob with
        // health.
        STUN_HEALTH_MULTIPLIER = builder.comment("晕眩值上限 = 生物最大生命值 × 这个倍数（2 = 生命 20 的僵尸上限 40）").defineInRange("stun_health_multiplier", 2.0, 0.1, 50.0);
        STUN_PARRY_PERCENT = builder.comment("完美格挡一次生物的攻击：削减它晕眩值上限的百分之几（5 = 5%）").defineInRange("stun_parry_percent", 5, 0, 100);
        STUN_PARALYSIS_TICKS = builder.comment("晕眩值归零后的瘫痪时长（游戏刻，20 刻 = 1 秒；80 = 4 秒）。期间怪物定在原地不能动也不能打人，时间一到自动解除并把晕眩值重置为满").defineInRange("stun_paralysis_ticks", 80, 10, 600);
        builder.pop();

        builder.comment("模组内部记录（自动维护，不需要手动改）").push("internal");
        KEY_DEFAULTS_VERSION_VALUE = builder.comment(
                "已经应用到玩家电脑上的按键默认值版本。模组改了默认按键后会把这个数字 +1，玩家第一次进游戏时自动把还停留在旧默认值的键换成新默认；玩家自己改成别的键的不会被覆盖。想强制重新改键，把这里的数字改小一点再进游戏即可。"
        ).defineInRange("key_defaults_version", KEY_DEFAULTS_VERSION - 1, 0, 1000);
        builder.pop();

        builder.comment("战斗越肩镜头").push("camera");
        CAMERA_ENABLED = builder.comment("是否启用战斗越肩镜头；关闭后仍锁定原版第三人称").define("camera_enabled", true);
        CAMERA_DEFAULT_SHOULDER = builder.comment(
                "默认肩位 = 开启战斗模式时镜头所在的档位，也是换肩键的\"默认\"档：LEFT = 左肩，RIGHT = 右肩（与旧版一致），CENTER = 正后方居中。换肩键按 默认 → 左肩 → 右肩 循环，与默认重合的档位自动跳过；想有三个真正不同的档位就设成 CENTER"
        ).defineEnum("camera_default_shoulder", ShoulderPosition.RIGHT);
        DEFAULT_COMBAT_VIEW = builder.comment("战斗模式默认人称：FIRST_PERSON = 第一人称，THIRD_PERSON = 越肩第三人称。进战斗后也可以按 G（默认）随时切换").defineEnum("default_combat_view", CombatView.THIRD_PERSON);
        CAMERA_DISTANCE = builder.comment("镜头到玩家的距离（格）").defineInRange("camera_distance", 2.15, 0.8, 4.0);
        CAMERA_SHOULDER_OFFSET = builder.comment("镜头左右肩偏移（格）").defineInRange("camera_shoulder_offset", 0.55, 0.0, 1.5);
        CAMERA_HEIGHT = builder.comment("镜头相对眼睛的高度偏移（格）").defineInRange("camera_height", 0.3, -0.5, 1.5);
        CAMERA_FOV_SCALE = builder.comment("战斗镜头视野缩放（小于 1 会拉近画面）").defineInRange("camera_fov_scale", 0.92, 0.5, 1.2);
        builder.pop();

        builder.comment("闪避冲刺手感").push("movement");
        DASH_BLOCKS = builder.comment("冲刺距离（格）").defineInRange("dash_blocks", 4.0, 0.5, 12.0);
        DASH_TICKS = builder.comment("冲刺持续时长（游戏刻）").defineInRange("dash_ticks", 8, 2, 40);
        builder.pop();

        builder.comment("评分系统（连击涨分 D→SSS，中断逐层掉分）").push("rank");
        RANK_ENABLED = builder.comment("是否启用评分 HUD 与连击计分").define("rank_enabled", true);
        HIT_GAIN = builder.comment("每命中一次攻击增加的评分").defineInRange("hit_gain", 3.0, 0.0, 100.0);
        PARRY_GAIN = builder.comment("成功招架增加的评分").defineInRange("parry_gain", 8.0, 0.0, 100.0);
        DODGE_GAIN = builder.comment("成功闪避增加的评分").defineInRange("dodge_gain", 6.0, 0.0, 100.0);
        COMBO_TIMEOUT_SECONDS = builder.comment("连击中断判定：多少秒没有命中/防御就断连击并开始掉分").defineInRange("combo_timeout_seconds", 3, 1, 30);
        DECAY_INTERVAL_TICKS = builder.comment("连击中断后，每多少游戏刻掉一层评分").defineInRange("decay_interval_ticks", 20, 2, 200);
        HIT_LOSS_PERCENT = builder.comment("被攻击命中时，评分按百分比下跌（0-90）").defineInRange("hit_loss_percent", 25, 0, 90);
        // The per-tier percentages live only in this description string. This handle stores just
        // the on/off switch.
        RANK_DAMAGE_SCALING = builder.comment(
                "评分是否影响实际造成的伤害：D 层 -30%、C -20%、B -10%、A +10%、S +30%、SS +60%、SSS +100%（与反击层数等增伤乘算；没分数或关闭战斗模式时不加成）"
        ).define("rank_damage_scaling", true);
        EXTERNAL_RANK_MOD_IDS = builder.comment("若玩家手持来自这些 mod 的武器，则优先用其自带评分系统（逗号分隔 modid）")
                .define("external_rank_mod_ids", "slashblade,slashblades");
        builder.pop();

        // Built only after every define has run, so the spec includes every key declared above.
        SPEC = builder.build();
    }

    /**
     * Sets the flag before checking the value, so only the first call in a run can rewrite
     * anything. If that first read returns 100 or 30, the setting becomes 20, is saved, and 20 is
     * returned. For example, a file holding 30 yields 20 on the first call and on every later
     * call. Because the flag is a plain static that starts false, the check repeats in each new
     * run. Both window helpers call this first.
     */
    public static int perfectWindowTicks() {
        int value = PERFECT_WINDOW_TICKS.get();
        if (!perfectWindowMigrated) {
            perfectWindowMigrated = true;
            if (value == LEGACY_PERFECT_WINDOW_TICKS_R19 || value == LEGACY_PERFECT_WINDOW_TICKS_R20) {
                PERFECT_WINDOW_TICKS.set(CURRENT_PERFECT_WINDOW_TICKS);
                // save() writes the rewritten value back to the config file so that the next load
                // reads 20.
                PERFECT_WINDOW_TICKS.save();
                value = CURRENT_PERFECT_WINDOW_TICKS;
            }
        }
        // Guarantees a window of at least one tick to both callers.
        return Math.max(1, value);
    }

    // 旧版默认的完美窗口刻数：配置里还是这些值时，第一次读取就迁移成当前默认值
    private static final int LEGACY_PERFECT_WINDOW_TICKS_R19 = 100;
    private static final int LEGACY_PERFECT_WINDOW_TICKS_R20 = 30;
    private static final int CURRENT_PERFECT_WINDOW_TICKS = 20;
    /**
     * False until the first perfectWindowTicks call in a run, and never reset afterwards.
     */
    private static boolean perfectWindowMigrated;

    /**
     * The spec already bounds this to 0–1200. Clamping at 0 lets both window helpers treat any
     * value of 0 or less as no rearm.
     */
    public static int parryRearmTicks() {
        return Math.max(0, PARRY_REARM_TICKS.get());
    }

    // 这一刻是不是完美格挡窗口（heldTicks 是防御键按住的游戏刻数）。
    // rearm=0：只有按下后 perfectWindow 刻内（另留 2 刻余量）是完美窗口；
    // rearm>0：每隔 rearm 刻重开一个完美窗口（可以长按）。
    public static boolean inPerfectWindow(long heldTicks) {
        long grace = perfectWindowTicks() + 2;
        if (heldTicks < 0) return false;
        long rearm = parryRearmTicks();
        if (rearm <= 0) return heldTicks <= grace;
        // 周期必须大于 grace 窗口，否则窗口首尾相连，按住就一直完美
        long period = Math.max(rearm, grace + 1);
        // The remainder cannot be negative here because negative heldTicks already returned false.
        return heldTicks % period <= grace;
    }

    // 准星金光环读这个：当前完美窗口还剩几刻；heldTicks 为负时返回窗口全长
    public static int perfectWindowRemaining(long heldTicks) {
        int win = perfectWindowTicks();
        if (heldTicks < 0) return win;
        long rearm = parryRearmTicks();
        long phase = rearm <= 0 ? heldTicks : heldTicks % Math.max(rearm, win + 3);
        return (int) Math.max(0, win - phase);
    }

    private CombatConfig() {
    }
}
