/*
 * Tests the rules behind dodge and parry in finer steps: window edges, once-per-window rewards,
 * settlement per tick and source, which damage kinds can be defended, parry cost growth and
 * counter stack limits. Host, shared player, helpers and reset all come from CombatDefenceTest
 * through a static import, so cleanUp must run reset after each test. Each test enters combat with
 * fighter, hits the player with spawned mobs and reads the result from health, counter stacks and
 * the stamina label. perfectAt re-raises the guard from released, so each probe of the perfect
 * window starts fresh.
 */
package cn.ixvemex.combatmode;

import static cn.ixvemex.combatmode.CombatDefenceTest.*;
import static org.junit.jupiter.api.Assertions.*;

import cn.ixvemex.combatmode.client.CombatClient;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.Boat;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The timing, reward, settling, damage-kind and cost rules that dodge and parry rest on. */
class CombatRulesTest {
    @AfterEach
    void cleanUp() {
        reset();
    }

    static DamageSources sources() {
        return host.overworld().m_269111_();
    }

    /** Raises a fresh guard, holds it the given ticks and takes a hit: true when it counted as perfect. */
    static boolean perfectAt(Mob mob, int held) {
        // The tick between release and press makes this a new guard, and guard() adds one tick of
        // its own before the held ticks.
        CombatClient.KEY_PARRY.setDown(false);
        host.tick();
        guard();
        host.tick(held);
        int stacks = counterStacks();
        // A 1-damage hit is always defended here; a perfect one is told apart only by the stack it
        // adds.
        assertFalse(hit(mob, 1));
        return counterStacks() > stacks;
    }

    @Test
    void perfectWindowEdgesWithAndWithoutRearm() {
        fighter("Window4");
        Mob mob = mob(1);
        // Default window: a guard held 22 ticks is still perfect, 23 is not.
        assertTrue(perfectAt(mob, 22));
        assertFalse(perfectAt(mob, 23));
        set(CombatConfig.PARRY_REARM_TICKS, 60);
        // With a 60-tick rearm, a held guard is perfect again at 60 and stays so through 82, no
        // longer at 83.
        assertTrue(perfectAt(mob, 60));
        assertTrue(perfectAt(mob, 82));
        assertFalse(perfectAt(mob, 83));
        set(CombatConfig.PARRY_REARM_TICKS, 10);
        assertTrue(perfectAt(mob, 40), "a rearm within the window keeps a held guard perfect");
    }

    @Test
    void dodgeWindowEndsAfterSixteenTicksInclusive() {
        fighter("Edge4");
        Mob mob = mob(1);
        dodge();
        // A hit 16 ticks after dodge returns is still defended, while 17 lets it land.
        host.tick(16);
        assertFalse(hit(mob, 1));
        host.tick(20);
        dodge();
        host.tick(17);
        assertTrue(hit(mob, 1));
    }

    @Test
    void oneRewardPerWindow() {
        fighter("Reward4");
        Mob mob = mob(1);
        // A dodge heals once per window: 10 becomes 14 on the first defended hit, and a second hit
        // in that window adds nothing.
        player.m_21153_(10);
        dodge();
        hit(mob, 5);
        host.tick();
        hit(mob, 5);
        assertEquals(14, player.m_21223_(), 1e-4);
        host.tick(20);
        // A new dodge window heals again, 14 to 18.
        dodge();
        hit(mob, 5);
        assertEquals(18, player.m_21223_(), 1e-4);

        host.tick(20);
        player.m_21153_(10);
        // A perfect guard also heals once per window, yet each perfect hit still adds a counter
        // stack.
        guard();
        hit(mob, 5);
        host.tick();
        hit(mob, 5);
        assertEquals(14, player.m_21223_(), 1e-4);
        assertEquals(2, counterStacks(), "every perfect hit still adds a stack");
    }

    @Test
    void aHitIsSettledOncePerTickPerSource() {
        fighter("Settle4");
        // Two attackers at the same spot, to tell one source from another.
        Mob mob = mob(1), other = mob(1);
        guard();
        host.tick(23);
        assertFalse(hit(mob, 5));
        // The same mob hitting twice in one tick is charged 20 once; a different mob in that tick
        // pays the next, doubled cost of 40.
        assertFalse(hit(mob, 5));
        assertEquals("130/150", stamina());
        assertFalse(hit(other, 5));
        assertEquals("90/150", stamina());
    }

    @Test
    void neverDefendedDamageLands() {
        fighter("Kinds4");
        // near is within, and far beyond, the 12-block distance checked below.
        Mob near = mob(11), far = mob(13);
        dodge();
        // Kinds from DamageTypes.neverDefended land even inside the dodge window.
        for (ResourceKey<DamageType> kind : DamageTypes.neverDefended()) {
            assertTrue(player.m_6469_(sources().source(kind, near, near), 0.1f), kind.toString());
        }
        assertTrue(player.m_6469_(sources().source(DamageTypes.GENERIC), 0.1f), "no attacker");
        assertTrue(player.m_6469_(sources().source(DamageTypes.f_268511_, player, player), 0.1f), "self");
        assertTrue(player.m_6469_(sources().source(DamageTypes.GENERIC, far, far), 0.1f), "beyond 12 blocks");
        // A generic source from the near mob is defended, unlike the attacker-less, self and far
        // cases above.
        assertFalse(player.m_6469_(sources().source(DamageTypes.GENERIC, near, near), 0.1f));
        assertFalse(hit(far, 0.1f), "a melee kind is defended from any distance");
    }

    @Test
    void parryCostDoublesUpToTheCapAndBreaksAtZero() {
        fighter("Cost4");
        set(CombatConfig.PARRY_COST, 10);
        set(CombatConfig.PARRY_COST_CAP, 3);
        // With base cost 10 and cap 3 the charges run 10, 20, 40, 40: the doubling stops at the
        // cap, so 150 falls to 140, 120, 80 and 40.
        Mob mob = mob(1);
        guard();
        host.tick(23);
        for (String left : new String[]{"140/150", "120/150", "80/150", "40/150"}) {
            hit(mob, 5);
            assertEquals(left, stamina());
            host.tick();
        }
        assertFalse(paralysed());
        // A fifth charge of 40 takes stamina to exactly 0, which breaks the guard and paralyses.
        hit(mob, 5);
        assertEquals("0/150 !", stamina());
        assertTrue(paralysed());
        CombatClient.KEY_TOGGLE.click();
        host.tick();
        assertFalse(paralysed(), "leaving combat drops the paralysis");
    }

    @Test
    void counterStacksCapAndOnlyDirectOrProjectileHitsUseThem() {
        fighter("Stacks4");
        set(CombatConfig.COUNTER_MAX_STACKS, 2);
        Mob mob = mob(1);
        guard();
        // Three perfect hits a tick apart would give three stacks, but the maximum set above holds
        // them at 2.
        for (int i = 0; i < 3; i++) {
            hit(mob, 1);
            host.tick();
        }
        assertEquals(2, counterStacks());
        // A source whose direct entity is a boat, with the player as cause, leaves the stacks
        // unused, while the player's arrow spends them all.
        Boat boat = spawn(new Boat(host.overworld()), 1);
        mob.m_6469_(sources().source(DamageTypes.GENERIC, boat, player), 1);
        assertEquals(2, counterStacks());
        host.projectileHit(arrow(player), mob, 1);
        assertEquals(0, counterStacks());
    }
}
