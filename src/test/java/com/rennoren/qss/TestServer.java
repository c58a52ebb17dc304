package com.rennoren.qss;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts the server replacement (stubs/server) once, on the port the app's server setting names. */
public final class TestServer {
    public static final int PORT = 18080;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (answers()) {
            return;
        }
        File script = new File("../stubs/server/server.py");
        Process process = new ProcessBuilder("python3", script.getAbsolutePath(), "--port", "" + PORT)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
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
}
