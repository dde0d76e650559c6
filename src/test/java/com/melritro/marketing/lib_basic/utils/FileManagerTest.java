/*
 * Builds a small photo folder in a JUnit temporary folder and checks the size that getFileInfo
 * reports for a single file, for a whole folder, and for a path that does not exist.
 */
package com.melritro.marketing.lib_basic.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sizesAFileAFolderAndAMissingPath() throws Exception {
        File folder = tmp.newFolder("photos");
        File a = new File(folder, "a.jpg");
        Files.write(a.toPath(), new byte[300]);
        new File(folder, "sub").mkdir();
        // This file sits one level down, so the folder's 500 proves that sizes are summed through
        // subfolders: 300 from a.jpg plus 200 from sub/b.jpg.
        Files.write(new File(folder, "sub/b.jpg").toPath(), new byte[200]);

        FileManager manager = new FileManager();
        assertEquals(300L, manager.getFileInfo(a.getPath(), 0, null).getLongValue("size"));
        assertEquals(500L, manager.getFileInfo(folder.getPath(), 0, null).getLongValue("size"));
        // A missing path answers size 0 rather than throwing.
        assertEquals(0L, manager.getFileInfo(new File(folder, "none").getPath(), 0, null).getLongValue("size"));
    }
}
