/*
 * Checks the combo rank system: player hits on a sturdy mob add score, the score picks a letter
 * rank that scales the player's damage, and the HUD shows the letter, combo count and damage
 * change. Each test calls fight first, which logs in, enters combat and spawns the mob; leave
 * removes both afterwards. hits lands n attacks and then advances one tick before the HUD is read.
 * Worked scores count 3 per hit plus 0.06 times that hit's combo number, and being hit, time
 * without hitting, leaving combat and death all lower or clear the rank.
 */
package cn.ixvemex.combatmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.combatmode.client.CombatClient;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ComboRankTest {
    private static final GameHost host = GameHost.boot(CombatModeMod.class);
    private ServerPlayer player;
    private Mob mob;

    private static List<String> hud() {
        return host.renderHud().texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /** Logs in, enters combat with the toggle key and puts a sturdy mob next to the player. */
    private void fight(String name) {
        player = host.login(name, 2);
        CombatClient.KEY_TOGGLE.click();
        host.tick(40); // the client's stamina, spent by an earlier test, comes back for a dodge
        mob = new Mob(host.overworld());
        mob.m_6034_(1, 0, 1);
        // Both values are set to 1000, which the health assertions below start from, so the mob
        // lasts through runs of 26 hits.
        mob.m_21051_(Attributes.f_22276_).setBaseValue(1000);
        mob.m_21153_(1000);
        host.spawn(mob, false);
    }

    private void hits(int n) {
        // All n attacks fall within one tick, followed by a single tick.
        for (int i = 0; i < n; i++) host.attack(player, mob);
        host.tick();
    }

    @AfterEach
    void leave() {
        // This class does not use CombatDefenceTest.reset, so it removes its own mob and player.
        mob.m_146870_();
        host.logout(player);
    }

    @Test
    void hitsBuildARankShownOnTheHudAndBeingHitBreaksTheCombo() {
        fight("Rank1");
        hits(1);
        // First hit: score 3.06 is rank D, whose -30% turns a 1-damage attack into 0.7.
        assertEquals(1000 - 0.7F, mob.m_21223_(), 1e-3);
        List<String> shown = hud();
        assertTrue(shown.containsAll(List.of("D", "1 Combo", "Damage -30%")), shown.toString());
        // Four hits: 3 × 4 + 0.06 × (1 + 2 + 3 + 4) = 12.6, at or above C's 12.
        hits(3);
        shown = hud();
        assertTrue(shown.containsAll(List.of("C", "4 Combo", "Damage -20%")), shown.toString());

        // Taking a hit ends the combo and drops the rank to D, while the rank bar is still drawn.
        player.m_6469_(host.overworld().m_269111_().mobAttack(mob), 1F);
        host.tick();
        shown = hud();
        assertTrue(shown.containsAll(List.of("D", "Damage -30%")), shown.toString());
        assertFalse(shown.toString().contains("Combo"), shown.toString());
        assertTrue(host.renderHud().rects.stream().anyMatch(r -> r.x2() - r.x1() == 44), "rank bar");
    }

    @Test
    void ranksStartAtTheirThresholdsAndScaleDamageWithAFloor() {
        // Rank starts by index: below 1 is -1, then 0 from 1, 1 from 12, 2 from 26, 3 from 42, 4
        // from 58, 5 from 74 and 6 from 90.
        float[] edges = {0.99F, 1, 11.99F, 12, 25.99F, 26, 42, 58, 73.99F, 74, 89.99F, 90, 100};
        int[] ranks = {-1, 0, 0, 1, 1, 2, 3, 4, 4, 5, 5, 6, 6};
        for (int i = 0; i < edges.length; i++) assertEquals(ranks[i], CombatRankManager.rankIndex(edges[i]));
        fight("Rank2");
        player.m_21051_(Attributes.f_22281_).setBaseValue(0.5);
        hits(1);
        assertEquals(1000 - 0.5F, mob.m_21223_(), 1e-3); // D: 0.35 is raised to 0.5
        player.m_21051_(Attributes.f_22281_).setBaseValue(1);
        hits(24); // 25 hits: 3 * 25 + 0.06 * (1 + ... + 25) = 94.5
        float before = mob.m_21223_();
        hits(1);
        // At SSS (+100%) the 26th hit deals twice the base 1.
        assertEquals(before - 2F, mob.m_21223_(), 1e-3);
        List<String> shown = hud();
        assertTrue(shown.containsAll(List.of("SSS", "26 Combo", "Damage +100%")), shown.toString());
    }

    @Test
    void aParryAddsEightAndADodgeSix() {
        fight("Rank3");
        // A hit taken while guarding adds 8, enough for D with one combo.
        CombatClient.KEY_PARRY.setDown(true);
        host.tick();
        player.m_6469_(host.overworld().m_269111_().mobAttack(mob), 1F);
        CombatClient.KEY_PARRY.setDown(false);
        host.tick();
        assertTrue(hud().containsAll(List.of("D", "1 Combo")), hud().toString()); // 8
        // A dodged hit adds 6 more, 14, which is C with a second combo.
        CombatClient.KEY_DODGE.click();
        host.tick();
        player.m_6469_(host.overworld().m_269111_().mobAttack(mob), 1F);
        host.tick();
        assertTrue(hud().containsAll(List.of("C", "2 Combo")), hud().toString()); // 14
    }

    @Test
    void threeSecondsWithoutHittingEndTheComboThenARankDropsEveryTwentyTicks() {
        fight("Rank4");
        hits(8); // 3 * 8 + 0.06 * 36 = 26.16: B
        // hits(8) already ticked once, so after 58 more the combo is 59 ticks old and still shown;
        // the 60th tick, three seconds, ends it.
        host.tick(58);
        assertTrue(hud().containsAll(List.of("B", "8 Combo")), hud().toString());
        host.tick();
        assertTrue(hud().contains("B"), hud().toString());
        assertFalse(hud().toString().contains("Combo"), hud().toString());
        // Once the combo has ended, the rank falls one letter every 20 ticks.
        host.tick(20);
        assertTrue(hud().contains("C"), hud().toString());
        host.tick(20);
        assertTrue(hud().contains("D"), hud().toString());
        host.tick(30); // the letter fades out once the score is gone
        assertFalse(hud().contains("D"), hud().toString());
    }

    @Test
    void leavingCombatAndDeathClearTheRank() {
        fight("Rank5");
        hits(5);
        // Leaving and re-entering combat clears the rank, so the next hit starts again at one
        // combo.
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        hits(1);
        assertTrue(hud().containsAll(List.of("D", "1 Combo")), hud().toString());
        hits(4);
        // After this call the Damage line is gone, and the next hit starts a fresh combo.
        player.m_6667_(host.overworld().m_269111_().m_269425_());
        assertFalse(hud().toString().contains("Damage"), hud().toString()); // only the fading letter is left
        hits(1);
        assertTrue(hud().contains("1 Combo"), hud().toString());
    }
}
