/*
 * Keeps one external server process for the tests. start only spawns python3 on the script when
 * nothing accepts connections on PORT, then polls until it answers. await lets tests observe work
 * done on other threads by idling the main looper between sleeps.
 */
package com.rennoren.qss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Starts the server replacement (stubs/server) once, on the port the app's server setting names;
 * await runs the main looper until work done on other threads shows.
 */
public final class TestServer {
    /**
     * Must match the port in the server address the app calls.
     */
    public static final int PORT = 18080;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        // A server already answering, from an earlier call, is reused; synchronized keeps two
        // concurrent calls from spawning two processes.
        if (answers()) {
            return;
        }
        // The path is relative to the working directory of the test run.
        File script = new File("../stubs/server/server.py");
        // Output is discarded so a full, unread pipe cannot stall the process.
        Process process = new ProcessBuilder("python3", script.getAbsolutePath(), "--port", "" + PORT)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Waits up to 100 × 100 ms, about 10 s, and returns without error if the server never
        // answers.
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idle plus 20 ms sleep, then fails if the condition still does not
        // hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
