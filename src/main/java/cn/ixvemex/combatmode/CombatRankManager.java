/*
 * Tracks a combat score and a combo for each player on the server and pushes them to that player's
 * client. Hits a player deals and successful parries or dodges add score and extend the combo
 * window. Damage the player takes clears the combo and cuts a share of the score. Each server tick
 * expires combos, steps the score down one rank at a time while the combo is zero, and drops
 * entries for players who left or are out of combat. The current rank also scales the damage the
 * player deals.
 */
package cn.ixvemex.combatmode;

import cn.ixvemex.combatmode.net.CombatNetwork;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 连击评级：服务端记录每个玩家的分数和连击数，并同步给客户端显示。
 */
public final class CombatRankManager {

    /** 评级名，从低到高。 */
    public static final String[] RANKS = {"D", "C", "B", "A", "S", "SS", "SSS"};

    /** 每个 rank 的最小分数。 */
    public static final int[] RANK_MIN = {1, 12, 26, 42, 58, 74, 90};

    /** 分数上限。 */
    public static final float RANK_MAX = 100f;

    /** 每个 rank 对玩家造成伤害的修正百分比，从 D（减伤）到 SSS（加伤）。
     *  在 {@link LivingHurtEvent} 里应用。 */
    public static final int[] RANK_DAMAGE_PERCENT = {-30, -20, -10, 10, 30, 60, 100};

    private CombatRankManager() {}

    /**
     * Out-of-range indices, including -1 for a score below the first threshold, give 0, which
     * applyRankDamage treats as no change.
     */
    public static int damagePercentFor(int rankIndex) {
        if (rankIndex < 0 || rankIndex >= RANK_DAMAGE_PERCENT.length) return 0;
        return RANK_DAMAGE_PERCENT[rankIndex];
    }

    /**
     * Mutable per-player record. The sent* fields mirror the last values sent to the client; -1
     * means nothing has been sent yet.
     */
    private static final class State {
        float score = 0f;
        int combo = 0;
        /**
         * Compared against gameTick, this class's own server-tick counter.
         */
        long comboEndTick = 0;
        /**
         * Counts ticks spent with zero combo and a positive score since the last decay step.
         */
        int decayTicks = 0;

        int sentCombo = -1;
        int sentScoreTenths = -1;
        int sentRank = -1;
    }

    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Shared by all players and advanced once per server tick.
     */
    private static long gameTick = 0;

    private static final CombatRankManager INSTANCE = new CombatRankManager();

    public static void register() {
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    /**
     * Returns the highest index whose threshold the score reaches, or -1 below 1. For example, 30
     * passes 1, 12 and 26 and gives 2 ("B"); 100 gives 6.
     */
    public static int rankIndex(float score) {
        int idx = -1;
        for (int i = 0; i < RANK_MIN.length; i++) {
            if (score >= RANK_MIN[i]) idx = i;
        }
        return idx;
    }

    /**
     * 防御成功（弹反/闪避）时加分并增加连击。
     * @param actionType 1 = 弹反，其他 = 闪避
     */
    public static void onDefenseSuccess(ServerPlayer player, byte actionType) {
        if (!CombatConfig.RANK_ENABLED.get()) return;
        if (!CombatGameEvents.isCombatActive(player)) return;
        if (SlashBladesCompat.isUsingExternalRank(player)) return;

        State s = state(player);
        s.combo++;
        double gain = (actionType == CombatNetwork.ACTION_PARRY) ? CombatConfig.PARRY_GAIN.get() : CombatConfig.DODGE_GAIN.get();
        // The score clamps at RANK_MAX, so any gain past 100 is discarded.
        s.score = Math.min(RANK_MAX, s.score + (float) gain);
        refreshCombo(player, s);
    }

    /** 清除玩家状态；之前显示过评级则通知客户端隐藏。 */
    public static void clear(ServerPlayer player) {
        State s = STATES.remove(player.m_20148_());
        // A hide message (combo 0, rank -1) is sent only if the client could be showing something.
        if (s != null && hasShown(s)) sendSync(player, 0, 0f, -1);
    }

    /** 按 UUID 清除状态，不发同步。 */
    public static void clearByUuid(UUID id) {
        STATES.remove(id);
    }

    // ---- Events ----

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        // Runs only on the logical server. Zero or negative damage changes nothing.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!CombatConfig.RANK_ENABLED.get()) return;

        float amount = event.getAmount();
        if (amount <= 0f) return;

        // The attacker branch runs before the victim branch, so in a player-versus-player hit the
        // attacker gains and the victim loses in the same event.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && attacker != event.getEntity()) {
            onPlayerDealtDamage(attacker);
            // Runs after the score gain above, so the hit's own gain can already lift the rank
            // used to scale it.
            applyRankDamage(attacker, event);
        }
        if (event.getEntity() instanceof ServerPlayer victim) {
            onPlayerTakenDamage(victim);
        }
    }

    /** 按 rank 修正玩家造成的伤害，百分比从 {@link #RANK_DAMAGE_PERCENT} 读。 */
    private void applyRankDamage(ServerPlayer attacker, LivingHurtEvent event) {
        if (!CombatConfig.RANK_DAMAGE_SCALING.get()) return;
        if (!CombatGameEvents.isCombatActive(attacker)) return;
        if (SlashBladesCompat.isUsingExternalRank(attacker)) return;
        State s = STATES.get(attacker.m_20148_());
        if (s == null) return;
        int percent = damagePercentFor(rankIndex(s.score));
        if (percent == 0) return;
        // For example, rank A (+10%) turns 8 damage into 8.8, and rank D (-30%) turns 0.6 into
        // 0.42, which the floor raises to 0.5.
        float amount = event.getAmount() * (100f + percent) / 100f;
        event.setAmount(Math.max(0.5f, amount));
    }

    private void onPlayerDealtDamage(ServerPlayer attacker) {
        if (!CombatGameEvents.isCombatActive(attacker)) return;
        if (SlashBladesCompat.isUsingExternalRank(attacker)) {
            // 外部评级接管时，丢弃本模组的状态并隐藏显示
            State had = STATES.remove(attacker.m_20148_());
            if (had != null && hasShown(had)) sendSync(attacker, 0, 0f, -1);
            return;
        }

        State s = state(attacker);
        s.combo++;
        // The gain is HIT_GAIN plus 0.06 per combo step, and that bonus is capped at 3 from combo
        // 50 on. With HIT_GAIN at 2, combo 10 gives 2.6.
        float gain = (float) (CombatConfig.HIT_GAIN.get() + Math.min(3.0, s.combo * 0.06));
        s.score = Math.min(RANK_MAX, s.score + gain);
        refreshCombo(attacker, s);
    }

    private void onPlayerTakenDamage(ServerPlayer victim) {
        if (!CombatGameEvents.isCombatActive(victim)) return;
        State s = STATES.get(victim.m_20148_());
        // A player with no entry or zero score has nothing to lose. No entry is created and
        // nothing is sent.
        if (s == null || s.score <= 0f) return;
        s.combo = 0;
        s.comboEndTick = gameTick;
        s.decayTicks = 0;
        // 受击按配置的百分比扣分，最多扣 90%
        float keep = (float) (1.0 - Math.min(90, CombatConfig.HIT_LOSS_PERCENT.get()) / 100.0);
        s.score *= keep;
        // A score pushed under the D threshold becomes 0.5. That ranks -1 but stays positive, so
        // the tick decay later sets it to 0.
        if (s.score < RANK_MIN[0]) s.score = RANK_MIN[0] - 0.5f;
        // This sync is unconditional and skips the throttle in refreshCombo. The mirrors are then
        // updated to match it.
        sendSync(victim, s.combo, s.score, rankIndex(s.score));
        s.sentCombo = s.combo;
        s.sentScoreTenths = Math.round(s.score * 10f);
        s.sentRank = rankIndex(s.score);
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        // Death clears through clear(), which hides the display. Login and logout clear by UUID
        // without sending anything.
        if (event.getEntity() instanceof ServerPlayer player) clear(player);
    }

    @SubscribeEvent
    public void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        clearByUuid(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        clearByUuid(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so gameTick advances once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        gameTick++;
        if (STATES.isEmpty()) return;

        int timeoutTicks = CombatConfig.COMBO_TIMEOUT_SECONDS.get() * 20;
        int decayInterval = Math.max(2, CombatConfig.DECAY_INTERVAL_TICKS.get());

        Iterator<Map.Entry<UUID, State>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, State> e = it.next();
            // An entry is removed when its player is offline or removed, is out of combat, or
            // ranking is turned off. Before removal, a hide is sent only to a present player who
            // had something shown.
            ServerPlayer player = event.getServer().m_6846_().m_11259_(e.getKey());
            if (player == null || player.m_213877_()
                    || !CombatGameEvents.isCombatActive(player)
                    || !CombatConfig.RANK_ENABLED.get()) {
                if (player != null && !player.m_213877_() && hasShown(e.getValue())) {
                    sendSync(player, 0, 0f, -1);
                }
                it.remove();
                continue;
            }
            State s = e.getValue();
            boolean changed = false;

            // A combo expires once gameTick reaches comboEndTick. The same tick can then go on to
            // count toward decay.
            if (s.combo > 0 && gameTick >= s.comboEndTick) {
                s.combo = 0;
                changed = true;
            }

            // Decay only counts while the combo is zero. An active combo resets the counter in the
            // else branch.
            if (s.combo == 0 && s.score > 0f) {
                s.decayTicks++;
                if (s.decayTicks >= decayInterval) {
                    s.decayTicks = 0;
                    // 每次衰减下降一整个 rank
                    int idx = rankIndex(s.score);
                    if (idx <= 0) {
                        s.score = 0f;
                    } else {
                        s.score = RANK_MIN[idx - 1];
                    }
                    changed = true;
                }
            } else {
                s.decayTicks = 0;
            }

            // Changes made by the tick are always synced, with no throttle.
            if (changed) {
                int rank = rankIndex(s.score);
                sendSync(player, s.combo, s.score, rank);
                s.sentCombo = s.combo;
                s.sentScoreTenths = Math.round(s.score * 10f);
                s.sentRank = rank;
            }
        }
    }

    private static State state(ServerPlayer player) {
        // Entries are created lazily. Only the gain paths call this, so taking damage never
        // creates one.
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    private static void refreshCombo(ServerPlayer player, State s) {
        // The combo window is at least 20 ticks, even when the configured timeout is 0.
        s.comboEndTick = gameTick + Math.max(20, CombatConfig.COMBO_TIMEOUT_SECONDS.get() * 20);
        s.decayTicks = 0;
        int rank = rankIndex(s.score);
        // A resend happens when the combo or rank differs from what was last sent, or the score
        // has moved by at least 0.2. In tenths, 300 against 302 sends, but 300 against 301 does
        // not.
        if (s.sentCombo != s.combo
                || s.sentRank != rank
                || Math.abs(s.sentScoreTenths - Math.round(s.score * 10f)) >= 2) {
            sendSync(player, s.combo, s.score, rank);
            s.sentCombo = s.combo;
            s.sentScoreTenths = Math.round(s.score * 10f);
            s.sentRank = rank;
        }
    }

    /**
     * True when a combo is running or the score reaches D. This decides whether a hide message is
     * needed.
     */
    private static boolean hasShown(State s) {
        return s.combo > 0 || rankIndex(s.score) >= 0;
    }

    private static void sendSync(ServerPlayer player, int combo, float score, int rankIndex) {
        CombatNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new CombatNetwork.RankSyncS2C(combo, score, (byte) rankIndex)
        );
    }
}
