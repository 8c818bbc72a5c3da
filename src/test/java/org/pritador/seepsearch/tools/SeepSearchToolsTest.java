/*
 * Runs the seep-search command-line tools on small grids and navigation files. BufferGrid runs
 * through its main, and RovNavGrid runs in a child JVM so that its fixed paths resolve under the
 * temporary folder. RovNavFileCounter and RovAltitudeCalculator work over a year-and-vehicle
 * folder tree.
 */
package org.pritador.seepsearch.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pritador.ChildJvm;
import org.pritador.hobilabs.HRFiles;
import org.pritador.seepsearch.GridFiles;

public class SeepSearchToolsTest {

    /**
     * The header the tools write for a 4 by 3 grid of unit cells at origin 0.
     */
    static final String HEADER = "ncols 4\nnrows 3\nxllcorner 0\nyllcorner 0\ncellsize 1\nNODATA_value -9999\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Cells of at least 3 spread over the 3 by 3 block around them; no-data cells are passed over. */
    @Test
    public void bufferGrid() throws Exception {
        // xllcenter 0.5 with cell size 1 gives corner 0, which is what HEADER holds.
        File in = HRFiles.text(tmp.newFile("in.asc"), "ncols 4\nnrows 3\nxllcenter 0.5\nyllcenter 0.5\ncellsize 1\n"
            + "NODATA_value -9999\n0 5 0 -9999\n0 0 0 0\n2 0 0 7\n");
        File out = new File(tmp.getRoot(), "out.asc");
        // The 5 and the 7 are at least 3, so each adds itself over its 3 by 3 block, and cell (1,
        // 2), which lies in both blocks, gets 12; the 2 is below 3 and leaves 0, as does the
        // no-data cell.
        BufferGrid.main(new String[] {in.getPath(), out.getPath(), "1", "3"});
        assertEquals(HEADER + "5 5 5 0\n5 5 12 7\n0 0 7 7\n", GridFiles.read(out));
    }

    /**
     * Its fixed paths are relative on Linux; the fixes below 50 m of each year land in one grid,
     * written although 2001 has no navigation folders.
     */
    @Test
    public void rovNavGrid() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "s:/jdoe/projects/200010/gisdata/utm").mkdirs();
        File outDir = new File(dir, "s:/jdoe/projects/200010/rovdata/grids/ascii");
        outDir.mkdirs();
        GridFiles.utmGrid(new File(dir, "s:/jdoe/projects/200010/gisdata/utm/monterey.asc"));
        new File(dir, "c:/temp/test/2000/vnta").mkdirs();
        new File(dir, "c:/temp/test/1999/tibr").mkdirs();
        GridFiles.nav(new File(dir, "c:/temp/test/2000/vnta/nav.csv"));
        GridFiles.nav(new File(dir, "c:/temp/test/1999/tibr/nav.csv"));
        // The working directory is the temporary folder, so the drive-letter paths made above are
        // its subfolders; 50 is the altitude limit.
        ChildJvm run = ChildJvm.run(dir, "org.pritador.seepsearch.tools.RovNavGrid", "50");
        assertEquals(run.out, 0, run.exit);
        // Of each file's altitudes 10, 80 and none, only 10 passes, so the two files put 2 in the
        // cell at row 2, column 1.
        assertEquals("ncols 4\nnrows 4\nxllcorner 544000\nyllcorner 4002800\ncellsize 100\nNODATA_value -9999\n"
            + "0 0 0 0\n0 0 0 0\n0 2 0 0\n0 0 0 0\n", GridFiles.read(new File(outDir, "rovUtm_lt50m.asc")));
    }

    /**
     * Every navigation file under root/year/vnta and tibr is rewritten with depth, altitude and
     * bottom depth: the file's altitude where it has one, else the grid's depth less the ROV's.
     */
    @Test
    public void altitudeCalculatorAndCounter() throws Exception {
        File root = tmp.newFolder("nav");
        new File(root, "2001/vnta").mkdirs();
        new File(root, "2002/tibr").mkdirs();
        GridFiles.nav(new File(root, "2001/vnta/a.csv"));
        HRFiles.text(new File(root, "2002/tibr/b.csv"), "Year,Day,Lat,Lon,Pres\n2002,5," + GridFiles.LAT + "," + GridFiles.LON + ",700\n");
        HRFiles.text(new File(root, "2002/tibr/notes.csv"), "Year,Day\n2002,5\n");
        File out = tmp.newFolder("out");
        File grid = GridFiles.geoGrid(tmp.newFile("bathy.asc"));
        RovNavFileCounter counter = new RovNavFileCounter(root.getPath());
        counter.process();
        // All three files are counted, notes.csv included, though the calculator writes no output
        // for it.
        assertEquals(3, counter.getNumOfFiles());
        new RovAltitudeCalculator(root.getPath(), out.getPath(), grid.getPath()).process();
        String head = "Year,Day,Time,Usec,Lat,Lon,Pres,Head,Alti,Pitch,Roll,PosFlag,PresFlag,HeadFlag,AltiFlag,AttitFlag,Depth,BottomDepth\n";
        String depth = "693.70";
        // b.csv has no altitude, so depth 693.70 from pressure 700 and bottom 800 from the grid
        // give 800 − 693.70 = 106.30; its missing columns become NaN.
        assertEquals(head + "2002,5,NaN,NaN,36.170397,-122.508993,700.00,NaN,106.30,NaN,NaN,NaN,NaN,NaN,NaN,NaN," + depth + ",800.00\n",
            GridFiles.read(new File(out, "2002/tibr/b.csv")));
        String a = GridFiles.read(new File(out, "2001/vnta/a.csv"));
        assertEquals(head + "2001,100,1200,0,36.170397,-122.508993,700.00,90.0,10.00,NaN,NaN,NaN,NaN,NaN,NaN,NaN," + depth + ",800.00\n",
            a.substring(0, a.indexOf("\n", head.length()) + 1));
        // notes.csv has no position columns and gets no output file.
        assertEquals(false, new File(out, "2002/tibr/notes.csv").exists());
    }
}
