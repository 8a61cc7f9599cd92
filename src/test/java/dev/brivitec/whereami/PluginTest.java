/*
 * Checks start-up and shutdown of the plug-in, the console refusal and permission checks that
 * every command shares, /whereami reload, stop and help, and tab completion. Each test scripts the
 * server and then reads its captured output and log.
 */
package dev.brivitec.whereami;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1, 22, 25 and 26: start and stop, the /whereami sub-commands, tab completion, refusals.
 */
class PluginTest {

    @Test
    void enableCopiesTheFilesOpensStorageAndStopShutsDown() throws Exception {
        StandInServer s = new StandInServer().run("join Alex", "Alex /whereami help");
        // Start-up copies the three YAML files into the data folder and creates the SQLite file.
        for (String file : new String[] {"config.yml", "messages.yml", "gui.yml", "data.db"}) {
            assertTrue(Files.exists(s.dataFile(file)), file);
        }
        assertTrue(s.out.contains("[Alex] WhereAmI commands:\n[Alex] /whereami - open the navigator\n"), s.out);
        assertTrue(s.err.contains("Local SQLite database loaded successfully."), s.err);
        // The enable message must come before the disable message in the log.
        assertTrue(s.err.indexOf("successfully enabled") < s.err.indexOf("successfully disabled"), s.err);
    }

    @Test
    void everyCommandRefusesTheConsoleAndPlayersLackingPermission() throws Exception {
        StandInServer s = new StandInServer().run("console /whereami", "console /home", "console /sethome", "console /delhome a",
                "console /homes", "console /death", "console /back", "console /tpa Alex", "console /tpahere Alex",
                "console /tpaccept", "console /tpdeny",
                "join Alex", "Alex perm whereami.home false", "Alex /home", "Alex /homes", "Alex /whereami reload");
        // Each of the 11 console commands above gets the players-only answer.
        assertEquals(11, s.count("[console] [WhereAmI] Only players can use this command."), s.out);
        // Without whereami.home, /home and /homes are refused, and /whereami reload is refused for
        // a player who is not op.
        assertEquals(3, s.count("[Alex] [WhereAmI] You don't have permission to do that."), s.out);
    }

    @Test
    void reloadRereadsTheFilesAndStopAndHelpAnswer() throws Exception {
        // start and await keep the server running until the HUD prints, so the files can be edited
        // under it before the reload.
        StandInServer s = new StandInServer().start().type("join Alex", "op Alex", "Alex /whereami track spawn", "wait 25")
                .await("(action bar)");
        s.edit("messages.yml", "Configuration reloaded.", "Files read again.")
                .edit("config.yml", "    up: \"⬆\"", "    up: \"^\"");
        s.type("Alex /whereami reload", "wait 25", "Alex /whereami stop", "wait 25", "Alex /whereami nonsense").stop();
        assertTrue(s.out.contains("[Alex] [WhereAmI] Files read again."), s.out);
        String reloaded = s.after("Files read again.");
        // After the reload, the new arrow text from config.yml is in use before the stop.
        assertTrue(reloaded.substring(0, reloaded.indexOf("Tracking stopped.")).contains("[Alex] (action bar) ^ Spawn (0m)"), reloaded);
        // The usage line follows "Tracking stopped." directly, so no HUD line comes after the
        // stop.
        assertTrue(s.after("Tracking stopped.").startsWith("\n[Alex] [WhereAmI] Usage: /whereami [track/stop/reload/help]"), s.out);
    }

    @Test
    void tabCompletionFollowsEachCommand() throws Exception {
        StandInServer s = new StandInServer().run("join Alex", "join Bob", "join Bea", "Alex /sethome base", "Alex /sethome cave",
                "Alex tab /home B", "Alex tab /delhome c", "Alex tab /whereami ", "Alex tab /whereami track ",
                "Alex tab /tpa b", "Bob /tpa Alex", "Alex tab /tpaccept ", "Alex tab /back ");
        // Suggestions follow each command's arguments. B matches base and c matches cave. For a
        // player who is not op, /whereami lists three sub-commands and track lists three targets.
        // b matches both Bob and Bea but not Alex.
        assertTrue(s.out.contains("[Alex] (tab) base\n[Alex] (tab) cave\n[Alex] (tab) track, stop, help\n"
                + "[Alex] (tab) home, spawn, death\n[Alex] (tab) Bob, Bea\n"), s.out);
        // Only Bob, who sent a request, is offered to /tpaccept, and /back offers no suggestions.
        assertTrue(s.out.contains("[Alex] (tab) Bob\n[Alex] (tab) \n"), s.out);
    }
}
