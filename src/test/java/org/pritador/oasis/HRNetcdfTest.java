package org.pritador.oasis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pritador.hobilabs.HRFiles;

/**
 * Two channel files, the first with a repeated time and a packet of two pixels, to one netCDF
 * file; times near 1e9 s that a float cannot hold.
 */
public class HRNetcdfTest {

    static final int T0 = HRFiles.T0;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String[] args;
    String out;

    @Before
    public void files() throws Exception {
        File dir = tmp.getRoot();
        HRFiles.cal(dir, "20030415", 300);
        // Only channel 1 gets a depth offset, 1.5. The args name the mooring M1.
        HRFiles.text(new File(dir, "mooring.properties"),
            "m1.latitude=36.75\nm1.longitude=-122.03\nm1.hr4.depth_offset.ch1=1.5\n");
        // T0 + 61 appears twice, so channel 1 has a repeated time.
        File ch1 = HRFiles.binary(dir, "ch1.bin", 1, "Ed", 100, new int[] {T0, T0 + 61, T0 + 61, T0 + 120});
        // PixCount of packet 1: after the 39-byte header line and packet 0 (52 bytes), 42 bytes in
        RandomAccessFile f = new RandomAccessFile(ch1, "rw");
        f.seek(39 + 52 + 42);
        // Packet 1 now claims two pixels, while its other two shorts stay in the file.
        f.writeShort(2);
        f.close();
        // Channel 2's times differ from channel 1's, so each channel keeps its own time axis.
        File ch2 = HRFiles.binary(dir, "ch2.bin", 2, "Lu", 500, new int[] {T0, T0 + 60, T0 + 121});
        out = new File(dir, "out.nc").getPath();
        // ch2 is listed before ch1; the output names follow the channel number, not the argument
        // order.
        args = new String[] {"M1", dir.getPath(), out, ch2.getPath(), ch1.getPath()};
    }

    /** Unique times; depth is the mean pressure of the unique times plus the offset. */
    private void checkChannels(String ed) throws Exception {
        assertArrayEquals(new double[] {T0, T0 + 61, T0 + 120}, HRFiles.read(out, "time1"), 0);
        assertArrayEquals(new double[] {T0, T0 + 60, T0 + 121}, HRFiles.read(out, "time2"), 0);
        // Pressures 10, 11 and 13: the repeated time keeps its first packet and drops pressure 12.
        // The expected depth is 34 / 3 + 1.5, about 12.83.
        assertEquals((10 + 11 + 13) / 3.0 + 1.5, HRFiles.read(out, "depth1")[0], 1e-5);
        assertArrayEquals(new double[] {10, 11, 13}, HRFiles.read(out, "pressure1"), 0);
        assertArrayEquals(new double[] {36.75}, HRFiles.read(out, "latitude"), 1e-5);
        // Channel 2's calibration starts at 310, so pixel 10 gives 310 + 5 + 0.1 = 315.1.
        assertArrayEquals(new double[] {315.1, 316.144, 317.196, 318.256}, HRFiles.read(out, "wavelength2"), 1e-4);
        double[] data = HRFiles.read(out, "Ed");
        String got = "";
        for (int i = 0; i < 4; i++) {
            got += (int) data[i] + " ";
        }
        assertEquals(ed, got);
    }

    @Test
    public void archive() throws Exception {
        HRNetcdfArchive.main(args);
        // Pixel by pixel: Ed[0..2] is pixel 0 at the three kept times, and Ed[3] is pixel 1 at the
        // first time.
        checkChannels("100 110 130 101 ");
        // Ed[8] is pixel 2 at the third kept time, the packet with base 130: 130 + 2.
        assertEquals(132, HRFiles.read(out, "Ed")[8], 0);
    }

    @Test
    public void coards() throws Exception {
        HRNetcdfCoards.main(args);
        checkChannels("100 110 130 101 ");
        assertEquals(132, HRFiles.read(out, "Ed")[8], 0);
    }

    @Test
    public void ferret() throws Exception {
        HRNetcdfFerret.main(args);
        // Time by time: the first four values are the first packet's four pixels.
        checkChannels("100 101 102 103 ");
    }

    /** The longest file is the common time base; each channel's times go to the nearest record, the last at most. */
    @Test
    public void constructor() throws Exception {
        HRNetcdfConstructor.main(args);
        double[] base = HRFiles.read(out, "time");
        // The base is channel 1's four times, the repeated one included.
        assertArrayEquals(new double[] {T0, T0 + 61, T0 + 61, T0 + 120}, new double[] {base[0], base[1], base[2], base[3]}, 0);
        // -999 marks a base record that no packet of this channel was put in.
        assertArrayEquals(new double[] {T0, T0 + 61, -999, T0 + 120}, HRFiles.read(out, "time1"), 0);
        assertArrayEquals(new double[] {T0, T0 + 60, -999, T0 + 121}, HRFiles.read(out, "time2"), 0);
        // Unlike the other writers, this expects 11.5, not 34 / 3 + 1.5.
        assertEquals(11.5, HRFiles.read(out, "depth1")[0], 1e-5);
    }
}
