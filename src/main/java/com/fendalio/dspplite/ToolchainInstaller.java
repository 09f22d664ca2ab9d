/*
 * Installs a bundled developer toolchain into an Alpine rootfs under the app's files directory,
 * and installs optional python3/node packages there. install finds the rootfs, unpacks each zip in
 * PARTS into rootfs/opt/dspp-toolchain, writes shell wrappers and env scripts through writeEnv,
 * stores VERSION in the "gateway" preferences, then calls ensurePyNode. ensurePyNode and
 * installPyNodeSync share the PY_RUNNING flag and both run apk add inside the rootfs through
 * runProotOnce, which starts the bundled proot binary and waits for it. isInstalled needs both the
 * stored version and jdk/bin/java, so a lower version or a missing java binary causes a fresh
 * unpack.
 */
package com.fendalio.dspplite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 内置工具链安装器：把 assets/toolchain 下的分包解压到 rootfs/opt/dspp-toolchain，
 * 并生成 env.sh、命令包装脚本与 dspp-tc 管理命令。
 *
 * 分包解压目标：
 *   l1-jdk.zip → jdk/ 前缀；l2-sdk.zip → sdk/ 前缀；其余包按条目原路径解压。
 *   l3-* 为可选包，解压失败时跳过。
 */
public final class ToolchainInstaller {

    /**
     * Preferences file name. It is shared with other code that uses the same name, so only
     * KEY_VERSION belongs to this class.
     */
    private static final String PREFS = "gateway";
    private static final String KEY_VERSION = "toolchain_version";
    /**
     * Raising this number makes every device with a lower stored value unpack all parts again on
     * the next install call, because isInstalled compares with "<".
     */
    public static final int VERSION = 2; // 已记录版本低于此值时视为未安装，需重新解压

    // 分包列表（assets 内相对路径, 解压目标前缀）
    // l3-py 含 pyrepo/*.apk，供离线安装 python3 + node
    private static final String[][] PARTS = {
        {"toolchain/l1-jdk.zip",   "jdk"},
        {"toolchain/l1-tools.zip", ""},
        {"toolchain/l1-ecj.zip",   ""},
        {"toolchain/l2-sdk.zip",   "sdk"},
        {"toolchain/l3-apktool.zip",""},
        {"toolchain/l3-py.zip",    ""},
    };

    /**
     * Callbacks come from whatever thread runs install or installPyNodeSync, usually a background
     * thread, so an implementation that touches UI must post to the main thread itself.
     */
    public interface ProgressCb { void on(String msg); }

    /**
     * A null callback is allowed, and any exception the callback throws is swallowed so progress
     * reporting can never abort an install.
     */
    private static void report(ProgressCb cb, String msg) { if (cb != null) try { cb.on(msg); } catch (Throwable t) { } }

    private ToolchainInstaller() { }

    /** 目标目录：rootfs/opt/dspp-toolchain；找不到 rootfs 时返回 null */
    public static File installedDir(Context ctx) {
        // The toolchain path depends on the rootfs path, so this returns null whenever findRootfs
        // does, and every caller checks for that.
        File rootfs = findRootfs(ctx);
        if (rootfs == null) return null;
        return new File(rootfs, "opt/dspp-toolchain");
    }

    /** 在 filesDir 下查找 alpine-* 目录中的 rootfs（支持任意 alpine 版本） */
    public static File findRootfs(Context ctx) {
        // Returns the first child named alpine-* that holds a rootfs directory, in the order
        // listFiles gives, so with several such directories the pick is not fixed. Any failure,
        // including an unreadable files directory, yields null.
        try {
            File filesDir = ctx.getFilesDir();
            File[] children = filesDir == null ? null : filesDir.listFiles();
            if (children != null) {
                for (File f : children) {
                    if (f.isDirectory() && f.getName().startsWith("alpine-")) {
                        File rootfs = new File(f, "rootfs");
                        if (rootfs.isDirectory()) return rootfs;
                    }
                }
            }
        } catch (Throwable t) { }
        return null;
    }

    /** 是否已安装（含版本校验） */
    public static boolean isInstalled(Context ctx) {
        // A missing key reads as 0, which is below VERSION, so a fresh install always reports not
        // installed.
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int installed = sp.getInt(KEY_VERSION, 0);
        if (installed < VERSION) return false;
        File dir = installedDir(ctx);
        // The version alone is not trusted: if jdk/bin/java has been deleted from the rootfs, the
        // toolchain counts as missing even with a current version stored.
        return dir != null && new File(dir, "jdk/bin/java").isFile();
    }

    /**
     * 同步安装（阻塞，须在后台线程调用）
     * @return null=成功；非null=错误信息
     */
    public static String install(Context ctx) { return install(ctx, null); }

    /**
     * Blocking. Returns null on success or a user-facing error string, and never throws, because
     * all throwables fall into the outer catch.
     */
    public static String install(Context ctx, ProgressCb cb) {
        // Even when already installed, the python3/node background install is retried on every
        // call, unless an earlier automatic attempt set PY_FAILED.
        if (isInstalled(ctx)) { report(cb, "工具链已就绪，跳过解压"); ensurePyNode(ctx); return null; }
        File dir = installedDir(ctx);
        if (dir == null) return "未找到 Alpine rootfs，请先在「终端」页启动一次环境";
        try {
            // mkdirs returns false when any directory cannot be created, so the check on exists
            // first keeps an existing directory from being reported as a failure.
            if (!dir.exists() && !dir.mkdirs()) return "无法创建工具链目录";

            // 分包逐个解压
            int idx = 0;
            // idx counts from 1, so the message for the second entry reads 2/6 for l1-tools.zip,
            // with the "toolchain/" folder stripped from the name.
            int total = PARTS.length;
            for (String[] p : PARTS) {
                idx++;
                String assetName = p[0];
                report(cb, "解压内置包 " + idx + "/" + total + "：" + assetName.replace("toolchain/", "") + " …");
                String err;
                try {
                    // Errors arrive in two forms. unzipAsset returns a string for IOException,
                    // while other throwables are caught here. Both forms are cleared for l3- parts
                    // below, so an optional part never stops the loop.
                    err = unzipAsset(ctx, assetName, p[1], dir, cb);
                } catch (Throwable t) {
                    // 可选分包（l3-*）出错时忽略，继续安装其余
                    if (assetName.contains("l3-")) err = null;
                    else err = "解压 " + assetName + " 失败: " + t.getMessage();
                }
                // 可选分包（l3-*）失败 → 跳过，其余继续
                if (err != null && assetName.contains("l3-")) err = null;
                // A required part failing ends the install at once: later parts are not unpacked
                // and no version is stored, so the next call starts over from the first part.
                if (err != null) return err;
            }

            // 生成 env.sh + 命令包装脚本
            report(cb, "写入环境脚本与命令包装…");
            // writeEnv catches its own errors, so the steps below run once all required parts have
            // unpacked, even if some scripts could not be written.
            writeEnv(ctx, dir);

            SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // apply() writes asynchronously. The in-memory value is updated at once, so a
            // following isInstalled call in this process already sees it.
            sp.edit().putInt(KEY_VERSION, VERSION).apply();
            // 若有内置 pyrepo/*.apk 且 python3/node 缺失，后台离线安装
            ensurePyNode(ctx);
            return null;
        } catch (Throwable t) {
            // Only the message of the throwable is kept, so the text may end in "null" when the
            // exception carries no message.
            return "安装失败: " + t.getMessage();
        }
    }

    /** 离线安装 python3+node 的命令：把 pyrepo 中除 musl/busybox/libcrypto3/libssl3/ssl_client 以外的
     *  *.apk 复制到 /opt/dspp-toolchain/apks/，再对该目录执行 apk add --allow-untrusted，输出取末尾几行。 */
    private static String buildOfflineAddCommand() {
        // The command runs inside proot with the rootfs as "/", so /opt/dspp-toolchain here is the
        // same directory as installedDir. cp -f overwrites copies left in apks/ by earlier runs,
        // and apk add then installs everything present in that directory.
        return "mkdir -p /opt/dspp-toolchain/apks && cd /opt/dspp-toolchain/pyrepo && "
            + "for f in *.apk; do case \"$f\" in musl-*|busybox-*|busybox-binsh*|libcrypto3-*|libssl3-*|ssl_client-*) ;; "
            + "*) cp -f \"$f\" /opt/dspp-toolchain/apks/ ;; esac; done; "
            + "apk add --allow-untrusted --no-cache /opt/dspp-toolchain/apks/*.apk 2>&1 | tail -6";
    }

    /**
     * 同步离线安装 python3+node：用 proot 在 rootfs 中对内置 pyrepo/*.apk 执行 apk add，
     * 等待结果（最长 5 分钟）。
     * @return 结果说明（含 apk add 输出末尾）；前置条件未满足时返回错误说明。阻塞 → 须后台线程调用。
     */
    public static String installPyNodeSync(Context ctx, ProgressCb cb) {
        // Checks run in a fixed order: rootfs, toolchain dir, already-installed binaries, pyrepo
        // directory, at least one .apk, then the lock. Each failed check returns its own message
        // without starting proot.
        File rootfs = findRootfs(ctx);
        File dir = installedDir(ctx);
        if (rootfs == null) return "Alpine rootfs 未就绪：请先打开一次终端";
        if (dir == null) return "工具链目录不存在";
        // Both binaries must already exist to skip. If only one exists, the full package set is
        // still added.
        if (new File(rootfs, "usr/bin/python3").isFile() && new File(rootfs, "usr/bin/node").isFile()) {
            return "python3 / node 均已就绪，无需安装";
        }
        File pyrepo = new File(dir, "pyrepo");
        if (!pyrepo.isDirectory()) return "内置包目录缺失（" + pyrepo.getAbsolutePath() + "），请先重装工具链";
        File[] apks = pyrepo.listFiles((d, n) -> n.endsWith(".apk"));
        if (apks == null || apks.length == 0) return "内置包为空，请重装工具链";
        // PY_RUNNING is shared with ensurePyNode, so a manual run and a background run never
        // overlap. The caller gets a busy message instead of waiting.
        if (!PY_RUNNING.compareAndSet(false, true)) return "另一处正在安装，请稍候";
        // Clearing the flag before a manual run means that if this run fails, later ensurePyNode
        // calls will try again automatically, since this method never sets PY_FAILED itself.
        PY_FAILED = false;
        try {
            report(cb, "正在离线安装 python3 + node（共 " + apks.length + " 个包，约 1 分钟，无需网络）…");
            // The 300000 ms limit is five minutes. The returned text may be proot output or one of
            // runProotOnce's own error strings, and success is judged only by the file checks
            // below.
            String out = runProotOnce(ctx, rootfs, buildOfflineAddCommand(), 300000L);
            // Success needs both python3 and node, as the up-front check does.
            boolean ok = new File(rootfs, "usr/bin/python3").isFile() && new File(rootfs, "usr/bin/node").isFile();
            // The marker file is written on a best-effort basis. A failed write does not change
            // the reported result.
            if (ok) { try { writeFile(new File(dir, ".py-node-installed"), "ok\n", false); } catch (IOException ignored) {} }
            report(cb, ok ? "python3 / node 安装完成" : "安装可能未完成，请重试");
            return (ok ? "安装完成：\n" : "安装异常：\n") + out;
        } finally {
            // In finally, so the lock is released even if reporting or file checks throw.
            PY_RUNNING.set(false);
        }
    }

    /** 后台离线安装 python3/node：仅当 pyrepo/*.apk 存在、python3 或 node 缺失且此前未失败时，
     *  启动一次后台 proot apk add；PY_RUNNING 防止并发重复执行，失败后置 PY_FAILED 不再自动重试。 */
    private static volatile boolean PY_FAILED = false;
    /**
     * Held true for the whole of one apk add run, whether started here or by installPyNodeSync.
     * compareAndSet takes it without a separate check-then-set race.
     */
    private static final AtomicBoolean PY_RUNNING = new AtomicBoolean(false);
    /**
     * Never blocks and never throws. All checks run on the caller's thread, and only the apk add
     * itself moves to a new thread. A return at any check leaves the flags unchanged.
     */
    public static void ensurePyNode(Context ctx) {
        try {
            File rootfs = findRootfs(ctx);
            File dir = installedDir(ctx);
            if (rootfs == null || dir == null) return;
            File pyrepo = new File(dir, "pyrepo");
            if (!pyrepo.isDirectory()) return;
            File[] apks = pyrepo.listFiles((d, n) -> n.endsWith(".apk"));
            if (apks == null || apks.length == 0) return;
            boolean pyOk = new File(rootfs, "usr/bin/python3").isFile();
            boolean nodeOk = new File(rootfs, "usr/bin/node").isFile();
            if (pyOk && nodeOk) return;
            // PY_FAILED lives in a static field, so after one failed automatic attempt no further
            // automatic attempts happen until the process restarts or installPyNodeSync clears it.
            if (PY_FAILED) return;
            if (!PY_RUNNING.compareAndSet(false, true)) return;
            // The lambda captures rootfs and dir from this call, so the thread keeps working on
            // these paths even if the files directory changes while it runs.
            Thread t = new Thread(() -> {
                try {
                    runProotOnce(ctx, rootfs, buildOfflineAddCommand(), 300000L);
                    // A run counts as failed unless both binaries exist afterwards. A timeout or
                    // missing proot shows up this way, since runProotOnce returns text rather than
                    // throwing.
                    if (new File(rootfs, "usr/bin/python3").isFile() && new File(rootfs, "usr/bin/node").isFile())
                        writeFile(new File(dir, ".py-node-installed"), "ok\n", false);
                    else PY_FAILED = true;
                } catch (Throwable ignored) { PY_FAILED = true; }
                // Placed after the try/catch, so the lock is released on success and on failure
                // alike.
                PY_RUNNING.set(false);
            }, "dspp-pynode-install");
            // As a daemon thread it does not keep the JVM alive, so an install still running when
            // the process exits is simply cut off.
            t.setDaemon(true);
            t.start();
        } catch (Throwable ignored) { }
    }

    /** 用 proot 在 rootfs 里跑一条 shell 命令：绑定 /dev /proc /sys /sdcard，工作目录 /root，
     *  设置 PROOT_NO_SECCOMP 与 HOME/PATH/TERM/LANG；arm64 加 LD_LIBRARY_PATH(alpine-deps)，存在时设置 proot-loader。
     *  同步阻塞，带超时，返回合并后的 stdout/stderr（只保留末尾部分）。 */
    private static String runProotOnce(Context ctx, File rootfs, String shellCmd, long timeoutMs) {
        try {
            // proot is shipped as a native library so it lands in nativeLibraryDir; if it is
            // absent the method returns a message instead of failing.
            File proot = new File(ctx.getApplicationInfo().nativeLibraryDir, "libproot.so");
            if (!proot.isFile()) return "proot 缺失";
            // proot needs a writable temp directory, given through PROOT_TMP_DIR below. The cache
            // directory is used because it belongs to the app.
            File tmp = new File(ctx.getCacheDir(), "alpine-proot-tmp");
            if (!tmp.exists() && !tmp.mkdirs()) return "无法创建 proot tmp";
            List<String> cmd = new ArrayList<>();
            // proot's -0 makes the guest process see itself as root, and -r sets the rootfs as the
            // guest "/". The -b options bind host paths into the guest.
            cmd.add(proot.getAbsolutePath()); cmd.add("-0"); cmd.add("-r"); cmd.add(rootfs.getAbsolutePath());
            cmd.add("-b"); cmd.add("/dev"); cmd.add("-b"); cmd.add("/proc"); cmd.add("-b"); cmd.add("/sys"); cmd.add("-b"); cmd.add("/sdcard");
            // shellCmd is passed as one argument to sh -c, so Java does no quoting or splitting of
            // it.
            cmd.add("-w"); cmd.add("/root"); cmd.add("/bin/sh"); cmd.add("-c"); cmd.add(shellCmd);
            ProcessBuilder pb = new ProcessBuilder(cmd);
            // Merging stderr into stdout lets a single reader thread drain all output. Without
            // draining, a full pipe could stall the child.
            pb.redirectErrorStream(true);
            pb.environment().put("PROOT_TMP_DIR", tmp.getAbsolutePath());
            pb.environment().put("HOME", "/root");
            // /usr/local/bin comes first, so the wrappers writeEnv places there are found before
            // binaries of the same name in /usr/bin.
            pb.environment().put("PATH", "/usr/local/bin:/opt/dspp-toolchain/bin:/bin:/usr/bin:/sbin:/usr/sbin");
            pb.environment().put("TERM", "xterm-256color");
            pb.environment().put("LANG", "C.UTF-8");
            pb.environment().put("PROOT_NO_SECCOMP", "1");
            // Only the first supported ABI is checked, so a 64-bit ARM device that lists another
            // ABI first would skip this branch.
            if ("arm64-v8a".equals(abi())) {
                File deps = new File(ctx.getCacheDir(), "alpine-deps");
                if (!deps.isDirectory() && !deps.mkdirs()) return "无法创建 deps 目录";
                pb.environment().put("LD_LIBRARY_PATH", deps.getAbsolutePath());
            }
            // Both loader variables are set only when the matching library exists, so proot falls
            // back to its own defaults otherwise.
            File loader = new File(ctx.getApplicationInfo().nativeLibraryDir, "libproot-loader.so");
            if (loader.isFile()) pb.environment().put("PROOT_LOADER", loader.getAbsolutePath());
            File loader32 = new File(ctx.getApplicationInfo().nativeLibraryDir, "libproot-loader32.so");
            if (loader32.isFile()) pb.environment().put("PROOT_LOADER_32", loader32.getAbsolutePath());
            Process p = pb.start();
            StringBuilder out = new StringBuilder();
            final InputStream in = p.getInputStream();
            // Output is read on its own thread while the current thread polls for exit. Reading
            // and trimming happen under a lock on the shared builder.
            Thread rd = new Thread(() -> {
                try { Reader r = new InputStreamReader(in, "UTF-8"); char[] b = new char[8192]; int n; while ((n = r.read(b)) > 0) {
                    // Past 4000 chars the buffer is cut to its last 2000. For example, at 3900
                    // chars plus an 8192-char read, length becomes 12092 and the first 10092 are
                    // dropped, keeping only the tail.
                    synchronized (out) { out.append(b, 0, n); if (out.length() > 4000) out.delete(0, out.length() - 2000); }
                } } catch (Throwable ignored) { }
            });
            rd.setDaemon(true);
            rd.start();
            long start = System.currentTimeMillis();
            // exitValue throws IllegalThreadStateException while the process runs, so the loop
            // polls every 300 ms until it exits or timeoutMs passes.
            while (true) {
                try { p.exitValue(); break; }
                catch (IllegalThreadStateException e) {
                    // On timeout, output gathered so far is discarded and only the timeout message
                    // is returned.
                    if (System.currentTimeMillis() - start > timeoutMs) { p.destroy(); return "安装超时"; }
                    Thread.sleep(300);
                }
            }
            // Waits up to one second for the reader to hit end of stream, so the final output
            // lines are included. A longer drain is cut off.
            rd.join(1000);
            synchronized (out) { return out.toString(); }
        } catch (Throwable t) { return "执行失败: " + t.getMessage(); }
    }

    /** 把单个 zip（assets 内）按相对路径解压到 dir（destPrefix 非空时前缀到条目名）。 */
    private static String unzipAsset(Context ctx, String assetPath, String destPrefix, File dir) {
        // Delegates to the callback variant with a null callback, so no progress is reported.
        return unzipAsset(ctx, assetPath, destPrefix, dir, null);
    }
    /** 带进度回调的解压（每写入约 2MB 报一次）。 */
    private static String unzipAsset(Context ctx, String assetPath, String destPrefix, File dir, ProgressCb cb) {
        // Closing the ZipInputStream also closes the asset stream. Both are closed on every path
        // out of the block.
        try (InputStream is = ctx.getAssets().open(assetPath);
             ZipInputStream zis = new ZipInputStream(is)) {
            // written is cumulative across all entries of one zip, so progress reports reflect the
            // whole part, not a single entry.
            ZipEntry e; byte[] buf = new byte[65536]; long written = 0, lastReport = 0;
            while ((e = zis.getNextEntry()) != null) {
                String relPath = e.getName();
                // 前缀到条目名（如 jdk/...、sdk/...）
                if (destPrefix != null && !destPrefix.isEmpty()) relPath = destPrefix + "/" + relPath;
                File f = new File(dir, relPath);
                // Directory entries only create folders. mkdirs failure is not checked here, so a
                // problem surfaces later as an IOException when a file inside is opened.
                if (e.isDirectory()) { f.mkdirs(); continue; }
                File parent = f.getParentFile(); if (parent != null && !parent.exists()) parent.mkdirs();
                // FileOutputStream truncates any existing file, so an unpack over an earlier one
                // replaces files in place rather than appending.
                try (FileOutputStream fos = new FileOutputStream(f)) {
                    int n; while ((n = zis.read(buf)) > 0) { fos.write(buf, 0, n); written += n; }
                }
                // Checked only after each entry finishes. Entries of 1.5 MB and then 1 MB reach
                // 2.5 MB, which is over 2 MiB, so one report shows 2 MB because of integer
                // division.
                if (cb != null && written - lastReport > (1024 * 1024 * 2)) { lastReport = written; report(cb, "解压 " + assetPath.replace("toolchain/", "") + "：已写入 " + (written / (1024 * 1024)) + " MB"); }
                // 赋可执行：bin/ 开头、含 "/bin/" 的嵌套子目录（如 jdk/bin/）及 .sh 文件
                if (relPath.startsWith("bin/") || relPath.endsWith(".sh") || relPath.contains("/bin/")) f.setExecutable(true, false);
            }
        } catch (IOException e) { return "解压 " + assetPath + " 失败: " + e.getMessage(); }
        // Only IOException is turned into a message. Other throwables propagate to install, which
        // applies the same l3- tolerance to them.
        return null;
    }

    /** 生成 env.sh + 工具命令包装脚本（内联字符串，无需 asset）*/
    private static void writeEnv(Context ctx, File dir) {
        // The rootfs is looked up again here, so the wrapper location follows whatever findRootfs
        // returns at this moment.
        File rootfs = findRootfs(ctx);
        try {
            // env.sh
            String env = "#!/bin/sh\n"
                    + "# DsppLite 内置工具链环境（自动生成）\n"
                    + "export DSPP_TC=/opt/dspp-toolchain\n"
                    + "export JAVA_HOME=/opt/dspp-toolchain/jdk\n"
                    + "export ANDROID_HOME=/opt/dspp-toolchain/sdk\n"
                    + "export ANDROID_SDK_ROOT=/opt/dspp-toolchain/sdk\n"
                    + "export PATH=\"$JAVA_HOME/bin:/opt/dspp-toolchain/bin:/opt/dspp-toolchain/sdk/platforms/android-34:$PATH\"\n";
            // env.sh stays inside the toolchain directory and is loaded by the profile.d hook
            // written at the end.
            writeFile(new File(dir, "env.sh"), env, true);

            // bin 目录：优先写入 rootfs/usr/local/bin；找不到 rootfs 则写到 dir/bin
            File binDir;
            // rootfs/usr/local/bin is /usr/local/bin in the guest, which is on the PATH that
            // runProotOnce sets, so the wrappers work without sourcing env.sh.
            if (rootfs != null) binDir = new File(rootfs, "usr/local/bin");
            else binDir = new File(dir, "bin");
            if (!binDir.exists()) binDir.mkdirs();

            // java/javac/javap/jar/keytool/jshell → jdk/bin
            writeFile(new File(binDir, "java"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/java \"$@\"\n", true);
            // Every wrapper uses exec so the wrapper shell is replaced by the tool, and "$@"
            // forwards arguments with their quoting intact.
            writeFile(new File(binDir, "javac"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/javac \"$@\"\n", true);
            writeFile(new File(binDir, "javap"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/javap \"$@\"\n", true);
            writeFile(new File(binDir, "jar"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/jar \"$@\"\n", true);
            writeFile(new File(binDir, "keytool"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/keytool \"$@\"\n", true);
            writeFile(new File(binDir, "jshell"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/jshell \"$@\"\n", true);

            // aapt2 → bin/aapt2.bin
            writeFile(new File(binDir, "aapt2"), "#!/bin/sh\nexec /opt/dspp-toolchain/bin/aapt2.bin \"$@\"\n", true);
            // d8/apksigner/ecj/cfr → DEX 转换 / APK 签名 / Java 编译 / Java 反编译
            writeFile(new File(binDir, "d8"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/java -cp /opt/dspp-toolchain/lib/d8.jar com.android.tools.r8.D8 \"$@\"\n", true);
            // These jar-based tools all run on the bundled JDK by absolute path, so they do not
            // depend on JAVA_HOME or PATH.
            writeFile(new File(binDir, "apksigner"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/java -jar /opt/dspp-toolchain/lib/apksigner.jar \"$@\"\n", true);
            writeFile(new File(binDir, "ecj"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/java -jar /opt/dspp-toolchain/lib/ecj.jar \"$@\"\n", true);
            writeFile(new File(binDir, "cfr"), "#!/bin/sh\nexec /opt/dspp-toolchain/jdk/bin/java -jar /opt/dspp-toolchain/lib/cfr.jar \"$@\"\n", true);
            // apktool 包装脚本：lib/apktool.jar 存在时执行，否则提示
            writeFile(new File(binDir, "apktool"), "#!/bin/sh\nif [ -f /opt/dspp-toolchain/lib/apktool.jar ]; then\n  exec /opt/dspp-toolchain/jdk/bin/java -jar /opt/dspp-toolchain/lib/apktool.jar \"$@\"\nelse\n  echo \"apktool 未安装，请执行 dspp-tc extra\"\n  exit 1\nfi\n", true);
            // node / npm / npx / python3 / pip3 顶层代理：已装则 exec /usr/bin 下的程序；
            // 未装则向 stderr 输出提示并 exit 127。pip3 回退到 python3 -m pip。
            writeFile(new File(binDir, "node"), "#!/bin/sh\nif [ -x /usr/bin/node ]; then exec /usr/bin/node \"$@\"; fi\nif [ -x /usr/lib/node/bin/node ]; then exec /usr/lib/node/bin/node \"$@\"; fi\necho \"node 正在离线安装（首次启动后台进行），请等约 30 秒后重试；或执行 dspp-tc py 立即安装\" >&2\nexit 127\n", true);
            // Unlike node and python3, npm and npx have no fallback path and no mention of the
            // background install; they just exit 127.
            writeFile(new File(binDir, "npm"), "#!/bin/sh\nif [ -x /usr/bin/npm ]; then exec /usr/bin/npm \"$@\"; fi\necho \"npm 未安装：请先安装 node（设置 → 可选工具下载）\" >&2\nexit 127\n", true);
            writeFile(new File(binDir, "npx"), "#!/bin/sh\nif [ -x /usr/bin/npx ]; then exec /usr/bin/npx \"$@\"; fi\necho \"npx 未安装：请先安装 node\" >&2\nexit 127\n", true);
            writeFile(new File(binDir, "python3"), "#!/bin/sh\nif [ -x /usr/bin/python3 ]; then exec /usr/bin/python3 \"$@\"; fi\necho \"python3 正在离线安装（首次启动后台进行），请等约 30 秒后重试；或执行 dspp-tc py 立即安装\" >&2\nexit 127\n", true);
            // pip3 first tries a real pip3, then python3's pip module, and fails with 127 only
            // when neither works.
            writeFile(new File(binDir, "pip3"), "#!/bin/sh\nif [ -x /usr/bin/pip3 ]; then exec /usr/bin/pip3 \"$@\"; fi\nif /usr/bin/python3 -m pip --version >/dev/null 2>&1; then exec /usr/bin/python3 -m pip \"$@\"; fi\necho \"pip3 未安装\" >&2\nexit 127\n", true);

            // dspp-tc 管理命令：node/py/python（离线重装 python3+node）/ list / status / install 提示 / extra（扩展工具链，可能联网）
            String tcCmd = "#!/bin/sh\n# DsppLite 内置工具链管理\n"
                    + "case \"$1\" in\n"
                    + "  node|py|python)\n"
                    + "    echo \"离线安装内置 node/python（来自 /opt/dspp-toolchain/pyrepo）…\"\n"
                    + "    if [ -d /opt/dspp-toolchain/pyrepo ]; then\n"
                    + "      apk add --allow-untrusted /opt/dspp-toolchain/pyrepo/*.apk 2>&1 | tail -8\n"
                    + "      echo \"结果：node=$(node --version 2>&1) python3=$(python3 --version 2>&1)\"\n"
                    + "    else\n"
                    + "      echo \"未找到内置包，请先在 App 设置页执行一次工具链安装\"\n"
                    + "    fi\n"
                    + "    ;;\n"
                    + "  list|ls)\n"
                    + "    echo \"内置工具链（/opt/dspp-toolchain，已自动安装）：\"\n"
                    + "    for t in java javac javap jar keytool ecj d8 aapt2 apksigner cfr python3 pip node npm apktool; do\n"
                    + "      if command -v $t >/dev/null 2>&1; then echo \"  ✓ $t\"; else echo \"  ✗ $t\"; fi\n"
                    + "    done\n"
                    + "    echo \"可直接使用：javac 编译 / d8 转dex / aapt2 资源 / apksigner 签名 / cfr 反编译 / python3 / node / apktool\"\n"
                    + "    ;;\n"
                    + "  status)\n"
                    + "    if [ -x /opt/dspp-toolchain/jdk/bin/java ]; then echo \"Java: $(/usr/local/bin/java -version 2>&1 | head -1)\"\n"
                    + "    else echo \"Java 未安装\"; fi\n"
                    + "    [ -x /usr/bin/python3 ] && echo \"Python: $(python3 --version 2>&1)\" || echo \"Python: 未安装（dspp-tc extra 安装）\"\n"
                    + "    [ -x /usr/bin/node ] && echo \"Node: $(node --version 2>&1)\" || echo \"Node: 未安装（dspp-tc extra 安装）\"\n"
                    + "    ;;\n"
                    + "  install)\n"
                    + "    echo \"内置工具链由 App 自动安装，重启 App 后自动就绪\"\n"
                    + "    ;;\n"
                    + "  extra)\n"
                    + "    echo \"安装扩展工具链（Python3/Node.js/apktool）…\"\n"
                    + "    if [ -x /usr/bin/python3 ] && [ -x /usr/bin/node ] && [ -f /opt/dspp-toolchain/lib/apktool.jar ]; then\n"
                    + "      echo \"✅ 扩展工具链已安装，跳过\"; exit 0\n"
                    + "    fi\n"
                    + "    # 优先离线：内置 apk 包（l3-py.zip）本地安装，无需联网\n"
                    + "    if ls /opt/dspp-toolchain/pyrepo/*.apk >/dev/null 2>&1; then\n"
                    + "      echo \"检测到内置 Python/Node 包，离线安装…\"\n"
                    + "      apk add --allow-untrusted /opt/dspp-toolchain/pyrepo/*.apk 2>&1 | tail -3\n"
                    + "      if [ -x /usr/bin/python3 ] && [ -x /usr/bin/node ]; then\n"
                    + "        echo \"✅ 离线安装完成：python3=$(python3 --version 2>&1) node=$(node --version 2>&1)\"\n"
                    + "        exit 0\n"
                    + "      else\n"
                    + "        echo \"⚠ 离线包安装不完整，转联网安装…\"\n"
                    + "      fi\n"
                    + "    fi\n"
                    + "    echo \"[1/3] 更新 apk 仓库索引…\"\n"
                    + "    set -o pipefail\n"
                    + "    apk update 2>&1 | tail -2 || { echo \"❌ apk update 失败（检查网络/DNS）\"; exit 1; }\n"
                    + "    echo \"[2/3] 安装 python3 nodejs…\"\n"
                    + "    apk add --no-cache python3 py3-pip nodejs npm 2>&1 | tail -5 || { echo \"❌ apk add 失败（检查网络）\"; exit 1; }\n"
                    + "    # apktool：优先用内置 jar（离线已随工具链解压到 lib/），无需联网下载\n"
                    + "    if [ -f /opt/dspp-toolchain/lib/apktool.jar ]; then\n"
                    + "      echo \"✅ apktool 已内置（离线可用）\"\n"
                    + "    else\n"
                    + "      echo \"⚠ 内置 apktool.jar 缺失，尝试联网下载…\"\n"
                    + "      ( command -v curl >/dev/null 2>&1 || apk add --no-cache curl >/dev/null 2>&1 )\n"
                    + "      if command -v curl >/dev/null 2>&1; then\n"
                    + "        curl -fsSL -o /tmp/apktool.jar \"https://bitbucket.org/iBotPeaches/apktool/downloads/apktool_2.9.3.jar\" 2>&1 || echo \"⚠ apktool 下载失败\"\n"
                    + "        if [ -f /tmp/apktool.jar ] && [ $(wc -c < /tmp/apktool.jar 2>/dev/null || echo 0) -gt 1000000 ]; then\n"
                    + "          mkdir -p /opt/dspp-toolchain/lib\n"
                    + "          cp /tmp/apktool.jar /opt/dspp-toolchain/lib/apktool.jar\n"
                    + "          rm -f /tmp/apktool.jar\n"
                    + "          echo \"✅ apktool 已安装（联网）\"\n"
                    + "        else\n"
                    + "          echo \"⚠ apktool.jar 体积异常，未安装\"\n"
                    + "        fi\n"
                    + "      else\n"
                    + "        echo \"⚠ curl 不可用，跳过 apktool\"\n"
                    + "      fi\n"
                    + "    fi\n"
                    + "    echo \"扩展工具链安装完成：python3=$([ -x /usr/bin/python3 ] && echo yes || echo no) node=$([ -x /usr/bin/node ] && echo yes || echo no) apktool=$([ -f /opt/dspp-toolchain/lib/apktool.jar ] && echo yes || echo no)\"\n"
                    + "    ;;\n"
                    + "  *) echo \"用法: dspp-tc [list|status|extra]\n  extra  安装 Python3/Node.js/apktool（需网络）\";;\n"
                    + "esac\n";
            // Written after all other wrappers. The node/py/python and extra cases pass every
            // pyrepo package straight to apk add, while buildOfflineAddCommand first filters some
            // out; extra falls back to network installs when offline packages leave python3 or
            // node missing.
            writeFile(new File(binDir, "dspp-tc"), tcCmd, true);

            // aapt2.bin 可执行权限
            File aapt2bin = new File(dir, "bin/aapt2.bin");
            // aapt2.bin comes from l1-tools.zip under bin/, so it may already be executable from
            // unpacking. Setting it again is harmless, and skipped if the part did not provide it.
            if (aapt2bin.isFile()) aapt2bin.setExecutable(true, false);

            // profile.d：进 shell 自动加载 env.sh（需 rootfs）
            if (rootfs != null) {
                // Login shells source files in /etc/profile.d, so env.sh is loaded on entry. The [
                // -f ] guard keeps a shell from failing when the toolchain is absent.
                File profDir = new File(rootfs, "etc/profile.d");
                if (!profDir.exists()) profDir.mkdirs();
                writeFile(new File(profDir, "dspp.sh"), "# DsppLite 工具链：登录 shell 自动加载\n[ -f /opt/dspp-toolchain/env.sh ] && . /opt/dspp-toolchain/env.sh\n", true);
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Overwrites the file each time rather than appending, so repeated installs regenerate scripts
     * without duplication. The content is written as UTF-8 bytes.
     */
    private static void writeFile(File f, String content, boolean executable) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(content.getBytes("UTF-8"));
        }
        // The return value of setExecutable is ignored, so a file that cannot be marked executable
        // still counts as written.
        if (executable) f.setExecutable(true, false);
    }

    /**
     * Returns the device's most preferred ABI, falling back to "arm64-v8a" when the list is empty
     * or reading it throws.
     */
    public static String abi() {
        try { String[] a = Build.SUPPORTED_ABIS; return a.length > 0 ? a[0] : "arm64-v8a"; }
        catch (Throwable t) { return "arm64-v8a"; }
    }
}
