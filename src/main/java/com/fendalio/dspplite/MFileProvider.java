/*
 * Serves two kinds of content Uri under one authority. Share Uris carry an absolute file path and
 * are opened read-only. Capture Uris name a file in the cache's qr directory and are opened
 * read-write. createCaptureUri and shareUri build them, resolve tells them apart by the /share/
 * path prefix, and openFile and getType act on its result. query, insert, delete and update return
 * null or 0.
 */
package com.fendalio.dspplite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 文件分享内容提供者。分享 Uri 以 Base64URL 编码真实文件绝对路径。
 */
public class MFileProvider extends ContentProvider {

    private static final String AUTHORITY = "com.fendalio.dspplite.mfile";

    public static Uri createCaptureUri(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "qr");
        if (!dir.exists() && !dir.mkdirs()) return null;
        File f = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        try {
            if (!f.exists()) f.createNewFile();
        } catch (Exception e) {
            return null;
        }
        return Uri.parse("content://" + AUTHORITY + "/" + f.getName());
    }

    /** 生成分享 Uri（Base64URL 编码的绝对路径）。 */
    public static Uri shareUri(File f) {
        if (f == null || !f.isFile()) return null;
        String path = f.getAbsolutePath();
        // Any path containing '..', even inside a file name, gets null.
        if (path.contains("..")) return null;
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP avoids line breaks, so the
        // encoding stays one path segment.
        String enc = Base64.encodeToString(
                path.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
        return Uri.parse("content://" + AUTHORITY + "/share/" + enc);
    }

    /** 按扩展名映射 MIME，未识别返回 application/octet-stream。 */
    public static String mimeOf(File f) {
        try {
            String name = f == null ? "" : f.getName();
            int dot = name.lastIndexOf('.');
            // The extension must be non-empty, so 'a.' and dotless names fall back. Lowercasing
            // lets PNG match png. Any lookup error also falls back.
            if (dot >= 0 && dot < name.length() - 1) {
                String ext = name.substring(dot + 1).toLowerCase(Locale.US);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (mime != null && !mime.isEmpty()) return mime;
            }
        } catch (Throwable ignored) {
        }
        return "application/octet-stream";
    }

    /** 解析 share Uri 得到真实文件；非法返回 null。 */
    private static File resolve(Uri uri) {
        String seg = uri.getLastPathSegment();
        if (seg == null) return null;
        try {
            // Only paths starting with /share/ are decoded. Capture Uris and invalid Base64 return
            // null here, and callers then use the qr directory or the JPEG type.
            if (uri.getPath() != null && uri.getPath().startsWith("/share/")) {
                byte[] raw = Base64.decode(seg,
                        Base64.URL_SAFE | Base64.NO_WRAP);
                return new File(new String(raw, StandardCharsets.UTF_8));
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File shared = resolve(uri);
        if (shared != null) {
            // A decoded path that is not an existing file throws, rather than falling through to
            // the capture lookup.
            if (!shared.isFile()) throw new FileNotFoundException(shared.getAbsolutePath());
            return ParcelFileDescriptor.open(shared, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        String name = uri.getLastPathSegment();
        if (name == null) throw new FileNotFoundException("no file");
        // Capture names are looked up only inside the cache's qr directory.
        File f = new File(new File(getContext().getCacheDir(), "qr"), name);
        if (!f.exists()) throw new FileNotFoundException(name);
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Override
    public String getType(Uri uri) {
        File shared = resolve(uri);
        if (shared != null) return mimeOf(shared);
        // Anything that is not a share Uri is typed as JPEG, matching the capture file names.
        return "image/jpeg";
    }

    @Override public Cursor query(Uri u, String[] p, String s, String[] sa, String so) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] sa) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] sa) { return 0; }
}
