/*
 * Robolectric tests run ToolchainInstaller against a rootfs unpacked by the terminal. Before any
 * rootfs exists, install and installPyNodeSync return error messages. Once it exists, install
 * unpacks six bundled zips with progress lines, writes env.sh, wrappers in usr/local/bin and a
 * profile.d script, and skips all of this on a second run. It also starts the offline python3/node
 * install on a separate thread, which the tests join before checking its results.
 */
package com.fendalio.dspplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolchainInstallerTest {
    /**
     * install returns before the python3/node install on this thread has finished.
     */
    private static final String PY_THREAD = "dspp-pynode-install";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void nothingInstallsBeforeTheShellHasStarted() {
        // The two entry points report the missing rootfs with different messages.
        assertEquals("未找到 Alpine rootfs，请先在「终端」页启动一次环境", ToolchainInstaller.install(ctx));
        assertEquals("Alpine rootfs 未就绪：请先打开一次终端", ToolchainInstaller.installPyNodeSync(ctx, null));
    }

    @Test
    public void installUnpacksEveryPartAndWritesTheScripts() throws Exception {
        File rootfs = TestSupport.unpackRootfs(ctx);
        List<String> progress = new ArrayList<>();
        // A null result means success; each progress line is collected into the list.
        assertNull(ToolchainInstaller.install(ctx, progress::add));
        TestSupport.join(PY_THREAD);
        String[] parts = {"l1-jdk", "l1-tools", "l1-ecj", "l2-sdk", "l3-apktool", "l3-py"};
        for (int i = 0; i < parts.length; i++) {
            // The parts are numbered out of six, so i = 0 gives "解压内置包 1/6：l1-jdk.zip …"; only
            // presence is checked, not order.
            assertTrue(progress.toString(), progress.contains("解压内置包 " + (i + 1) + "/6：" + parts[i] + ".zip …"));
        }
        File dir = new File(rootfs, "opt/dspp-toolchain");
        assertTrue(new File(dir, "jdk/bin/java").canExecute());
        assertTrue(new File(dir, "bin/aapt2.bin").canExecute());
        for (String f : Arrays.asList("sdk/platforms/android-34/android.jar", "lib/d8.jar", "lib/ecj.jar",
                "lib/apktool.jar", "pyrepo/python3-0-r0.apk")) {
            assertTrue(f, new File(dir, f).isFile());
        }
        assertTrue(new String(Files.readAllBytes(new File(dir, "env.sh").toPath()), "UTF-8")
                .contains("export JAVA_HOME=/opt/dspp-toolchain/jdk\n"));
        for (String f : Arrays.asList("java", "javac", "d8", "aapt2", "apktool", "python3", "dspp-tc")) {
            assertTrue(f, new File(rootfs, "usr/local/bin/" + f).canExecute());
        }
        assertTrue(new File(rootfs, "etc/profile.d/dspp.sh").isFile());
        assertTrue(ToolchainInstaller.isInstalled(ctx));

        progress.clear();
        assertNull(ToolchainInstaller.install(ctx, progress::add));
        // A second run reports only the skip line and unpacks nothing.
        assertEquals(Collections.singletonList("工具链已就绪，跳过解压"), progress);
        assertTrue(new File(dir, "jdk/bin/java").delete());
        // Removing jdk/bin/java alone is enough to make isInstalled report false.
        assertFalse(ToolchainInstaller.isInstalled(ctx));
    }

    @Test
    public void toolsRunInTheShellThroughTheirWrappers() throws Exception {
        File rootfs = TestSupport.unpackRootfs(ctx);
        assertNull(ToolchainInstaller.install(ctx));
        TestSupport.join(PY_THREAD);
        String out = AlpineShellCompat.exec(ctx, "dspp-tc list; java -version", 30000);
        // dspp-tc list marks each tool as present or absent; javac and apktool are present, pip is
        // not.
        assertTrue(out, out.contains("  ✓ javac\n") && out.contains("  ✓ apktool\n") && out.contains("  ✗ pip\n"));
        // The java wrapper passes -version through, and its output ends the result.
        assertTrue(out, out.endsWith("java stand-in: -version"));

        // The python3 and node wrappers stay when the programs are gone
        assertTrue(new File(rootfs, "usr/bin/python3").delete() && new File(rootfs, "usr/bin/node").delete());
        // With both programs deleted, status reports them missing, and extra reinstalls them
        // offline, which restores node.
        out = AlpineShellCompat.exec(ctx, "dspp-tc status; dspp-tc extra", 30000);
        assertTrue(out, out.contains("Python: 未安装（dspp-tc extra 安装）\nNode: 未安装（dspp-tc extra 安装）\n"));
        assertTrue(out, out.contains("✅ 离线安装完成"));
        assertTrue(new File(rootfs, "usr/bin/node").canExecute());
    }

    @Test
    public void pythonAndNodeInstallOfflineFromThePyrepo() throws Exception {
        File rootfs = TestSupport.unpackRootfs(ctx);
        // Before install has unpacked the bundled packages, their directory is missing, so the
        // offline install fails with this message.
        assertTrue(ToolchainInstaller.installPyNodeSync(ctx, null).startsWith("内置包目录缺失（"));
        assertNull(ToolchainInstaller.install(ctx));
        TestSupport.join(PY_THREAD);
        File python3 = new File(rootfs, "usr/bin/python3");
        assertTrue(python3.canExecute());
        assertTrue(new File(rootfs, "usr/bin/node").canExecute());
        // After the install, neither file is left at the rootfs root, and the .py-node-installed
        // marker exists.
        assertFalse(new File(rootfs, "lib/ld-musl-stub.so.1").exists());
        assertFalse(new File(rootfs, ".PKGINFO").exists());
        assertTrue(new File(rootfs, "opt/dspp-toolchain/.py-node-installed").isFile());
        // With both programs present, nothing is installed and this message returns.
        assertEquals("python3 / node 均已就绪，无需安装", ToolchainInstaller.installPyNodeSync(ctx, null));

        assertTrue(python3.delete());
        List<String> progress = new ArrayList<>();
        // Deleting python3 makes the install run again; its result starts with "安装完成：" and
        // contains the package tool's summary line.
        String result = ToolchainInstaller.installPyNodeSync(ctx, progress::add);
        assertTrue(result, result.startsWith("安装完成：\n") && result.contains("OK: 2 packages installed"));
        assertTrue(python3.isFile());
        // The last progress line announces completion.
        assertEquals("python3 / node 安装完成", progress.get(progress.size() - 1));
    }
}
