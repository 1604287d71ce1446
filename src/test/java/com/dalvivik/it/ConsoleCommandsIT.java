/*
 * Runs the startct launcher once per command against a fresh home folder. Each result is checked
 * through the printed output, the log, files in the data folder or the saved preferences file.
 * Commands within one test run in sequence on the same home, so each later command sees the
 * profiles, log level and files left by the earlier ones.
 */
package com.dalvivik.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/** Each console command, run as ./startct with a new user.home and no display. */
class ConsoleCommandsIT {

    /**
     * Loads preferences.properties from the data folder and throws if no run has written it yet.
     */
    private static Properties preferences(Path home) throws Exception {
        Properties prefs = new Properties();
        try (var in = Files.newInputStream(Startct.dataFolder(home).resolve("preferences.properties"))) {
            prefs.load(in);
        }
        return prefs;
    }

    @Test
    void helpAndVersion() throws Exception {
        Path home = Startct.newHome();
        assertTrue(Startct.run(home, "--help").startsWith("Usage: startct [ OPTIONS ]"));
        assertEquals(System.getProperty("app.version"), Startct.run(home, "--version").trim());
    }

    @Test
    void profilesPersistAndBadChangesAreRefused() throws Exception {
        Path home = Startct.newHome();
        // Only the first two calls add profiles; the second, given no name, is listed under its
        // server. The duplicate name, the profile without a server, and the edit and delete of an
        // unknown name must all be refused with the log messages checked below.
        Startct.run(home, "--addprofile", "--name", "office", "--server", "vpn.example", "--realm", "Staff", "--username", "alice");
        Startct.run(home, "--mode", "console", "--addprofile", "--server", "lab.example");
        Startct.run(home, "--addprofile", "--name", "office", "--server", "other.example");
        Startct.run(home, "--addprofile", "--name", "noserver");
        Startct.run(home, "--editprofile", "--name", "missing", "--server", "x.example");
        Startct.run(home, "--deleteprofile", "--name", "missing");
        String list = Startct.run(home, "--listprofiles");
        assertTrue(list.contains("List of VPN connections, size: 2"), list);
        // Columns are separated by runs of whitespace, so the patterns use \s+ rather than fixed
        // spacing.
        assertTrue(Pattern.compile("office\\s+vpn.example\\s+Staff").matcher(list).find(), list);
        assertTrue(Pattern.compile("lab.example\\s+lab.example").matcher(list).find(), list);
        assertFalse(list.contains("noserver"));
        String log = Startct.log(home);
        assertTrue(log.contains("VPN connection with the same name already exists."));
        assertTrue(log.contains("The \"server\" field is required to create a VPN connection."));
        assertTrue(log.contains("VPN connection by the name does not exist."));

        Startct.run(home, "--editprofile", "--name", "office", "--server", "new.example", "--realm", "Staff");
        // The unnamed profile is deleted by its server, the name it is listed under.
        Startct.run(home, "--deleteprofile", "--name", "lab.example");
        list = Startct.run(home, "--listprofiles");
        assertTrue(list.contains("size: 1"), list);
        assertTrue(Pattern.compile("office\\s+new.example\\s+Staff").matcher(list).find(), list);
        assertFalse(Startct.log(home).contains("Exception"), "the start path logs no exception");
    }

    @Test
    void logLevelIsClampedSavedAndAppliedAtTheNextStart() throws Exception {
        Path home = Startct.newHome();
        // Out-of-range levels are expected to be clamped: 9 is saved as 5 and, further down, 1 is
        // saved as 3.
        Startct.run(home, "--setloglevel", "--loglevel", "9");
        assertEquals("5", preferences(home).getProperty("LogLevel"));
        // Clearing first means any DEBUG line found afterwards comes from the next start, run at
        // the saved level.
        Startct.run(home, "--clearlogs");
        Startct.run(home, "--listprofiles");
        assertTrue(Startct.log(home).contains(" DEBUG "), "level 5 logs debug lines");
        Startct.run(home, "--setloglevel", "--loglevel", "1");
        assertEquals("3", preferences(home).getProperty("LogLevel"));
    }

    @Test
    void clearLogsStartsTheLogAgainWithAppAndDeviceInfo() throws Exception {
        Path home = Startct.newHome();
        Startct.run(home, "--listprofiles");
        // Written after a first run has created the logs folder; clearlogs must delete this file
        // too.
        Files.writeString(Startct.dataFolder(home).resolve("logs/old.log"), "old");
        Startct.run(home, "--clearlogs");
        String log = Startct.log(home);
        // The fresh log must begin with the app banner line.
        assertTrue(log.lines().findFirst().orElse("").contains("DalviVik SMA Connect Tunnel"), log);
        assertTrue(log.contains("Device Information"));
        assertFalse(log.contains("Params:"), "what was logged before is gone");
        assertFalse(Files.exists(Startct.dataFolder(home).resolve("logs/old.log")));
    }

    @Test
    void exportLogsWritesAZip() throws Exception {
        Path home = Startct.newHome();
        Path zip = home.resolve("out/logs.zip");
        // Three target forms are covered: a file path is used as given, an existing folder gets a
        // timestamped file name, and with no logfile the zip lands in the home folder.
        Startct.run(home, "--exportlogs", "--logfile", zip.toString());
        try (ZipFile file = new ZipFile(zip.toFile())) {
            assertTrue(file.getEntry("SnwlConnect.log").getSize() > 0);
        }
        Path folder = Files.createDirectories(home.resolve("folder"));
        Startct.run(home, "--exportlogs", "--logfile", folder.toString());
        String[] named = folder.toFile().list();
        assertEquals(1, named.length);
        // The name holds an eight-digit date and a six-digit time joined by _at_.
        assertTrue(named[0].matches("ConnectTunnel-\\d{8}_at_\\d{6}\\.zip"), named[0]);
        Startct.run(home, "--exportlogs");
        List<String> inHome = new ArrayList<>(List.of(home.toFile().list()));
        assertTrue(inHome.stream().anyMatch(n -> n.matches("ConnectTunnel-\\d{8}_at_\\d{6}\\.zip")), inHome.toString());
    }

    @Test
    void resetClearsTheUserState() throws Exception {
        Path home = Startct.newHome();
        Startct.run(home, "--addprofile", "--name", "office", "--server", "vpn.example");
        Startct.run(home, "--setloglevel", "--loglevel", "4");
        // Only the file's presence matters here; its contents need not be a valid certificate for
        // reset to remove it.
        Files.writeString(Startct.dataFolder(home).resolve("truststore/ca.pem"), "not a certificate");
        // Reset must be accepted as an action, and afterwards the profiles, the truststore file
        // and the saved log level are all gone.
        assertFalse(Startct.run(home, "--reset").contains("Invalid action"));
        assertTrue(Startct.run(home, "--listprofiles").contains("size: 0"));
        assertFalse(new File(Startct.dataFolder(home).toFile(), "truststore/ca.pem").exists());
        assertFalse(preferences(home).containsKey("LogLevel"));
    }
}
