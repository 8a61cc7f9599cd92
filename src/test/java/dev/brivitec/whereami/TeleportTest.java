/*
 * Checks the teleport rules: a warmup countdown that moving cancels, a cooldown and XP cost with
 * permissions that bypass them, death recording with /death, and /back to the spot before the last
 * teleport or death.
 */
package dev.brivitec.whereami;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Jobs 10 to 13: warmup, cooldown and XP cost, deaths, /death and /back.
 */
class TeleportTest {

    @Test
    void warmupCountsDownAndMovingCancelsIt() throws Exception {
        // Moving from 20 64 20 to 20.9 64 20.2 and turning stays inside block 20, 20, so the
        // warmup goes on. Moving to 25 64 20 changes block and cancels it.
        StandInServer s = new StandInServer().run("join Alex", "Alex /sethome base", "Alex move 20 64 20",
                "Alex /home base", "wait 10", "Alex move 20.9 64 20.2 world 90", "wait 20", "Alex move 25 64 20", "wait 20",
                "Alex /home base", "wait 80");
        String first = s.after("[Alex] [WhereAmI] Teleporting in 3 seconds. Don't move!");
        assertTrue(first.startsWith("\n[Alex] (action bar) Teleporting in 3..."), first);
        assertTrue(first.indexOf("(action bar) Teleporting in 2...") < first.indexOf("Teleport cancelled because you moved."),
                "turning inside the block does not cancel");
        // first starts after the first warmup message, so the next "Teleporting in 3 seconds"
        // marks the second attempt, and no teleport happens before it.
        assertFalse(first.substring(0, first.indexOf("Teleporting in 3 seconds")).contains("(teleported)"), first);
        String second = s.after("Teleport cancelled because you moved.");
        // The second attempt counts down to 1 and then teleports to base.
        assertTrue(second.contains("(action bar) Teleporting in 1...\n"), second);
        assertTrue(second.contains("[Alex] (teleported) world 0.5 64.0 0.5\n[Alex] [WhereAmI] Teleported."), second);
    }

    @Test
    void cooldownAndXpCostApplyUnlessBypassed() throws Exception {
        StandInServer s = new StandInServer()
                .edit("config.yml", "    home: 0", "    home: 30")
                .edit("config.yml", "  xp-cost:\n    death: 0\n    back: 0", "  xp-cost:\n    death: 0\n    back: 2");
        // With a home cooldown of 30 and a back cost of 2, the second /home is refused. /back at
        // level 0 is refused, then succeeds at level 2 and takes the levels, so the next /back is
        // refused again. The bypass permissions then allow /home with no wait.
        s.run("join Alex", "Alex /sethome base", "Alex move 9 64 9", "Alex /home base", "wait 80",
                "Alex /home base", "Alex /back", "Alex level 2", "Alex /back", "wait 80", "Alex /back",
                "Alex perm whereami.bypass.cooldown true", "Alex perm whereami.bypass.warmup true", "Alex /home base");
        assertTrue(s.out.contains("[Alex] [WhereAmI] Wait 30 seconds before teleporting again."), s.out);
        assertTrue(s.after("Wait 30 seconds").contains("[Alex] [WhereAmI] You need 2 XP levels for this teleport."), s.out);
        String back = s.after("[Alex] [WhereAmI] Teleporting back...");
        // /back returns to 9 64 9, where Alex stood before the home teleport.
        assertTrue(back.contains("[Alex] (teleported) world 9.0 64.0 9.0"), back);
        String spent = s.after("(teleported) world 9.0 64.0 9.0");
        assertTrue(spent.contains("You need 2 XP levels"), "the cost was taken");
        // With both bypasses, the teleport follows the message with no countdown and no cooldown
        // refusal.
        assertTrue(spent.contains("[Alex] [WhereAmI] Teleporting to home base...\n[Alex] (teleported) world 0.5 64.0 0.5\n"), spent);
    }

    @Test
    void deathIsRecordedAndDeathCommandGoesThere() throws Exception {
        // The first /death has nothing recorded, and dying at 40 70 -40 records that spot.
        StandInServer s = new StandInServer().run("join Alex", "Alex /death", "Alex move 40 70 -40", "Alex die",
                "Alex /death", "wait 80");
        assertTrue(s.out.contains("[Alex] [WhereAmI] No death location recorded."), s.out);
        String after = s.after("[Alex] [WhereAmI] Teleporting to your last death...");
        assertTrue(after.contains("[Alex] (teleported) world 40.0 70.0 -40.0"), after);

        // With enable-teleport false, /death answers with the permission refusal.
        StandInServer off = new StandInServer().edit("config.yml", "enable-teleport: true", "enable-teleport: false");
        off.run("join Alex", "Alex die", "Alex /death");
        assertTrue(off.out.contains("[Alex] [WhereAmI] You don't have permission to do that."), off.out);
    }

    @Test
    void backReturnsToBeforeTheLastTeleportOrDeath() throws Exception {
        // Here the teleports happen at once for op, with no wait lines. The first /back has no
        // history. After /home base, /back returns to 12 64 12, and after dying at -5 64 7 it
        // returns there.
        StandInServer s = new StandInServer().run("join Alex", "op Alex", "Alex /back", "Alex /sethome base",
                "Alex move 12 64 12", "Alex /home base", "Alex /back",
                "Alex move -5 64 7", "Alex die", "Alex /back");
        assertTrue(s.out.contains("[Alex] [WhereAmI] No previous location to go back to."), s.out);
        String back = s.after("(teleported) world 0.5 64.0 0.5");
        assertTrue(back.contains("[Alex] [WhereAmI] Teleporting back...\n[Alex] (teleported) world 12.0 64.0 12.0"), back);
        assertTrue(s.after("(teleported) world 12.0 64.0 12.0").contains("(teleported) world -5.0 64.0 7.0"), s.out);
    }
}
