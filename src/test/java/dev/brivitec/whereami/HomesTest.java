/*
 * Drives the server started by StandInServer with scripted console lines and checks the printed
 * chat, menu slots and teleports for setting, listing, deleting, renaming and visiting homes. Each
 * test starts a fresh server, types its whole script, stops it, then searches the captured output
 * with contains, count and after, so the assertions rely on the order in which messages appear.
 * Home names match regardless of case, and the messages show the name as it was stored.
 */
package dev.brivitec.whereami;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Jobs 4 to 9 and 17: homes through their commands and menus.
 */
class HomesTest {

    @Test
    void setHomeKeepsTheNameRuleAndEveryLimitSource() throws Exception {
        // Worked limit: with the default of 3, h1 to h3 fit and h4 is refused, and H1 replaces h1,
        // so the count stays at 3. Granting whereami.maxhomes.vip raises the limit to 5, so h4 and
        // h5 fit and h6 is refused. A false whereami.maxhomes.9 leaves the limit at 5. A true
        // whereami.maxhomes.7 lets h6 in, and the nameless /sethome becomes the seventh home.
        StandInServer s = new StandInServer().run("join Alex",
                "Alex /sethome bad-name", "Alex /sethome name_longer_than_16",
                "Alex /sethome h1", "Alex /sethome h2", "Alex /sethome h3", "Alex /sethome h4",
                "Alex /sethome H1",
                "Alex perm whereami.maxhomes.vip true", "Alex /sethome h4", "Alex /sethome h5", "Alex /sethome h6",
                "Alex perm whereami.maxhomes.9 false", "Alex /sethome h6", "Alex perm whereami.maxhomes.7 true", "Alex /sethome h6",
                "Alex /sethome");
        // bad-name fails on its hyphen and name_longer_than_16 on its 19 characters.
        assertEquals(2, s.count("[Alex] [WhereAmI] Home names are 1-16 letters, digits or underscores."));
        assertTrue(s.out.contains("[Alex] [WhereAmI] You have reached your limit of 3 homes."), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] Home H1 set."), "an existing name is replaced, not counted");
        // There are two refusals at 5: h6 after the vip grant, and h6 again after the false
        // maxhomes.9 entry.
        assertEquals(2, s.count("[Alex] [WhereAmI] You have reached your limit of 5 homes."), "a denied limit raises nothing");
        assertTrue(s.out.contains("[Alex] [WhereAmI] Home h6 set."), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] Home home set."), "no name means 'home'");
    }

    @Test
    void homeWithoutNameDependsOnHowManyHomesThereAre() throws Exception {
        // Home base is set where Alex joined, which the teleport line shows as 0.5 64 0.5. The
        // wait lets the warmup run out before the next command.
        StandInServer s = new StandInServer().run("join Alex", "Alex /home",
                "Alex /sethome base", "Alex move 50 64 50", "Alex /home", "wait 80",
                "Alex /home nope", "Alex /sethome other", "Alex /home", "Alex /home BASE");
        assertTrue(s.out.contains("[Alex] [WhereAmI] You have no homes. Set one with /sethome."), s.out);
        // With one home, a bare /home goes straight to it instead of opening the menu.
        String single = s.after("[Alex] [WhereAmI] Teleporting to home base...");
        assertTrue(single.contains("[Alex] (teleported) world 0.5 64.0 0.5"), single);
        assertTrue(s.out.contains("[Alex] [WhereAmI] No home named nope."), s.out);
        // With two homes, a bare /home opens the paged menu.
        assertTrue(s.after("Home other set.").contains("[Alex] (opened) Homes - Page 1"), s.out);
        // BASE finds base, and the message shows the stored lower-case name.
        assertTrue(s.after("(opened) Homes - Page 1").contains("[Alex] [WhereAmI] Teleporting to home base..."), s.out);
    }

    @Test
    void delHomeRemovesTheHomeAndAnswersUsageAndUnknownNames() throws Exception {
        StandInServer s = new StandInServer().run("join Alex", "Alex /sethome base",
                "Alex /delhome", "Alex /delhome nope", "Alex /delhome BASE", "Alex /home base");
        assertTrue(s.out.contains("[Alex] [WhereAmI] Usage: /delhome <name>"), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] No home named nope."), s.out);
        // BASE deletes base, so the later /home base reports it missing.
        assertTrue(s.out.contains("[Alex] [WhereAmI] Home base deleted."), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] No home named base."), s.out);
    }

    @Test
    void homeMenuClicksTeleportNavigateRenameAndDelete() throws Exception {
        // Apple is set at the join spot and cave at 40 64 0, so slot 9 holds apple and slot 10
        // holds cave. DROP on a home tracks it. A shift click starts a rename prompt that is
        // answered in chat. A right click opens a delete confirmation, where slot 15 returns to
        // the list and slot 11 deletes. A plain left click teleports. The last prompt is left open
        // across a quit and a rejoin.
        StandInServer s = new StandInServer().run("join Alex",
                "Alex /sethome apple", "Alex move 40 64 0", "Alex /sethome cave", "Alex move 0 64 0",
                "Alex /homes", "Alex click 10 DROP",
                "Alex /homes", "Alex click 9 SHIFT_LEFT", "Alex chat cancel", "wait 1",
                "Alex /homes", "Alex click 9 SHIFT_RIGHT", "Alex chat bad name", "wait 1",
                "Alex /homes", "Alex click 9 SHIFT_LEFT", "Alex chat barn", "wait 1",
                "Alex /homes", "Alex click 10 RIGHT", "Alex click 15",
                "Alex click 10 RIGHT", "Alex click 11",
                "Alex /homes", "Alex click 9", "wait 80",
                "Alex /homes", "Alex click 9 SHIFT_LEFT", "Alex quit", "join Alex", "Alex chat hello", "wait 1");
        // The join spot 0.5 64 0.5 is shown rounded to whole blocks as X: 1, Z: 1.
        assertTrue(s.out.contains("  9 WHITE_BED apple | X: 1, Y: 64, Z: 1"), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] Now tracking cave."), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] Type a new name for apple in chat, or 'cancel'."), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] Rename cancelled."), s.out);
        // The reply "bad name" holds a space, so the prompt opened by shift-right rejects it.
        assertTrue(s.out.contains("[Alex] [WhereAmI] Home names are 1-16 letters, digits or underscores."), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] Home apple renamed to barn."), s.out);
        // Text typed while a prompt waits is consumed by the prompt and never echoed.
        assertFalse(s.out.contains("[Alex] chat"), "prompt answers are not chat");
        assertTrue(s.out.contains("[Alex] <Alex> hello") && !s.out.contains("renamed to hello"), "quitting drops the prompt");
        String confirm = s.after("(opened) Delete cave?");
        // Clicking slot 15 reopens the list before any delete message appears, so cave survives
        // the first confirmation.
        assertTrue(confirm.indexOf("(opened) Homes - Page 1") < confirm.indexOf("Home cave deleted."), "N keeps the home");
        assertTrue(s.after("Home cave deleted.").contains("[Alex] (opened) Homes - Page 1"), s.out);
        // Once cave is deleted, barn is in slot 9, and its left click lands on 0.5 64 0.5, where
        // apple was set.
        assertTrue(s.after("Home cave deleted.").contains("[Alex] (teleported) world 0.5 64.0 0.5"), "left click teleports to barn");
    }

    @Test
    void homeMenuPagesHold27Homes() throws Exception {
        // Two setup lines, 28 /sethome lines and three menu lines fill the 33 entries. Op lifts
        // the default limit of 3.
        String[] lines = new String[33];
        lines[0] = "join Alex";
        lines[1] = "op Alex";
        for (int i = 0; i < 28; i++) {
            // i / 10 picks the letter and i % 10 the digit: i = 0 gives ha0, i = 26 gives hc6 and
            // i = 27 gives hc7.
            lines[2 + i] = "Alex /sethome h" + (char) ('a' + i / 10) + (i % 10);
        }
        lines[30] = "Alex /homes";
        lines[31] = "Alex click 40";
        lines[32] = "Alex click 38";
        StandInServer s = new StandInServer().run(lines);
        String page1 = s.after("(opened) Homes - Page 1");
        // A page lists 27 homes, from slot 9 to slot 35. The 27th home, hc6, ends page 1, and the
        // 28th, hc7, starts page 2 in slot 9.
        assertTrue(page1.contains("  35 WHITE_BED hc6"), page1);
        // Slot 40 holds the next-page arrow. Slot 38 on page 2 holds the previous-page arrow,
        // which returns to page 1.
        assertTrue(page1.contains("  40 ARROW Next Page"), page1);
        String page2 = s.after("(opened) Homes - Page 2");
        assertTrue(page2.contains("  9 WHITE_BED hc7"), page2);
        assertTrue(page2.contains("  38 ARROW Previous Page"), page2);
        assertTrue(page2.contains("[Alex] (opened) Homes - Page 1"), page2);
    }

    @Test
    void mainMenuShowsEveryButtonAndItsClicksWork() throws Exception {
        // Alex dies at 30 64 30. On the main menu, a left click on slot 22 teleports to the death
        // spot and a right click tracks it. Shift-left on slot 24 tracks spawn, and slot 20 opens
        // the homes list.
        StandInServer s = new StandInServer().run("join Alex", "Alex /sethome base", "Alex move 30 64 30", "Alex die",
                "Alex /whereami", "Alex click 22", "wait 80",
                "Alex /whereami", "Alex click 22 RIGHT",
                "Alex /whereami", "Alex click 24", "wait 80",
                "Alex /whereami", "Alex click 24 SHIFT_LEFT",
                "Alex /whereami", "Alex click 20");
        String menu = s.after("(opened) WhereAmI - Navigator");
        // 1/3 is one home out of the default limit of 3.
        assertTrue(menu.contains("  20 RED_BED Homes | Homes: 1/3 | Click to open"), menu);
        assertTrue(menu.contains("X: 30, Y: 64, Z: 30"), menu);
        // Spawn at 0.5 64 0.5 is shown rounded, as X: 1, Z: 1.
        assertTrue(menu.contains("  24 COMPASS World Spawn | X: 1, Y: 64, Z: 1"), menu);
        assertTrue(menu.contains("  30 PLAYER_HEAD Players | Online: 1"), menu);
        assertTrue(menu.contains("  32 COMPARATOR Settings"), menu);
        assertTrue(s.out.contains("[Alex] (teleported) world 30.0 64.0 30.0"), "left click on death teleports");
        assertTrue(s.out.contains("[Alex] [WhereAmI] Now tracking Death Location."), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] Now tracking Spawn."), s.out);
        assertTrue(s.after("Now tracking Spawn.").contains("[Alex] (opened) Homes - Page 1"), s.out);
    }
}
