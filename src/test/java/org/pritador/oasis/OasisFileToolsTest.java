/*
 * Checks that OasisFileChecker, given one file, and OasisRemoveDuplicates, given a folder, rewrite
 * data files in place when each runs as a main in a child JVM that must exit 0.
 */
package org.pritador.oasis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pritador.ChildJvm;
import org.pritador.hobilabs.HRFiles;

/** Both tools cut a data file after the first repeat of its first date, keeping comment lines. */
public class OasisFileToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileCheckerCutsAFile() throws Exception {
        // The first date, 10, recurs on the fifth line, so that line and the data line after it
        // go, while the # and % lines before and after them stay.
        File f = HRFiles.text(tmp.newFile("data"), "# header\n% units\n10 1\n11 2\n10 3\n12 4\n# b\n13 5\n");
        assertEquals(0, ChildJvm.run(tmp.getRoot(), "org.pritador.oasis.OasisFileChecker", f.getPath()).exit);
        assertEquals("# header\n% units\n10 1\n11 2\n# b\n", new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void removeDuplicatesCutsEachFileOfADirectory() throws Exception {
        File dir = tmp.newFolder("dir");
        File a = HRFiles.text(new File(dir, "a"), "# header\n10 1\n11 2\n10 3\n12 4\n# b\n13 5\n");
        // b never repeats its first date 5, so it is left unchanged.
        File b = HRFiles.text(new File(dir, "b"), "# header\n5 1\n6 2\n");
        assertEquals(0, ChildJvm.run(tmp.getRoot(), "org.pritador.oasis.OasisRemoveDuplicates", dir.getPath()).exit);
        assertEquals("# header\n10 1\n11 2\n# b\n", new String(Files.readAllBytes(a.toPath())));
        assertEquals("# header\n5 1\n6 2\n", new String(Files.readAllBytes(b.toPath())));
    }
}
