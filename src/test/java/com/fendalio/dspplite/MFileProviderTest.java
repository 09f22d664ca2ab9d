/*
 * Tests MFileProvider through the app's ContentResolver. A file under the files directory gets a
 * content URI whose type follows its extension and which reads back its bytes until the file is
 * deleted. Missing files and paths written with ".." get no URI. createCaptureUri gives a writable
 * image/jpeg URI whose bytes land in cache/qr, and a capture name not issued by it is not found.
 */
package com.fendalio.dspplite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MFileProviderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = ctx.getContentResolver();

    /**
     * Writes UTF-8 text under the files directory, creating parent directories, and returns the
     * file.
     */
    private File file(String name, String text) throws Exception {
        File f = new File(ctx.getFilesDir(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void sharedFileIsReadBackUntilItIsDeleted() throws Exception {
        // A non-ASCII name and content check that both survive the URI round trip.
        File f = file("notes/共享.txt", "分享 bytes\n");
        Uri uri = MFileProvider.shareUri(f);
        assertEquals("text/plain", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), TestSupport.read(in));
        }
        assertTrue(f.delete());
        try {
            // Once the file is gone, the same URI must fail to open with FileNotFoundException.
            resolver.openInputStream(uri);
            fail("deleted file opened");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void unknownExtensionIsOctetStream() throws Exception {
        assertEquals("application/octet-stream",
                resolver.getType(MFileProvider.shareUri(file("blob.qqzz", "x"))));
        assertEquals("application/octet-stream",
                resolver.getType(MFileProvider.shareUri(file("noext", "x"))));
    }

    @Test
    public void missingFilesAndDotDotPathsAreNotShared() throws Exception {
        assertNull(MFileProvider.shareUri(new File(ctx.getFilesDir(), "missing.txt")));
        file("a/b.txt", "x");
        // This path names an existing file, so the null result comes from the ".." in the path
        // itself.
        File viaDotDot = new File(ctx.getFilesDir(), "a/../a/b.txt");
        assertTrue(viaDotDot.isFile());
        assertNull(MFileProvider.shareUri(viaDotDot));
    }

    @Test
    public void cameraWritesCaptureIntoCacheQr() throws Exception {
        Uri uri = MFileProvider.createCaptureUri(ctx);
        assertEquals("image/jpeg", resolver.getType(uri));
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(jpeg);
        }
        // The saved file's name is the URI's last path segment.
        File saved = new File(new File(ctx.getCacheDir(), "qr"), uri.getLastPathSegment());
        assertArrayEquals(jpeg, Files.readAllBytes(saved.toPath()));
    }

    @Test(expected = FileNotFoundException.class)
    public void unknownCaptureNameIsNotFound() throws Exception {
        // The name here was not issued by createCaptureUri, so opening it must throw.
        resolver.openOutputStream(Uri.parse("content://com.fendalio.dspplite.mfile/capture_0.jpg"));
    }
}
