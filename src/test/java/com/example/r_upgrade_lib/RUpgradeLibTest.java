/*
 * Checks that mixinPatch rebuilds a newer file from an older file plus a bsdiff patch, and that a
 * missing patch file raises IOException.
 */
package com.example.r_upgrade_lib;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class RUpgradeLibTest {

    @Test
    public void mixinPatch() throws Exception {
        Path dir = Files.createTempDirectory("apk");
        Path oldApk = Files.writeString(dir.resolve("old"), "app 1.9.2"), newApk = Files.writeString(dir.resolve("new"), "app 1.9.3 and more");
        String patch = dir + "/patch", out = dir + "/out";
        // The patch comes from the external bsdiff tool, which must be on the path; exit code 0
        // means it succeeded.
        assertEquals(0, new ProcessBuilder("bsdiff", oldApk + "", newApk + "", patch).start().waitFor());
        new RUpgradeLib().mixinPatch(oldApk + "", patch, out);
        // The rebuilt output must match the new file byte for byte.
        assertArrayEquals(Files.readAllBytes(newApk), Files.readAllBytes(Path.of(out)));
        assertThrows(IOException.class, () -> new RUpgradeLib().mixinPatch(oldApk + "", dir + "/none", out));
    }
}
