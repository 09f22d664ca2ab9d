package com.fendalio.dspplite.stubs;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the device's symlink calls: Robolectric's libcore.io.Linux makes no symlink and
 * reads none, so Os.symlink and Os.readlink go to the host's file system here. Registered in
 * robolectric.properties for the tests and stubs/run-app.sh.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowLinuxSymlinks extends ShadowLinux {

    @Implementation
    protected void symlink(String target, String link) throws ErrnoException {
        try {
            Files.createSymbolicLink(Paths.get(link), Paths.get(target));
        } catch (IOException e) {
            throw new ErrnoException("symlink", OsConstants.EEXIST);
        }
    }

    /** As on a device, a path that is no symlink throws. */
    @Implementation
    protected String readlink(String path) throws ErrnoException {
        try {
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (IOException | UnsupportedOperationException e) {
            throw new ErrnoException("readlink", OsConstants.EINVAL);
        }
    }
}
