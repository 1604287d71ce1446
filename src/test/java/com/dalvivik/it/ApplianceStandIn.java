/*
 * Starts the appliance executable as a child process on a free loopback port, passing each setting
 * as a --set option. The constructor blocks until the process prints its listening line. server
 * gives tests the host:port to connect to, and close destroys the process, so try-with-resources
 * ends it along with the test.
 */
package com.dalvivik.it;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The appliance stand-in from stubs/appliance, on a free loopback port. */
public class ApplianceStandIn implements AutoCloseable {
    private final Process process;
    public final int port;

    public ApplianceStandIn(String... settings) throws Exception {
        // Binding port 0 lets the system pick a free port, which is released at once so the child
        // can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        List<String> command = new ArrayList<>(List.of(Startct.BASE.resolve("stubs/appliance/appliance").toString(),
                "--port", Integer.toString(port)));
        for (String setting : settings) {
            command.add("--set");
            command.add(setting);
        }
        // Stderr is merged into stdout so one reader sees every line the child prints.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null) {
            if (line.startsWith("appliance listening")) {
                // The rest of the output is read on a daemon thread so the child never stalls on a
                // full pipe, and the thread does not keep the JVM alive.
                Thread drain = new Thread(() -> {
                    try {
                        while (out.readLine() != null) {
                            // keep the pipe open
                        }
                    } catch (IOException ex) {
                        // ended
                    }
                });
                drain.setDaemon(true);
                drain.start();
                return;
            }
        }
        // Reached when the output ends before the listening line, meaning the child exited early.
        fail("the appliance stand-in did not start");
    }

    public String server() {
        return "127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
