/*
 * Checks teleport requests between players. It covers sending them, refusing unknown names and
 * duplicates, accepting and denying with or without a name, expiry by the periodic sweep, and
 * sending a request from the online players menu.
 */
package dev.brivitec.whereami;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Jobs 14 to 16 and 18: teleport requests, their answers and expiry, and the player list.
 */
class TpaTest {

    @Test
    void requestsAreSentOnceAndNeedAKnownPlayer() throws Exception {
        StandInServer s = new StandInServer().run("join Alex", "join Bob", "Alex /tpa", "Alex /tpa Nobody",
                "Alex /tpa Bob", "Alex /tpa Bob");
        assertTrue(s.out.contains("[Alex] [WhereAmI] Usage: /tpa <player>"), s.out);
        assertTrue(s.out.contains("[Alex] [WhereAmI] Player Nobody was not found."), s.out);
        // 60 seconds is the timeout shipped in config.yml.
        assertTrue(s.out.contains("[Alex] [WhereAmI] Request sent to Bob; it expires in 60 seconds."), s.out);
        assertTrue(s.out.contains("[Bob] Alex wants to teleport. /tpaccept Alex or /tpdeny Alex (60s)"), s.out);
        // A second /tpa to the same player is refused while the first is still pending.
        assertTrue(s.out.contains("[Alex] [WhereAmI] You already have a pending request to that player."), s.out);
    }

    @Test
    void acceptMovesTheSenderForTpaAndTheReceiverForTpahere() throws Exception {
        // Both players are op, so accepted teleports happen at once, and the first /tpaccept has
        // nothing pending.
        StandInServer s = new StandInServer().run("join Alex", "join Bob", "op Alex", "op Bob", "Bob move 50 64 50",
                "Bob /tpaccept", "Alex /tpa Bob", "Bob /tpaccept",
                "Alex move -30 64 0", "Alex /tpahere Bob", "Bob /tpaccept Alex");
        assertTrue(s.out.contains("[Bob] [WhereAmI] You have no pending requests."), s.out);
        // For /tpa the sender moves to the receiver: here Alex moves to Bob at 50 64 50.
        assertTrue(s.out.contains("[Alex] [WhereAmI] Bob accepted your request.\n[Bob] [WhereAmI] You accepted the request from Alex.\n"
                + "[Alex] (teleported) world 50.0 64.0 50.0"), s.out);
        // For /tpahere the receiver moves to the sender: here Bob moves to Alex at -30 64 0.
        assertTrue(s.after("(teleported) world 50.0 64.0 50.0")
                .contains("[Bob] (teleported) world -30.0 64.0 0.0"), s.out);
    }

    @Test
    void denyTellsBothAndSeveralRequestsNeedAName() throws Exception {
        // Cleo holds requests from both Alex and Bob, so a bare answer gets the usage line until
        // Bob's request is denied by name.
        StandInServer s = new StandInServer().run("join Alex", "join Bob", "join Cleo",
                "Alex /tpa Cleo", "Bob /tpa Cleo", "Cleo /tpaccept", "Cleo /tpdeny", "Cleo /tpdeny Bob", "Cleo /tpdeny");
        assertTrue(s.out.contains("[Cleo] [WhereAmI] Usage: /tpaccept <player>"), s.out);
        assertTrue(s.out.contains("[Cleo] [WhereAmI] Usage: /tpdeny <player>"), s.out);
        assertTrue(s.out.contains("[Bob] [WhereAmI] Cleo denied your request.\n[Cleo] [WhereAmI] You denied the request from Bob."), s.out);
        // With only Alex's request left, a bare /tpdeny picks it.
        assertTrue(s.out.contains("[Alex] [WhereAmI] Cleo denied your request.\n[Cleo] [WhereAmI] You denied the request from Alex."),
                "one request left needs no name");
        // Denials never teleport anyone.
        assertFalse(s.out.contains("(teleported)"), s.out);
    }

    @Test
    void theSweepExpiresRequestsAndTellsBoth() throws Exception {
        StandInServer s = new StandInServer().edit("config.yml", "timeout: 60", "timeout: 5");
        // The wait outlasts the 5-second timeout set above, so the sweep expires the request
        // before Bob answers.
        s.run("join Alex", "join Bob", "Alex /tpa Bob", "wait 200", "Bob /tpaccept");
        assertTrue(s.out.contains("[Alex] [WhereAmI] Your request to Bob expired."), s.out);
        assertTrue(s.out.contains("[Bob] [WhereAmI] The request from Alex expired."), s.out);
        assertTrue(s.out.contains("[Bob] [WhereAmI] You have no pending requests."), s.out);
    }

    @Test
    void playerListShowsTheOthersAndAClickSendsARequest() throws Exception {
        // Slot 30 of the main menu opens the player list, and slot 10 there holds Cleo.
        StandInServer s = new StandInServer().run("join Alex", "join Bob", "join Cleo", "Alex /whereami", "Alex click 30",
                "Alex click 10");
        String list = s.after("[Alex] (opened) Online Players - Page 1");
        assertTrue(list.contains("  9 PLAYER_HEAD Bob | Click to send a teleport request"), list);
        assertTrue(list.contains("  10 PLAYER_HEAD Cleo"), list);
        // The viewer is left out of the list.
        assertFalse(list.contains("PLAYER_HEAD Alex"), list);
        // A click closes the menu and sends the request.
        assertTrue(list.contains("[Alex] (closed)\n[Alex] [WhereAmI] Request sent to Cleo"), list);
    }
}
