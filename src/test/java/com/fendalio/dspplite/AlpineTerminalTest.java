/*
 * Robolectric tests run AlpineTerminal and AlpineShellCompat against a real rootfs unpacked into
 * the app's files directory. They cover first start and shell I/O, a write before start, recovery
 * from a rootfs with no shell, and how AlpineShellCompat.exec trims its result, rejects empty
 * commands and times out.
 */
package com.fendalio.dspplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlpineTerminalTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Start unpacks the rootfs to this path, and the tests inspect or break files there.
     */
    private final File rootfs = new File(ctx.getFilesDir(), "alpine-armeabi-v7a/rootfs");

    @Test
    public void firstStartUnpacksRootfsAndRunsTheShell() throws Exception {
        TestSupport.Recorder rec = new TestSupport.Recorder();
        AlpineTerminal term = new AlpineTerminal(ctx, rec);
        term.start();
        // A first start must leave the ready marker, a workspace directory, a resolv.conf that
        // begins with a nameserver line, and bin/sh as a symlink.
        assertTrue(new File(rootfs, ".dspp-ready").isFile());
        assertTrue(new File(rootfs, "workspace").isDirectory());
        assertTrue(new String(Files.readAllBytes(new File(rootfs, "etc/resolv.conf").toPath()), "UTF-8")
                .startsWith("nameserver "));
        assertTrue(Files.isSymbolicLink(new File(rootfs, "bin/sh").toPath()));

        term.write("echo sum=$((6 * 7)); cat /etc/issue\n");
        // The shell expands $((6 * 7)) to 42, and the issue text must follow right after, which
        // shows both commands ran in order.
        TestSupport.waitFor(() -> rec.out.toString().contains("sum=42\nWelcome"));
        // 3000 three-byte characters: the 4096-byte reads split some of them
        String wide = String.join("", Collections.nCopies(3000, "中"));
        // The shell's working directory is /root, so the bare name wide.txt finds this file.
        Files.write(new File(rootfs, "root/wide.txt").toPath(), (wide + "\n").getBytes("UTF-8"));
        term.write("cat wide.txt; echo end\n");
        TestSupport.waitFor(() -> rec.out.toString().endsWith("\nend\n"));
        assertTrue(rec.out.toString().contains(wide));
        term.stop();
        // The second stop must be harmless, and the count below shows that onClosed fired once.
        term.stop();
        // Joining the wait thread makes the onClosed count final before it is checked.
        TestSupport.join("dspp-alpine-wait");
        assertEquals(1, rec.closed.get());
    }

    @Test
    public void writeBeforeStartFails() {
        try {
            new AlpineTerminal(ctx, new TestSupport.Recorder()).write("ls\n");
            fail("write before start");
        } catch (IOException e) {
            assertEquals("终端尚未就绪", e.getMessage());
        }
    }

    @Test
    public void brokenRootfsIsDeletedAndUnpackedAgain() throws Exception {
        TestSupport.unpackRootfs(ctx);
        assertTrue(new File(rootfs, "bin/sh").delete());
        assertTrue(new File(rootfs, "bin/busybox").delete());
        try {
            new AlpineTerminal(ctx, new TestSupport.Recorder()).start();
            fail("started without a shell");
        } catch (IOException e) {
            // A rootfs without a shell makes start fail with this prefix and delete the whole
            // rootfs, so the next unpack starts fresh.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Alpine rootfs 不完整"));
        }
        assertFalse(rootfs.exists());
        TestSupport.unpackRootfs(ctx);
        assertTrue(new File(rootfs, "bin/busybox").canExecute());
    }

    @Test
    public void execReturnsOnlyTheCommandsOutput() {
        // The result is only the command's output, with neither the echoed command nor the
        // __LITE_DONE_ marker line.
        String out = AlpineShellCompat.exec(ctx, "echo one; echo two", 30000);
        assertTrue(out, out.endsWith("one\ntwo"));
        assertFalse(out, out.contains("echo") || out.contains("__LITE_DONE_"));
        // set -v echoes each line as the shell reads it, as a terminal echoes input
        out = AlpineShellCompat.exec(ctx, "set -v; echo one", 30000);
        assertTrue(out, out.endsWith("one"));
        assertFalse(out, out.contains("printf"));
    }

    @Test
    public void execKeepsOutputThatHoldsTheCommandText() throws Exception {
        TestSupport.unpackRootfs(ctx);
        // An empty file named ls makes ls print "ls", which equals the command text, and exec must
        // keep that line.
        assertTrue(new File(rootfs, "root/ls").createNewFile());
        String out = AlpineShellCompat.exec(ctx, "ls", 30000);
        assertTrue(out, out.endsWith("ls"));
    }

    @Test
    public void execRejectsEmptyCommandsAndTimesOut() {
        assertEquals("ERR:命令为空", AlpineShellCompat.exec(ctx, "  ", 1000));
        // The 1500 ms limit ends well before the 5 s sleep, and the error names the limit.
        String out = AlpineShellCompat.exec(ctx, "sleep 5", 1500);
        assertTrue(out, out.startsWith("ERR:命令超时（1500ms）"));
    }
}
