/*
 * Static relay from received network messages to the client-side classes, with each argument
 * passed through unchanged, so packet handlers reach client code through one fixed entry point.
 */
package cn.ixvemex.combatmode.client;

/**
 * 客户端收包入口：把各网络消息分派到对应的客户端表现类。
 */
public final class ClientReceiver {
    private ClientReceiver() {
    }

    /** 防御成功（含完美格挡）：转给 CombatClient。 */
    public static void onDefenseSuccess(byte type, boolean rewarded, boolean perfect, boolean projectile) {
        CombatClient.onDefenseSuccess(type, rewarded, perfect, projectile);
    }

    /** 连段评分推送：更新评价 HUD。 */
    public static void onRankSync(int combo, float score, byte rankIndex) {
        CombatRankHud.onSync(combo, score, rankIndex);
    }

    /** 子弹时间开始：开场特效与 HUD。*/
    public static void onBulletTimeStart(int ticks, int readyInTicks, double x, double y, double z, float radius) {
        // Arguments go to BulletTimeClient.onStart in the same order, and that method clamps the
        // duration, cooldown and radius.
        BulletTimeClient.onStart(ticks, readyInTicks, x, y, z, radius);
    }

    /** 子弹时间期间对一名目标造成伤害：记录该目标的累计伤害。*/
    public static void onBulletTimeHit(int victimId, float amount, float total) {
        // Both amount and the running total are passed on; BulletTimeClient stores the total per
        // victim.
        BulletTimeClient.onHit(victimId, amount, total);
    }

    /** 子弹时间结束：收起特效并显示汇总。*/
    public static void onBulletTimeEnd(int targets) {
        BulletTimeClient.onEnd(targets);
    }

    /** 打开战斗手册。 */
    public static void openManual() {
        CombatManualScreen.open();
    }

    /** 受伤时关闭当前界面。 */
    public static void onHurtCloseScreen() {
        CombatClient.closeScreenOnHurt(true);
    }

    /** 元素状态同步：更新元素 HUD。 */
    public static void onElementSync(byte[] orbs, int pendingElement, int pendingBonus) {
        ElementHud.onSync(orbs, pendingElement, pendingBonus);
    }
}
