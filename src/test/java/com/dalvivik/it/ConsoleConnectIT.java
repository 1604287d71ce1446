/*
 * Each test starts an ApplianceStandIn, then runs startct against it with a fresh home and scripts
 * the console dialogue, with expect waiting for text and send answering it. Each expect is given
 * the position returned by the one before, so the prompts are matched in the order written. The
 * nested try-with-resources ends both processes even when an assertion fails.
 */
package com.dalvivik.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Console sessions through both stand-ins: the appliance and the tunnel helper. */
class ConsoleConnectIT {

    @Test
    void connectThenDisconnect() throws Exception {
        // Two realms make the client show a numbered choice; answering 2 picks Contractors.
        try (ApplianceStandIn appliance = new ApplianceStandIn("realms=Employees,Contractors")) {
            Path home = Startct.newHome();
            try (Startct ct = Startct.start(home, "--mode", "console", "--server", appliance.server(),
                    "--username", "test", "--password", "test")) {
                int at = ct.expect("Do you want to accept this certificate (Yes/No/Always)? [Yes]:", 0, 60);
                // Always, unlike Yes, keeps the certificate, which the truststore count at the end
                // relies on.
                ct.send("Always");
                at = ct.expect("Contractors", at, 60);
                at = ct.expect("Enter your choice (0 to cancel) [1]:", at, 10);
                ct.send("2");
                at = ct.expect("CONNECT CMD>", at, 60);
                ct.send("info");
                at = ct.expect("Client IP address", at, 20);
                // Only the 10.200.0. prefix of the client address is checked.
                at = ct.expect("10.200.0.", at, 5);
                at = ct.expect("Packets received", at, 10);
                ct.send("exit");
                ct.expect("Disconnecting", at, 10);
                assertEquals(0, ct.waitFor(20), "the helper acknowledged the disconnect");
                assertEquals(1, Startct.dataFolder(home).resolve("truststore").toFile().list().length,
                        "Always keeps the certificate");
            }
        }
    }

    @Test
    void answersPipedAheadAreKeptForTheNextPrompt() throws Exception {
        try (ApplianceStandIn appliance = new ApplianceStandIn("realms=Employees,Contractors")) {
            Path home = Startct.newHome();
            try (Startct ct = Startct.start(home, "--mode", "console", "--server", appliance.server(),
                    "--username", "test", "--password", "test")) {
                int at = ct.expect("Do you want to accept this certificate (Yes/No/Always)? [Yes]:", 0, 60);
                // Both answers arrive in one write; the second line must be held for the realm
                // choice that follows, so the test goes straight to waiting for CONNECT CMD>.
                ct.send("Yes\n2");
                at = ct.expect("CONNECT CMD>", at, 60);
                ct.send("exit");
                assertEquals(0, ct.waitFor(20));
            }
        }
    }

    @Test
    void aShortRefusalRejectsTheCertificate() throws Exception {
        try (ApplianceStandIn appliance = new ApplianceStandIn()) {
            Path home = Startct.newHome();
            try (Startct ct = Startct.start(home, "--mode", "console", "--server", appliance.server(),
                    "--realm", "Default", "--username", "test", "--password", "test")) {
                ct.expect("Do you want to accept this certificate (Yes/No/Always)? [Yes]:", 0, 60);
                // A single n is enough to refuse; the client must then exit with code 0 and never
                // reach a session.
                ct.send("n");
                assertEquals(0, ct.waitFor(20));
                assertFalse(ct.output().contains("CONNECT CMD>"), "no session after the refusal");
            }
        }
    }

    @Test
    void aWrongPasswordAsksAgain() throws Exception {
        try (ApplianceStandIn appliance = new ApplianceStandIn()) {
            Path home = Startct.newHome();
            // With -y the test expects no certificate question, so the first text awaited is the
            // bad-password message.
            try (Startct ct = Startct.start(home, "--mode", "console", "-y", "--server", appliance.server(),
                    "--realm", "Default", "--username", "test", "--password", "wrong")) {
                int at = ct.expect("The user name or password is incorrect.", 0, 60);
                at = ct.expect("Username", at, 10);
                ct.send("test");
                at = ct.expect("Password", at, 10);
                ct.send("test");
                // After the new credentials a two-option menu appears with Cancel as option 2;
                // answering 1 goes on to the session.
                at = ct.expect("2.Cancel", at, 10);
                at = ct.expect("Enter your choice [1]:", at, 10);
                ct.send("1");
                at = ct.expect("CONNECT CMD>", at, 60);
                ct.send("exit");
                assertEquals(0, ct.waitFor(20));
            }
        }
    }

    @Test
    void onDemandPrintsJsonStatusEndingConnected() throws Exception {
        try (ApplianceStandIn appliance = new ApplianceStandIn()) {
            Path home = Startct.newHome();
            // In ondemand mode the client prints JSON status lines instead of the command prompt;
            // status 1 must appear, followed by a line with the tunnel address.
            try (Startct ct = Startct.start(home, "--mode", "ondemand", "--server", appliance.server(),
                    "--realm", "Default", "--username", "test", "--password", "test")) {
                int at = ct.expect("Do you want to accept this certificate (Yes/No/Always)? [Yes]:", 0, 60);
                ct.send("Yes");
                at = ct.expect("{\"odtConnectionStatus\":\"1\"}", at, 60);
                ct.expect("\"odtIpAddress\":\"10.200.0.", at, 20);
                // The whole output is searched because the 99 line comes before the position
                // already reached.
                assertTrue(ct.output().contains("{\"odtConnectionStatus\":\"99\"}"), "connecting is reported first");
            }
        }
    }
}
