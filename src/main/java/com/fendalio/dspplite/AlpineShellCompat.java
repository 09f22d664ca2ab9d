package com.fendalio.dspplite;

import android.content.Context;

import java.util.UUID;
import java.util.regex.Pattern;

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
            // Unique marker echoed after the command so the end of its output can be found; it is
            // typed as two quoted halves, so the terminal's echo of that line does not hold it.
            String id = UUID.randomUUID().toString().replace("-", "");
            String token = "__LITE_DONE_" + id + "__";
            String markerLine = "printf '__LITE_DONE_''" + id + "__\\n'";
            term.write(command + "\n" + markerLine + "\n");
            // A zero or negative timeout falls back to 15 seconds.
            long deadline = System.currentTimeMillis() + (timeoutMs > 0 ? timeoutMs : 15000L);
            synchronized (lock) {
                while (true) {
                    int i = buf.indexOf(token);
                    if (i >= 0) {
                        // The terminal echoes input: where the echoed marker line is found, it and
                        // the one echoed copy of the command text before it are removed.
                        String out = buf.substring(0, i);
                        int echo = out.indexOf(markerLine);
                        if (echo >= 0) out = out.substring(0, echo).replaceFirst(Pattern.quote(command), "")
                                + out.substring(echo + markerLine.length());
                        return out.trim();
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
