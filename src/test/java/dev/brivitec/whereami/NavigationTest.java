/*
 * Checks tracking through /whereami track, the arrow and distance that the action bar shows for a
 * tracked target, the distance formatting helpers, the HUD toggle in the settings menu, and what a
 * player gets back on joining again. Most tests script the server and read its captured output,
 * while one calls LocationUtil directly.
 */
package dev.brivitec.whereami;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.brivitec.whereami.utils.LocationUtil;

import org.junit.jupiter.api.Test;

/**
 * Jobs 19 to 21, 23 and 24: tracking, the action-bar HUD and what a join brings back.
 */
class NavigationTest {

    @Test
    void trackChecksPermissionAndArgumentsAsCoded() throws Exception {
        StandInServer s = new StandInServer().run("join Alex", "join Bob", "Alex /sethome base",
                "Alex /whereami track", "Alex /whereami track moon", "Alex /whereami track death", "Alex /whereami track home",
                "Alex /whereami track home nope", "Alex /whereami track player Bob", "Alex /whereami track home BASE",
                "Alex /whereami track spawn", "op Alex", "Alex /whereami track player Nobody", "Alex /whereami track player Bob");
        // The messages are joined with line breaks, so they must appear in exactly this order. A
        // bare or unknown target gives the general usage and a nameless home gives the home usage.
        // Player tracking is refused until Alex is made op.
        assertTrue(s.out.contains("[Alex] [WhereAmI] Usage: /whereami track [home/death/spawn/player]\n"
                + "[Alex] [WhereAmI] Usage: /whereami track [home/death/spawn/player]\n"
                + "[Alex] [WhereAmI] No death location recorded.\n"
                + "[Alex] [WhereAmI] Usage: /whereami track home [home_name]\n"
                + "[Alex] [WhereAmI] No home named nope.\n"
                + "[Alex] [WhereAmI] You don't have permission to do that.\n"
                + "[Alex] [WhereAmI] Now tracking base.\n"
                + "[Alex] [WhereAmI] Now tracking Spawn.\n"
                + "[Alex] [WhereAmI] Player Nobody was not found.\n"
                + "[Alex] [WhereAmI] Now tracking Bob.\n"), s.out);
    }

    @Test
    void hudShowsArrowNameAndDistanceRelativeToTheWayThePlayerFaces() throws Exception {
        // Base sits at 0.5 64 0.5. From z 10.5 facing yaw 0 (toward +Z), base lies 10 blocks
        // behind, and at yaw 180 it lies ahead. From z 2000.5 facing yaw 90 (toward -X), it is
        // 2000 blocks to the right. From x -9.5 facing +Z, it is 10 blocks to the left.
        StandInServer s = new StandInServer().run("join Alex", "join Bob", "op Alex", "Alex /sethome base",
                "Alex move 0.5 64 10.5 world 0", "Alex /whereami track home base", "wait 25",
                "Alex move 0.5 64 10.5 world 180", "wait 5",
                "Alex move 0.5 64 2000.5 world 90", "wait 5",
                "Alex move -9.5 64 0.5 world 0", "wait 5",
                "Alex move 0.5 64 0.5 world_nether", "wait 5",
                "Bob move 30.5 64 0.5", "Alex move 0.5 64 0.5 world 0", "Alex /whereami track player Bob", "wait 5",
                "Bob move 70.5 64 -69.5", "wait 5");
        String hud = s.after("Now tracking base.");
        assertTrue(hud.contains("[Alex] (action bar) ⬇ base (10m)\n"), "behind the player\n" + hud);
        assertTrue(hud.contains("[Alex] (action bar) ⬆ base (10m)\n"), "turned round, now ahead\n" + hud);
        assertTrue(hud.contains("[Alex] (action bar) ➡ base (2.0km)\n"), "facing -X, target at -Z: to the right\n" + hud);
        assertTrue(hud.contains("[Alex] (action bar) ⬅ base (10m)\n"), "facing +Z, target at +X: to the left\n" + hud);
        // In another world, the text names the target's world instead of giving a distance.
        assertTrue(hud.contains("[Alex] (action bar) ⬆ base (Dimensi Lain: world)\n"), hud);
        assertTrue(hud.contains("[Alex] (action bar) ⬅ Bob (30m)\n"), hud);
        // Bob at 70.5 64 -69.5 is 70 blocks along +X and 70 along -Z from Alex. The distance is
        // sqrt(70² + 70²) ≈ 98.99, shown as 99m, and for a player facing +Z that point lies behind
        // and to the left.
        assertTrue(hud.contains("[Alex] (action bar) ↙ Bob (99m)\n"), "the target moves with the player\n" + hud);
    }

    @Test
    void distanceTextAndColourFollowTheThresholds() {
        // Distances below a kilometre round to whole metres, so 42.4 gives 42m, while 1234 gives
        // kilometres with one decimal.
        assertEquals("42m", LocationUtil.formatDistance(42.4));
        assertEquals("999m", LocationUtil.formatDistance(999.4));
        assertEquals("1.2km", LocationUtil.formatDistance(1234));
        // Each colour band includes its upper bound: up to 20 is green, above 20 up to 100 is
        // yellow, and above 100 is red.
        assertEquals("<green>", LocationUtil.getDistanceColor(20, 20, 100));
        assertEquals("<yellow>", LocationUtil.getDistanceColor(20.1, 20, 100));
        assertEquals("<yellow>", LocationUtil.getDistanceColor(100, 20, 100));
        assertEquals("<red>", LocationUtil.getDistanceColor(100.1, 20, 100));
    }

    @Test
    void hudToggleInTheSettingsMenuStopsTheActionBar() throws Exception {
        // Slot 32 of the main menu opens the settings, and slot 13 there toggles the HUD, first
        // off and then on.
        StandInServer s = new StandInServer().run("join Alex", "Alex /whereami track spawn", "wait 25",
                "Alex /whereami", "Alex click 32", "Alex click 13", "wait 25", "Alex click 13", "wait 25");
        String off = s.after("ActionBar HUD: OFF");
        // No action bar is printed between the OFF and ON menus, and it returns after ON.
        assertFalse(off.substring(0, off.indexOf("ActionBar HUD: ON")).contains("(action bar)"), off);
        assertTrue(off.substring(off.indexOf("ActionBar HUD: ON")).contains("[Alex] (action bar) "), off);
    }

    @Test
    void joiningAgainBringsBackHomesDeathAndTrackingAfterOneSecond() throws Exception {
        // Alex dies at 7.5 64 0.5 and tracks base. After rejoining, the navigator shows the death
        // and /whereami stop is issued. After a further quit and join, tracking stays off until
        // track death.
        StandInServer s = new StandInServer().run("join Alex", "Alex /sethome base", "Alex move 7.5 64 0.5", "Alex die",
                "Alex /whereami track home base", "wait 20", "Alex quit",
                "join Alex", "wait 15", "Alex /whereami", "wait 10", "Alex /whereami stop", "wait 10",
                "Alex quit", "join Alex", "wait 30", "Alex /whereami track death", "wait 10");
        String rejoined = s.after("[Alex] (action bar) ⬆ base (0m)");
        String menu = rejoined.substring(rejoined.indexOf("(opened) WhereAmI - Navigator"));
        // The HUD stays silent between the first base reading and the navigator opening, so a
        // rejoin does not resume it at once.
        assertFalse(rejoined.substring(0, rejoined.indexOf("(opened)")).contains("(action bar)"), "not before one second");
        // X: 8 and Z: 1 are the death spot's 7.5 and 0.5, rounded.
        assertTrue(menu.contains("Homes: 1/3") && menu.contains("X: 8, Y: 64, Z: 1"), menu);
        assertTrue(menu.substring(0, menu.indexOf("Tracking stopped.")).contains("[Alex] (action bar) ⬆ base (0m)"), menu);
        String stopped = menu.substring(menu.indexOf("Tracking stopped."));
        assertFalse(stopped.substring(0, stopped.indexOf("Now tracking")).contains("(action bar)"), "stop is stored too");
        // Seen from spawn facing +Z, the death spot 7 blocks along +X shows on the left at 7m.
        assertTrue(stopped.contains("[Alex] (action bar) ⬅ Death Location (7m)"), stopped);
    }
}
