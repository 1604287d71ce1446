/*
 * Launches the startct script as a child process for integration tests, with the given home
 * directory as working directory and as user.home, DISPLAY removed, and AVCONNECT_PATH pointing at
 * stubs/avconnect/AvConnect. A background thread copies the merged stdout and stderr into a shared
 * buffer. The test thread polls that buffer with expect, which takes a start offset so each step
 * looks only at new output, and answers prompts with send. waitFor, stop and close end the
 * process, and run chains start, closing stdin and waitFor for programs that need no input.
 */
package com.dalvivik.it;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs ./startct as a user does, with its own user.home and no display, and reads what it prints.
 * The helper stand-in is the tunnel helper it launches.
 */
public class Startct implements AutoCloseable {
    /**
     * Made absolute so the script path and the helper path stay valid although the process runs in
     * the home directory.
     */
    public static final Path BASE = Path.of(System.getProperty("basedir", ".")).toAbsolutePath();

    private final Process process;
    /**
     * StringBuffer, not StringBuilder, because the reader thread appends while the test thread
     * searches it; its methods are synchronized.
     */
    private final StringBuffer output = new StringBuffer();
    private final Writer input;

    private Startct(Process process) {
        this.process = process;
        this.input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // Reads one character at a time, so a prompt printed without a line end becomes visible to
        // expect at once.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                int c;
                while ((c = in.read()) != -1) {
                    output.append((char) c);
                }
            } catch (IOException ex) {
                // the process ended
            }
        });
        // A daemon, so a reader blocked on a process that never closes its output cannot keep the
        // test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    public static Startct start(Path home, String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(BASE.resolve("startct").toString());
        command.addAll(List.of(args));
        // Merging stderr into stdout puts error messages into the same buffer, and the process
        // cannot stall on a full stderr pipe that nobody reads.
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).directory(home.toFile());
        pb.environment().remove("DISPLAY");
        pb.environment().put("JAVA_OPTS", "-Duser.home=" + home);
        pb.environment().put("AVCONNECT_PATH", BASE.resolve("stubs/avconnect/AvConnect").toString());
        return new Startct(pb.start());
    }

    /** Runs to the end and returns what it printed. */
    public static String run(Path home, String... args) throws Exception {
        Startct ct = start(home, args);
        // Closing stdin first means any read of input by the program hits end of stream instead of
        // waiting out the 60-second limit.
        ct.input.close();
        ct.waitFor(60);
        return ct.output();
    }

    public static Path newHome() throws IOException {
        Path homes = BASE.resolve("target/it-homes");
        Files.createDirectories(homes);
        return Files.createTempDirectory(homes, "home");
    }

    public static Path dataFolder(Path home) {
        return home.resolve(".dalvivik/ConnectTunnel");
    }

    public static String log(Path home) throws IOException {
        return Files.readString(dataFolder(home).resolve("logs/SnwlConnect.log"));
    }

    public String output() {
        return output.toString();
    }

    /** Waits until text has been printed after position from; returns the position after it. */
    public int expect(String text, int from, int seconds) throws InterruptedException {
        // With seconds 5 the loop polls every 100 ms for up to 5000 ms.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline) {
            int at = output.indexOf(text, from);
            if (at >= 0) {
                // If "OK" starts at 10, this returns 12, so a following expect from 12 will not
                // match the same text again.
                return at + text.length();
            }
            // Once the process has ended, waiting a further 200 ms lets the reader thread append
            // its last output, and then the loop stops early instead of polling until the
            // deadline.
            if (!process.isAlive() && output.indexOf(text, from) < 0) {
                Thread.sleep(200);
                if (output.indexOf(text, from) < 0) {
                    break;
                }
            }
            Thread.sleep(100);
        }
        // fail throws, so the return below is never reached; it is there only because the method
        // must return an int.
        fail("'" + text + "' was not printed; output:\n" + output);
        return -1;
    }

    public void send(String line) throws IOException {
        input.write(line + "\n");
        input.flush();
    }

    public int waitFor(int seconds) throws InterruptedException {
        if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("startct did not end; output:\n" + output);
        }
        // Gives the reader thread time to append the final output before callers read output().
        Thread.sleep(200);
        return process.exitValue();
    }

    @Override
    public void close() throws InterruptedException {
        // After waitFor has returned, the process has exited, so close does nothing in
        // try-with-resources.
        if (process.isAlive()) {
            stop();
        }
    }

    public void stop() throws InterruptedException {
        // Asks for a normal end first and forces it only if the process is still running after 20
        // seconds.
        process.destroy();
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
