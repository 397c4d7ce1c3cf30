package com.ixmedor.gunshooter;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts and stops the vendor server stand-in (stubs/vendor-server) as its own process. */
final class VendorServerProcess {
    static final Path RECORDS = Path.of("target/vendor-server/records.txt");
    /**
     * One process for the whole JVM. stop leaves the field set, and start replaces the process
     * only when it is no longer alive.
     */
    private static Process process;

    static void start() throws Exception {
        if (process != null && process.isAlive()) return;
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/vendor-server/VendorServer.java",
                "target/vendor-server/server.p12", "stubs/vendor-server/catalogue.txt", RECORDS.toString())
                .redirectErrorStream(true).redirectOutput(new File("target/vendor-server/server.log")).start();
        // Kills the server when the JVM exits, even if stop was never called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Tries every 200 ms for up to 30 s, each connect waiting at most 500 ms. If the process
        // dies, the loop ends early and its log goes into the exception.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
                return;
            } catch (Exception notYet) {
                if (!process.isAlive()) break;
            }
        }
        throw new IllegalStateException("vendor server did not start: " + Files.readString(Path.of("target/vendor-server/server.log")));
    }

    static void stop() throws Exception {
        if (process != null) {
            process.destroy();
            // Waits up to 10 s for the process to exit, so that it has ended before a later start
            // checks isAlive.
            process.waitFor(10, TimeUnit.SECONDS);
        }
    }

    /** Waits up to a minute until the condition holds. */
    static void await(BooleanSupplier condition) throws Exception {
        // The condition is checked before the deadline, so one already true returns at once; the
        // longest wait is about 60 s plus one 100 ms sleep.
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /** Waits until a line the server recorded matches, and returns all lines. */
    static List<String> awaitRecord(Predicate<String> match) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            // The whole file is read on each poll; if the server has not created it yet,
            // readAllLines throws and the wait ends with that error.
            List<String> lines = Files.readAllLines(RECORDS);
            if (lines.stream().anyMatch(match)) return lines;
        }
        throw new AssertionError("not recorded; the server has: " + Files.readAllLines(RECORDS));
    }
}
