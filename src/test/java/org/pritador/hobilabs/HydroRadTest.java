/*
 * Writes HydroRad binary and calibration files into a temporary folder and checks what the text
 * converter and the netCDF writer make of them. It also checks which calibration file is picked.
 */
package org.pritador.hobilabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HydroRadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void converterWritesWavelengthHeaderAndRows() throws Exception {
        File dir = tmp.getRoot();
        // Two packets 61 s apart: pixels 100 to 103 and 110 to 113, depths 10 and 11.
        File in = HRFiles.binary(dir, "ch1.bin", 1, "Ed", 100, new int[] {HRFiles.T0, HRFiles.T0 + 61});
        File cal = HRFiles.cal(dir, "20030415", 300);
        File out = new File(dir, "out.txt");
        HRBinaryConverter.main(new String[] {in.getPath(), cal.getPath(), out.getPath(), "1"});
        String s = new String(Files.readAllBytes(out.toPath()));
        assertTrue(s, s.contains("# Instrument: HR4, HR123456\n"));
        // Pixel numbers are 10 + 2i, so with W = 300, 0.5, 0.001, n = 12 gives 300 + 6 + 0.144 =
        // 306.144, printed with one decimal as 306.1.
        assertTrue(s, s.contains("PixCount\t305.1\t306.1\t307.2\t308.3\n"));
        // The second packet's row: time T0 + 61, depth 11 and first pixel 110.
        assertTrue(s, s.contains("\n1050973261\t12.50\t11.90\t11.00\t0\t1\t1.0\t0.0\t0.0\t256\t10\t2\t4\t110.0000000000\t"));
        // wavelengths of 1000 nm and more, and a locale with a decimal comma: plain numbers all the same
        Locale locale = Locale.getDefault();
        // A German default locale writes decimal commas; the finally block restores the old
        // default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            new HRBinaryConverter(in, HRFiles.cal(dir, "20030416", 1000), out, "1").convert();
        } finally {
            Locale.setDefault(locale);
        }
        s = new String(Files.readAllBytes(out.toPath()));
        // With w0 = 1000 the same terms give 1005.1 and so on, still with points.
        assertTrue(s, s.contains("PixCount\t1005.1\t1006.1\t1007.2\t1008.3\n"));
        assertTrue(s, s.contains("\t12.50\t11.90\t11.00\t0\t1\t1.0\t0.0\t0.0\t256\t10\t2\t4\t110.0000000000\t"));
    }

    @Test
    public void hrMainWritesOneFileToNetcdf() throws Exception {
        File dir = tmp.getRoot();
        File in = HRFiles.binary(dir, "ch1.bin", 1, "Ed", 100, new int[] {HRFiles.T0, HRFiles.T0 + 61});
        HRFiles.cal(dir, "20030415", 300);
        String out = new File(dir, "out.nc").getPath();
        HRMain.main(new String[] {dir.getPath(), in.getPath(), out});
        assertArrayEquals(new double[] {HRFiles.T0, HRFiles.T0 + 61}, HRFiles.read(out, "time"), 0);
        // Pixels are stored packet after packet.
        assertArrayEquals(new double[] {100, 101, 102, 103, 110, 111, 112, 113}, HRFiles.read(out, "data"), 0);
        // Unrounded wavelengths, unlike the text header.
        assertArrayEquals(new double[] {305.1, 306.144, 307.196, 308.256}, HRFiles.read(out, "wavelength"), 1e-4);
        assertArrayEquals(new double[] {10, 11}, HRFiles.read(out, "depth"), 0);
    }

    /** The calibration whose date covers the first packet: before, at, between and after the dates. */
    @Test
    public void calibrationChoiceFollowsTheFirstPacket() throws Exception {
        File dir = tmp.getRoot();
        HRFiles.cal(dir, "20030415", 300);
        HRFiles.cal(dir, "20030501", 400);
        HRFiles.cal(dir, "20030601", 500);
        // Seconds at 00:00 GMT of the three calibration dates.
        int apr15 = 1050364800, may1 = 1051747200, jun1 = 1054425600;
        // One hour before the first date, exactly on each later date, and one hour after it; a
        // packet before every date takes the earliest file.
        int[] first = {apr15 - 3600, may1, may1 + 3600, jun1, jun1 + 3600};
        String[] chosen = {"20030415", "20030501", "20030501", "20030601", "20030601"};
        for (int i = 0; i < first.length; i++) {
            File in = HRFiles.binary(dir, "in" + i + ".bin", 1, "Ed", 100, new int[] {first[i]});
            String out = new File(dir, "out" + i + ".nc").getPath();
            new HRMain(dir, in, out).process();
            // The configurationFile global attribute names the calibration file that was chosen.
            assertEquals("hr4.hr123456." + chosen[i] + ".cal", HRFiles.global(out, "configurationFile"));
        }
    }
}
