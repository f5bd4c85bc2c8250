package android.support.multidex;

import android.app.Application;

/**
 * Replacement for the support library's MultiDexApplication: a plain Application, since the JVM
 * has no secondary dex files to install.
 */
public class MultiDexApplication extends Application {
}
