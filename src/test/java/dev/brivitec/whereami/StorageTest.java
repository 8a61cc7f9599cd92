/*
 * Checks that homes, renames, deletions, the last death, the HUD setting and tracking survive a
 * server restart. It covers SQLite, MySQL, and the case where MySQL cannot be reached and SQLite
 * is used instead. Each case runs the same StandInServer twice in one data folder, so the second
 * run reads what the first one stored.
 */
package dev.brivitec.whereami;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Jobs 2 and 3, and the storage under jobs 4, 8, 11 and 19: what survives a restart.
 */
class StorageTest {

    /**
     * Sets three homes (one twice, in other case), renames one and deletes one in the menu, dies,
     * turns the HUD off and tracks a home; after a restart all of it is back.
     */
    private static void keepsEverythingAcrossARestart(StandInServer s, String name) throws Exception {
        // Cave replaces cave, so three homes remain. Going by the outcome checked below, slot 10
        // then holds barn, which a shift-left click renames to shed. Slot 9 holds Cave, which a
        // right click followed by slot 11 deletes. Alex dies at 10 70 10, and the last clicks turn
        // the HUD off.
        s.run("join " + name, name + " /sethome base", name + " /sethome barn", name + " move 10 70 10", name + " /sethome cave",
                name + " /sethome Cave", name + " die", name + " /whereami track home base",
                name + " /homes", name + " click 10 SHIFT_LEFT", name + " chat shed", "wait 1",
                name + " /homes", name + " click 9 RIGHT", name + " click 11",
                name + " /whereami", name + " click 32", name + " click 13");
        assertTrue(s.out.contains("Home barn renamed to shed.") && s.out.contains("Home Cave deleted."), s.out);
        // The second run opens the homes list, the navigator and the settings, where slot 13 turns
        // the HUD back on.
        s.run("join " + name, name + " /homes", "wait 30", name + " /whereami", name + " click 32", name + " click 13", "wait 25");
        String homes = s.after("(opened) Homes - Page 1");
        assertTrue(homes.contains("  9 WHITE_BED base") && homes.contains("  10 WHITE_BED shed"), homes);
        assertTrue(!homes.contains("WHITE_BED cave") && !homes.contains("WHITE_BED Cave") && !homes.contains("WHITE_BED barn"),
                "Cave replaced cave, so one delete removed both\n" + homes);
        String menu = s.after("(opened) WhereAmI - Navigator");
        assertTrue(menu.contains("X: 10, Y: 70, Z: 10"), "the death\n" + menu);
        String settings = s.after("(opened) HUD & Navigation Settings");
        // Only the first settings menu is checked, and it must still show the HUD as off.
        assertTrue(settings.substring(0, settings.indexOf("(opened)")).contains("  13 GRAY_DYE ActionBar HUD: OFF"), settings);
        // Once the HUD is on again, the stored tracking of base shows at 0m.
        assertTrue(s.after("LIME_DYE ActionBar HUD: ON").contains("(action bar) ⬆ base (0m)"), "tracking came back");
    }

    @Test
    void sqliteKeepsHomesDeathAndPreferences() throws Exception {
        StandInServer s = new StandInServer();
        keepsEverythingAcrossARestart(s, "Alex");
        assertTrue(Files.size(s.dataFile("data.db")) > 0);
    }

    @Test
    void mysqlKeepsHomesDeathAndPreferences() throws Exception {
        // These two edits point storage at a MySQL database, so the test needs a server that
        // accepts these settings.
        StandInServer s = new StandInServer().edit("config.yml", "type: sqlite", "type: mysql")
                .edit("config.yml", "database: minecraft\n    username: root\n    password: ''",
                        "database: whereami\n    username: whereami\n    password: whereami");
        // MySQL rows outlive the temporary folder, so a name taken from the clock keeps each run's
        // rows apart. M plus at most nine digits stays within 10 characters.
        keepsEverythingAcrossARestart(s, "M" + System.currentTimeMillis() % 1_000_000_000L);
        assertTrue(s.err.contains("MySQL connection established successfully."), s.err);
        assertTrue(!Files.exists(s.dataFile("data.db")), "nothing went to SQLite");
    }

    @Test
    void mysqlThatCannotBeReachedFallsBackToSqlite() throws Exception {
        StandInServer s = new StandInServer().edit("config.yml", "type: sqlite", "type: mysql")
                .edit("config.yml", "port: 3306", "port: 1");
        s.run("join Alex", "Alex /sethome base", "Alex /home base");
        assertTrue(s.err.contains("Failed to connect to MySQL database! Falling back to local SQLite..."), s.err);
        // Homes still work after the fallback.
        assertTrue(s.out.contains("[Alex] [WhereAmI] Home base set.\n[Alex] [WhereAmI] Teleporting to home base..."), s.out);
        assertTrue(Files.exists(s.dataFile("data.db")));
    }
}
