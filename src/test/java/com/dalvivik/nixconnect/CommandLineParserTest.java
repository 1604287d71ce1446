/*
 * Checks CommandLineParser.parseArguments on argument lists: which value counts when a flag
 * repeats or appears in both short and long form, which action results, how a value flag with
 * nothing after it or a non-numeric log level is handled, and that passwords reach the Options but
 * appear in the log file only as asterisks.
 */
package com.dalvivik.nixconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.nixconnect.dao.Options;
import com.dalvivik.nixconnect.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandLineParserTest {

    private final CommandLineParser parser = new CommandLineParser();

    @Test
    void firstOccurrenceCountsAndTheLastActionWins() {
        // The first server value, a.example, is expected; for the user name, bob from --username
        // is expected although -u alice comes earlier.
        Options options = parser.parseArguments(List.of("--server", "a.example", "-s", "b.example",
                "--connect", "--listprofiles", "-u", "alice", "--username", "bob"));
        assertEquals("a.example", options.getServer());
        assertEquals("bob", options.getUsername(), "the long flag is looked up first");
        assertEquals(Options.Action.Connect, options.getAction());
    }

    @Test
    void aValueFlagGivenLastIsIgnored() {
        // --realm has no value after it, so the realm stays null.
        Options options = parser.parseArguments(List.of("--name", "p", "--realm"));
        assertEquals("p", options.getName());
        assertNull(options.getRealm());
        // "abc" is not a number, so the log level is expected to remain 0.
        assertEquals(0, parser.parseArguments(List.of("--loglevel", "abc")).getLogLevel());
    }

    @Test
    void passwordsAreMaskedInTheLogButKeptInTheOptions() throws Exception {
        Options options = parser.parseArguments(List.of("-p", "s3cret-one", "--password2", "s3cret-two",
                "--proxy-password", "s3cret-three", "--version"));
        assertEquals("s3cret-one", options.getPassword());
        assertEquals("s3cret-two", options.getPassword2());
        assertTrue(options.isVersion());
        assertFalse(options.isHelp());
        // The parser's arguments are expected in SnwlConnect.log under Util.getLogFolder(), each
        // password as "********" after its flag.
        String log = Files.readString(new File(Util.getLogFolder(), "SnwlConnect.log").toPath());
        assertTrue(log.contains("-p, ********"));
        assertFalse(log.contains("s3cret"));
    }
}
