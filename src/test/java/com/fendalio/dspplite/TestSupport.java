package com.fendalio.dspplite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** Waits and listeners shared by the tests. */
final class TestSupport {
    private TestSupport() {}

    interface Check { boolean ok() throws Exception; }

    /** Polls until the check holds, running what background threads posted to the main looper. */
    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Waits for every live thread of that name to end (the start, wait and python3/node install threads). */
    static void join(String threadName) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(t.getName())) t.join(60000);
        }
    }

    static final class Recorder implements AlpineTerminal.Listener {
        final StringBuffer out = new StringBuffer();
        final AtomicInteger closed = new AtomicInteger();
        @Override public void onOutput(String text) { out.append(text); }
        @Override public void onClosed(int code, String error) { closed.incrementAndGet(); }
    }

    /** Starts and stops the shell once, as the terminal page does, so the rootfs is unpacked. */
    static File unpackRootfs(Context ctx) throws Exception {
        AlpineTerminal term = new AlpineTerminal(ctx, new Recorder());
        term.start();
        term.stop();
        return ToolchainInstaller.findRootfs(ctx);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
