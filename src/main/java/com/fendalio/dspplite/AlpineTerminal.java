/*
 * Installs an Alpine root filesystem from a bundled gzip tar asset into app storage, then runs
 * /bin/sh under the PRoot binary from the native library directory and relays the shell's combined
 * output to a listener. start() must run first: it extracts the archive through extractAsset,
 * extractTar and the header helpers, and writes a marker file so that later starts skip
 * extraction. It then checks the tree, builds the PRoot command line and environment, and starts
 * two background threads, one reading output and one waiting for exit. write() sends text only
 * while isReady() holds. stop() or either thread ends the session through notifyClosed, which uses
 * the shared closed flag to report at most once.
 */
package com.fendalio.dspplite;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.system.Os;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

/**
 * Runs Alpine minirootfs inside PRoot and exposes it as a byte-stream shell.
 */
final class AlpineTerminal {
    /**
     * Callbacks run on the output or wait thread, or on the thread calling stop(). onOutput gets
     * decoded text chunks of up to 4096 chars. onClosed gets code -1 when closure comes from stop,
     * a read failure or an interrupted wait.
     */
    interface Listener {
        void onOutput(String text);

        void onClosed(int code, String error);
    }

    /**
     * Application context, used for the files, cache, asset and native library locations.
     */
    private final Context context;
    /**
     * Volatile because the reader and wait threads read it on each callback. defaultListener is
     * the constructor's listener, restored when replaceListener gets null.
     */
    private volatile Listener listener;
    private volatile Listener defaultListener;
    /**
     * Set to true exactly once, by the first notifyClosed call. It also makes isReady() false from
     * then on.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    private File rootDir;
    private Process process;
    private OutputStream input;
    /**
     * Set only after the process survived the startup probe and its streams are wired up.
     */
    private volatile boolean ready;

    AlpineTerminal(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.defaultListener = listener;
    }

    void start() throws Exception {
        String abi = selectAbi();
        // Each ABI gets its own tree, e.g. files/alpine-arm64-v8a/rootfs.
        rootDir = new File(context.getFilesDir(), "alpine-" + abi + "/rootfs");
        // The marker is written last in the install block, so an interrupted extraction leaves no
        // marker and the next start wipes the tree and extracts again.
        File marker = new File(rootDir, ".dspp-ready");
        if (!marker.isFile()) {
            if (rootDir.exists()) deleteTree(rootDir);
            // mkdirs returns false when the directory already exists, so isDirectory separates
            // that case from a real failure.
            if (!rootDir.mkdirs() && !rootDir.isDirectory()) {
                throw new IOException("无法创建 Alpine 目录");
            }
            // assetAbi turns arm64-v8a into aarch64, giving linux/alpine-aarch64-minirootfs.bin.
            extractAsset("linux/alpine-" + assetAbi(abi) + "-minirootfs.bin",
                    rootDir);
            File workspace = new File(rootDir, "workspace");
            if (!workspace.exists() && !workspace.mkdirs()) {
                throw new IOException("无法创建 Alpine 工作区");
            }
            File resolv = new File(rootDir, "etc/resolv.conf");
            // The archive's entry is deleted first, so the two nameserver lines go into a new
            // regular file rather than through whatever entry the archive placed there.
            if (resolv.exists() && !resolv.delete()) {
                throw new IOException("无法更新 DNS 配置");
            }
            writeText(resolv,
                    "nameserver 1.1.1.1\nnameserver 8.8.8.8\n");
            writeText(marker, "Alpine 3.24.1\n");
        }
        // Checked again outside the install block, because a tree installed on an earlier start
        // may have lost its workspace since.
        File workspace = new File(rootDir, "workspace");
        if (!workspace.isDirectory() && !workspace.mkdirs()) {
            throw new IOException("无法创建 Alpine 工作区");
        }
        File binSh = new File(rootDir, "bin/sh");
        File busybox = new File(rootDir, "bin/busybox");
        // The tree is usable when bin/sh exists or bin/busybox is a file, and workspace is a
        // directory. Otherwise it is deleted, the marker with it, so the next start reinstalls.
        if ((!binSh.exists() && !busybox.isFile())
                || !workspace.isDirectory()) {
            deleteTree(rootDir);
            throw new IOException("Alpine rootfs 不完整，已清理并请重新启动");
        }
        // Throws if libproot.so is missing or cannot be made executable.
        File proot = ensureProot(abi);
        File tmp = new File(context.getCacheDir(), "alpine-proot-tmp");
        if (!tmp.exists() && !tmp.mkdirs()) {
            throw new IOException("无法创建 PRoot 临时目录");
        }
        // -0 makes the guest see root as the user, -r sets the guest root, each -b binds a host
        // path at the same guest path, and -w starts in /root before /bin/sh is run.
        List<String> command = new ArrayList<>();
        command.add(proot.getAbsolutePath());
        command.add("-0");
        command.add("-r");
        command.add(rootDir.getAbsolutePath());
        command.add("-b");
        command.add("/dev");
        command.add("-b");
        command.add("/proc");
        command.add("-b");
        command.add("/sys");
        command.add("-b");
        command.add("/sdcard");
        command.add("-w");
        command.add("/root");
        command.add("/bin/sh");

        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(context.getFilesDir());
        // Merging stderr into stdout lets one reader thread see both, and lets the startup probe
        // capture PRoot's error text.
        builder.redirectErrorStream(true);
        builder.environment().put("PROOT_TMP_DIR", tmp.getAbsolutePath());
        builder.environment().put("HOME", "/root");
        builder.environment().put("PATH",
                "/usr/local/bin:/opt/dspp-toolchain/bin:/bin:/usr/bin:"
                        + "/sbin:/usr/sbin");
        builder.environment().put("TERM", "xterm-256color");
        builder.environment().put("LANG", "C.UTF-8");
        // Turns off PRoot's seccomp-based acceleration.
        builder.environment().put("PROOT_NO_SECCOMP", "1");
        // Only arm64-v8a gets the extra shared libraries, copied from assets into the cache and
        // found through LD_LIBRARY_PATH.
        if ("arm64-v8a".equals(abi)) {
            File deps = new File(context.getCacheDir(), "alpine-deps");
            if (!deps.isDirectory() && !deps.mkdirs()) {
                throw new IOException("无法创建 PRoot 依赖目录");
            }
            copyAssetIfMissing("linux/deps/aarch64/libtalloc.so.2",
                    new File(deps, "libtalloc.so.2"));
            copyAssetIfMissing("linux/deps/aarch64/libandroid-shmem.so",
                    new File(deps, "libandroid-shmem.so"));
            builder.environment().put("LD_LIBRARY_PATH",
                    deps.getAbsolutePath());
        }
        // A loader variable is set only when the file exists in the native library directory.
        File loader = new File(context.getApplicationInfo().nativeLibraryDir,
                "libproot-loader.so");
        if (loader.isFile()) {
            builder.environment().put("PROOT_LOADER", loader.getAbsolutePath());
        }
        File loader32 = new File(context.getApplicationInfo().nativeLibraryDir,
                "libproot-loader32.so");
        if (loader32.isFile()) {
            builder.environment().put("PROOT_LOADER_32",
                    loader32.getAbsolutePath());
        }
        process = builder.start();
        try {
            // After 250 ms, exitValue either returns, meaning PRoot already died and start fails,
            // or throws IllegalThreadStateException, taken as a successful start. A failure after
            // 250 ms passes this probe and is reported by the wait thread instead.
            Thread.sleep(250);
            int code = process.exitValue();
            // Buffered output is added to the exception message, trimmed, or left out if blank.
            String detail = drainAvailableOutput(process.getInputStream());
            throw new IOException("PRoot 启动失败，退出码 " + code
                    + (detail.trim().isEmpty() ? "" : "：\n" + detail.trim()));
        } catch (IllegalThreadStateException stillRunning) {
            // 进程仍在运行，PRoot 初始化成功。
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new IOException("PRoot 启动被中断", interrupted);
        }
        // The stream is assigned and ready is set only after the probe, so write() refuses input
        // until then.
        input = new BufferedOutputStream(process.getOutputStream());
        startReader(process.getInputStream());
        ready = true;
        // Blocks until the shell exits and passes on its exit code. If stop or the reader already
        // reported closure, notifyClosed drops this report.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String error = null;
                try {
                    code = process.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    error = "终端等待被中断";
                }
                notifyClosed(code, error);
            }
        }, "dspp-alpine-wait").start();
    }

    boolean isReady() {
        return ready && !closed.get() && input != null;
    }

    void write(String text) throws IOException {
        if (!isReady()) {
            throw new IOException("终端尚未就绪");
        }
        // Each call is encoded as UTF-8 and flushed at once, so the shell receives it without
        // waiting for the buffer to fill.
        input.write(text.getBytes("UTF-8"));
        input.flush();
    }

    synchronized void replaceListener(Listener newListener) {
        // Only callbacks made after the swap go to the new listener, since the threads read the
        // field on each call.
        listener = newListener == null ? defaultListener : newListener;
    }

    /**
     * Does nothing once closed. Otherwise it closes the shell's stdin, destroys the process and
     * reports -1. Whichever of stop, the reader or the wait thread calls notifyClosed first is the
     * one delivered.
     */
    void stop() {
        if (closed.get()) return;
        try {
            if (input != null) input.close();
        } catch (Throwable ignored) {
        }
        if (process != null) process.destroy();
        notifyClosed(-1, "终端已停止");
    }

    private void notifyClosed(int exitCode, String error) {
        // compareAndSet lets only the first caller, from any thread, invoke onClosed. Later codes
        // and errors are discarded.
        if (closed.compareAndSet(false, true)) {
            listener.onClosed(exitCode, error);
        }
    }

    /**
     * At end of stream the loop ends quietly and leaves closure to the wait thread. Any exception,
     * such as the stream closing when the process is destroyed, reports -1 with the message.
     */
    private void startReader(final InputStream source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reader decodes across reads, so a UTF-8 character split between two
                    // reads comes out whole.
                    Reader text = new InputStreamReader(source, StandardCharsets.UTF_8);
                    char[] data = new char[4096];
                    int n;
                    while ((n = text.read(data)) != -1) {
                        if (n > 0) {
                            listener.onOutput(new String(data, 0, n));
                        }
                    }
                } catch (Throwable error) {
                    // String.valueOf turns a null message into the text "null".
                    notifyClosed(-1, String.valueOf(error.getMessage()));
                } finally {
                    try {
                        source.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }, "dspp-alpine-output").start();
    }

    /**
     * Walks SUPPORTED_ABIS in the device's preference order and takes the first ARM match. A
     * device listing arm64-v8a before armeabi-v7a gets arm64-v8a, and a device with neither
     * throws.
     */
    private String selectAbi() throws IOException {
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi) || "armeabi-v7a".equals(abi)) {
                return abi;
            }
        }
        throw new IOException("当前设备 ABI 不支持 Alpine 终端");
    }

    private String assetAbi(String abi) {
        return "arm64-v8a".equals(abi) ? "aarch64" : "armv7";
    }

    /**
     * Called only after the process has exited. The loop stops at end of stream or as soon as
     * nothing more is buffered, and any error yields an empty string so the caller's message still
     * builds.
     */
    private static String drainAvailableOutput(InputStream in) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
                if (in.available() == 0) break;
            }
            return bytes.toString("UTF-8");
        } catch (Throwable ignored) {
            return "";
        }
    }

    private void copyAssetIfMissing(String asset, File target)
            throws IOException {
        // A non-empty existing file is kept as is. A missing or empty one is written from the
        // asset.
        if (target.isFile() && target.length() > 0L) return;
        try (InputStream in = context.getAssets().open(asset,
                AssetManager.ACCESS_STREAMING);
             OutputStream out = new BufferedOutputStream(
                     new FileOutputStream(target))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        }
    }

    private File ensureProot(String abi) throws IOException {
        File proot = new File(context.getApplicationInfo().nativeLibraryDir,
                "libproot.so");
        if (!proot.isFile()) {
            throw new IOException(
                    "PRoot 运行时缺失（ABI=" + abi
                            + "，路径 " + proot.getAbsolutePath() + "）");
        }
        // Errors from setExecutable are ignored, and the second canExecute check decides.
        if (!proot.canExecute()) {
            try {
                proot.setExecutable(true);
            } catch (Throwable ignored) {
            }
        }
        if (!proot.canExecute()) {
            throw new IOException(
                    "PRoot 运行时不可执行: " + proot.getAbsolutePath());
        }
        return proot;
    }

    private void extractAsset(String asset, File destination)
            throws IOException {
        try (InputStream raw = context.getAssets().open(asset,
                AssetManager.ACCESS_STREAMING)) {
            // The asset is read once as a gzip-compressed tar stream.
            extractTar(new GZIPInputStream(new BufferedInputStream(raw)),
                    destination);
        }
    }

    /**
     * Reads 512-byte headers in sequence. Each entry's data follows its header and is padded to a
     * 512-byte boundary. The first all-zero header ends the archive, and input that ends before it
     * throws in readFully.
     */
    private void extractTar(InputStream source, File destination)
            throws IOException {
        byte[] header = new byte[512];
        while (true) {
            readFully(source, header, 0, header.length);
            boolean empty = true;
            for (byte b : header) if (b != 0) {
                empty = false;
                break;
            }
            if (empty) break;
            // The name field is 100 bytes at offset 0. A non-empty ustar prefix at offset 345 is
            // joined in front, so prefix usr/share and name foo give usr/share/foo.
            String name = field(header, 0, 100);
            String prefix = field(header, 345, 155);
            if (!prefix.isEmpty()) name = prefix + "/" + name;
            name = safeEntry(name);
            // Size is octal text at offset 124, and the type flag is the byte at 156.
            long size = octal(header, 124, 12);
            int type = header[156] & 0xff;
            File target = new File(destination, name);
            // Type '5' creates the directory. An existing one is accepted.
            if (type == '5' || name.endsWith("/")) {
                if (!target.exists() && !target.mkdirs()) {
                    throw new IOException("无法创建目录: " + name);
                }
            } else if (type == '2') {
                // The stored target text is used as is. Absolute targets therefore point into the
                // guest root only when seen through PRoot.
                String link = field(header, 157, 100);
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("无法创建链接目录");
                }
                // Creating the symlink fails if the path exists, so any earlier entry is removed
                // first.
                if (target.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    target.delete();
                }
                try {
                    Os.symlink(link, target.getAbsolutePath());
                } catch (Throwable error) {
                    throw new IOException("无法创建符号链接: " + name, error);
                }
                // Symlink entries normally have size 0, so this usually skips nothing.
                skip(source, size);
            } else if (type == '1') {
                String link = field(header, 157, 100);
                // The target must have been extracted earlier in the stream, and its name is taken
                // relative to the archive root.
                File sourceFile = new File(destination, safeEntry(link));
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("无法创建硬链接目录");
                }
                if (!target.exists() && !target.createNewFile()) {
                    throw new IOException("无法创建硬链接: " + name);
                }
                // Hard links carry no data in the archive; copy the linked file's content.
                try (InputStream sourceIn = new FileInputStream(sourceFile);
                     OutputStream linkOut = new FileOutputStream(target)) {
                    copy(sourceIn, linkOut, sourceFile.length());
                }
                // Mode is octal at offset 100. Masking with 0111 tests any execute bit: 0755 &
                // 0111 = 0111, so the file is made executable for everyone. Other permission bits
                // are not applied.
                if ((octal(header, 100, 8) & 0111) != 0) {
                    //noinspection ResultOfMethodCallIgnored
                    target.setExecutable(true, false);
                }
            } else {
                // Every other type, including regular files, is written as a regular file of the
                // header's size.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("无法创建文件目录");
                }
                try (OutputStream out = new BufferedOutputStream(
                        new FileOutputStream(target))) {
                    copy(source, out, size);
                }
                if ((octal(header, 100, 8) & 0111) != 0) {
                    //noinspection ResultOfMethodCallIgnored
                    target.setExecutable(true, false);
                }
            }
            // Padding reaches the next 512 boundary. Size 1000 gives (512 - 488) % 512 = 24, and
            // size 1024 gives 0 because of the outer modulo.
            long padding = (512 - (size % 512)) % 512;
            skip(source, padding);
        }
    }

    /**
     * Turns backslashes into slashes, drops leading slashes and empty or '.' segments, and throws
     * on any '..'. For example ./usr//bin/ becomes usr/bin.
     */
    private String safeEntry(String name) throws IOException {
        name = name.replace('\\', '/');
        while (name.startsWith("/")) name = name.substring(1);
        String[] parts = name.split("/");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty() || ".".equals(part)) continue;
            if ("..".equals(part)) throw new IOException("非法 rootfs 路径");
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return out.toString();
    }

    /**
     * Reads at most length bytes, stopping at the first NUL or space.
     */
    private static String field(byte[] bytes, int offset, int length) {
        int end = offset + length;
        int index = offset;
        while (index < end && bytes[index] != 0 && bytes[index] != ' ') {
            index++;
        }
        return new String(bytes, offset, index - offset, StandardCharsets.UTF_8);
    }

    /**
     * Skips non-octal bytes such as spaces and NULs and builds the value in base 8. For example
     * 00000001750 gives 512 + 448 + 40 = 1000.
     */
    private static long octal(byte[] bytes, int offset, int length) {
        long value = 0;
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            byte c = bytes[i];
            if (c < '0' || c > '7') continue;
            value = (value << 3) + (c - '0');
        }
        return value;
    }

    private static void readFully(InputStream source, byte[] buffer, int off,
                                  int len) throws IOException {
        // A single read may return fewer bytes than asked, so it loops until the range is filled.
        // End of stream throws.
        while (len > 0) {
            int n = source.read(buffer, off, len);
            if (n < 0) throw new IOException("Alpine rootfs 压缩包不完整");
            off += n;
            len -= n;
        }
    }

    /**
     * Each read asks for at most the remaining count, so it never consumes the next header. End of
     * stream before size bytes throws.
     */
    private static void copy(InputStream source, OutputStream sink, long size)
            throws IOException {
        byte[] buffer = new byte[8192];
        long left = size;
        while (left > 0) {
            int n = source.read(buffer, 0,
                    (int) Math.min(buffer.length, left));
            if (n < 0) throw new IOException("Alpine 文件不完整");
            sink.write(buffer, 0, n);
            left -= n;
        }
    }

    /**
     * skip may return 0 without being at the end. One read then tells end of stream, which throws,
     * apart from one byte of progress.
     */
    private static void skip(InputStream source, long count) throws IOException {
        while (count > 0) {
            long n = source.skip(count);
            if (n > 0) {
                count -= n;
                continue;
            }
            if (source.read() < 0) {
                throw new IOException("Alpine rootfs 不完整");
            }
            count--;
        }
    }

    /**
     * Creates missing parent directories and replaces the file's content with the UTF-8 text.
     */
    private static void writeText(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("无法创建配置目录");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static void deleteTree(File file) {
        // Symlinked directories are deleted as links and not followed, so a link to a directory
        // outside the tree leaves that directory's contents alone.
        if (file.isDirectory() && !isSymbolicLink(file)) {
            File[] children = file.listFiles();
            if (children != null) for (File child : children) deleteTree(child);
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    private static boolean isSymbolicLink(File file) {
        try {
            // readlink succeeds only on symbolic links, so any exception means the path is not
            // one.
            Os.readlink(file.getAbsolutePath());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
