package com.fendalio.dspplite.stubs;

import android.app.Application;

import java.io.File;

/**
 * Stand-in for the device's package installer: it points nativeLibraryDir, where Android unpacks
 * the APK's lib*.so, at target/native, which holds Debian's proot as libproot.so
 * (stubs/make-assets.sh). Set as the application in robolectric.properties.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
    }
}
