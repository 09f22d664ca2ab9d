package com.fendalio.dspplite;

import android.content.Context;

import java.util.UUID;

final class AlpineShellCompat {
    private AlpineShellCompat() {}

    static String exec(Context ctx, String command, long timeoutMs) {
        if (command == null || command.trim().isEmpty()) return "ERR:命令为空";
        final StringBuilder buf = new StringBuilder();
        final Object lock = new Object();
        final boolean[] closed = new boolean[] { false };
        AlpineTerminal term = null;
        try {
            term = new AlpineTerminal(ctx, new AlpineTerminal.Listener() {
                @Override public void onOutput(String text) {
                    synchronized (lock) {
                        buf.append(text);
                        lock.notifyAll();
                    }
                }
                @Override public void onClosed(int exitCode, String message) {
                    synchronized (lock) {
                        closed[0] = true;
                        lock.notifyAll();
                    }
                }
            });
            term.start();
            // Unique marker echoed after the command so the end of its output can be found
            String token = "__LITE_DONE_" + UUID.randomUUID().toString().replace("-", "") + "__";
            term.write(command + "\nprintf '" + token + "\\n'\n");
            // A zero or negative timeout falls back to 15 seconds.
            long deadline = System.currentTimeMillis() + (timeoutMs > 0 ? timeoutMs : 15000L);
            synchronized (lock) {
                while (true) {
                    int i = buf.indexOf(token);
                    if (i >= 0) {
                        // The terminal echoes input, so every copy of the command text is removed
                        // from the output that precedes the marker.
                        String out = buf.substring(0, i).replace(command, "").trim();
                        return out;
                    }
                    if (closed[0]) return "ERR:终端已关闭\n" + buf;
                    long wait = deadline - System.currentTimeMillis();
                    if (wait <= 0) return "ERR:命令超时（" + timeoutMs + "ms）\n" + buf;
                    // Each wait is capped at 500 ms so the deadline is rechecked even when no
                    // output arrives.
                    lock.wait(Math.min(wait, 500L));
                }
            }
        } catch (Throwable t) {
            return "ERR:" + t.getMessage();
        } finally {
            // Runs on every exit path, and errors from stop are dropped so they never replace the
            // returned result.
            if (term != null) {
                try { term.stop(); } catch (Throwable ignored) {}
            }
        }
    }
}
