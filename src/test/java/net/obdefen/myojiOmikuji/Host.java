package net.obdefen.myojiOmikuji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Test helper: waits for worker threads, handlers and the app server's stand-in. */
class Host {

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** The build starts the server just before the tests; it takes a second or so to listen. */
    static void waitForServer() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("app server stand-in is not up");
    }
}
