/*
 * Runs the three pCO2 netCDF mains, Pco2Netcdf, Pco2Coards and OasisPco2Netcdf, on the same
 * five-line file and checks the interpolated calibration and corrected pCO2. It then tests
 * Pco2FileFormat and Pco2Reader directly, and runs the hobilabs Test main in a child JVM. Each
 * call of pco2() writes a new temporary file, and the mooring properties file is written again
 * before each test.
 */
package org.pritador.oasis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pritador.ChildJvm;
import org.pritador.hobilabs.HRFiles;

/**
 * Calibration samples of 10 and 20 ppm on days 100 and 101 of 2003; raw samples on days 100.25
 * and 100.5, where the calibration interpolates to 12.5 and 15.
 */
public class Pco2Test {

    /**
     * Epoch seconds of day 100 as the outputs hold it; a fraction of a day adds that fraction of
     * 86400 s, so day 100.25 is 21600 s later and 100.5 is 43200 s later.
     */
    static final double DAY100 = 1049932800;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File props;

    @Before
    public void properties() throws Exception {
        props = HRFiles.text(tmp.newFile("mooring.properties"), "m1.latitude=36.75\nm1.longitude=-122.03\nm1.waterdepth=1800\n");
    }

    /** A file of the old seven-column layout, or of the new one with humidity in place of volts. */
    private String pco2(String col) throws Exception {
        return HRFiles.text(tmp.newFile(), "# pCO2\n100.0 10.0 20.0 101.0 " + col + " C 2003\n100.5 410.0 20.1 101.1 "
            + col + " D 2003\n100.25 405.0 20.1 101.1 " + col + " 2003\n100.6 300.0 20.1 60.0 " + col + " I 2003\n"
            + "101.0 20.0 20.0 101.0 " + col + " C 2003\n").getPath();
    }

    private void check(String out, String time) throws Exception {
        // The file lists 100.5 before 100.25, yet the output is in time order. Calibrations of 10
        // on day 100 and 20 on day 101 interpolate to 10 + 0.25 × 10 = 12.5 and 10 + 0.5 × 10 =
        // 15, which are taken from 405 and 410.
        assertArrayEquals(new double[] {DAY100 + 21600, DAY100 + 43200}, HRFiles.read(out, time), 1e-3);
        assertArrayEquals(new double[] {405 - 12.5, 410 - 15}, HRFiles.read(out, "pco2"), 1e-4);
        assertArrayEquals(new double[] {12.5, 15}, HRFiles.read(out, "int_pco2_c"), 1e-4);
        assertArrayEquals(new double[] {36.75}, HRFiles.read(out, "latitude"), 1e-5);
    }

    @Test
    public void pco2NetcdfWithEachFormat() throws Exception {
        String out = new File(tmp.getRoot(), "a.nc").getPath();
        // The trailing 1 selects the old layout, where the fifth column is read as volts; without
        // it the same column is read as humidity.
        Pco2Netcdf.main(new String[] {"m1", pco2("12.1"), props.getPath(), out, "1"});
        check(out, "time_d");
        assertArrayEquals(new double[] {10, 20}, HRFiles.read(out, "pco2_c"), 1e-4);
        assertArrayEquals(new double[] {12.1}, HRFiles.read(out, "volt_i"), 1e-4);
        // This run writes a.nc again from a fresh file in the new layout.
        Pco2Netcdf.main(new String[] {"m1", pco2("55.0"), props.getPath(), out});
        assertArrayEquals(new double[] {55, 55}, HRFiles.read(out, "humidity_d"), 1e-4);
    }

    @Test
    public void pco2Coards() throws Exception {
        String out = new File(tmp.getRoot(), "b.nc").getPath();
        Pco2Coards.main(new String[] {"m1", pco2("12.1"), props.getPath(), out});
        check(out, "time");
    }

    @Test
    public void oasisPco2Netcdf() throws Exception {
        String out = new File(tmp.getRoot(), "c.nc").getPath();
        OasisPco2Netcdf.main(new String[] {"m1", pco2("12.1"), props.getPath(), out});
        check(out, "time_d");
        assertArrayEquals(new double[] {DAY100 + 51840}, HRFiles.read(out, "time_i"), 1e-3);
    }

    /** Untagged lines are data; lines with too few or too many tokens are passed over; the file is closed. */
    @Test
    public void formatLineCountsAndTags() throws Exception {
        // Format 0 accepts a line of 5 tokens without a tag or 6 with one, and format 3 is
        // rejected.
        assertEquals(5, new Pco2FileFormat(0).getMinNumColumns());
        assertEquals(6, new Pco2FileFormat(0).getMaxNumColumns());
        try {
            new Pco2FileFormat(3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        File f = HRFiles.text(tmp.newFile(), "% x\n1.0 400 20 101 2003\n1.5 401 20 101 C 2003\n2.0 402 20 2003\n"
            + "2.5 403 20 101 D 2003 9\n3.0 404 20 101 I 2003\n");
        Pco2Reader r = new Pco2Reader(f, 0);
        // No descriptor in /proc/self/fd refers to the file once the constructor returns, which
        // shows the reader closed it; this check needs Linux.
        File[] fd = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < fd.length; i++) {
            assertFalse(fd[i].exists() && Files.isSameFile(fd[i].toPath(), f.toPath()));
        }
        assertEquals(new TreeSet(Arrays.asList(new String[] {"time_d", "pco2_d", "temp_d", "pres_d", "time_c", "pco2_c",
            "temp_c", "pres_c", "time_i", "pco2_i", "temp_i", "pres_i"})), new TreeSet(r.getTypes()));
        assertArrayEquals(new double[] {400}, r.getPco2(), 0);
        assertArrayEquals(new double[] {401}, r.getPco2("c"), 0);
        // Times are in milliseconds, and day 3.0 lies two days past the year's base value, so day
        // 1.0 maps to the base itself.
        assertEquals(1041379200000.0 + 2 * 86400000.0, r.getTime("i")[0], 0);
    }

    /** hobilabs.Test reads g:/m1/data/pco2, a relative path on Linux, through OasisPco2Reader. */
    @Test
    public void hobilabsTestReadsThePco2File() throws Exception {
        // The child's working directory is the temporary folder, so g:/m1/data resolves inside it.
        File dir = new File(tmp.getRoot(), "g:/m1/data");
        dir.mkdirs();
        HRFiles.text(new File(dir, "pco2"), "100.0 10.0 20.0 101.0 12.1 C 2003\n");
        ChildJvm run = ChildJvm.run(tmp.getRoot(), "org.pritador.hobilabs.Test");
        assertEquals(0, run.exit);
        // With the file present the main prints only a line separator; once the file is removed
        // its output holds FileNotFoundException.
        assertEquals(System.lineSeparator(), run.out);
        new File(dir, "pco2").delete();
        assertTrue(ChildJvm.run(tmp.getRoot(), "org.pritador.hobilabs.Test").out.contains("FileNotFoundException"));
    }
}
