/*
 * Wraps native r_upgrade_lib calls; the library loads at class initialization, before any native
 * method runs.
 */
package com.example.r_upgrade_lib;

import java.io.IOException;

public class RUpgradeLib {

    public native String stringFromJNI();

    // 融合 合并
    public native void mixinPatch(String oldApkPath, String patchPath, String newApkPath) throws IOException;

    static { System.loadLibrary("r_upgrade_lib"); }
}
