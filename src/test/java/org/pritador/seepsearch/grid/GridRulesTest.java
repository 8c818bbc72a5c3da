/*
 * Covers the ASCII raster grid readers and writer, RovAltitudeFilter, the counting of navigation
 * fixes into a grid, and the UTM and depth conversions. Grids come from text through read(), and
 * the navigation and grid files come from GridFiles.
 */
package org.pritador.seepsearch.grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.geom.Point2D;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pritador.gis.util.GisUtil;
import org.pritador.hobilabs.HRFiles;
import org.pritador.seepsearch.GridFiles;
import org.pritador.seepsearch.core.RovAltitudeFilter;
import org.pritador.util.OceanUtil;

public class GridRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * read() must run before getGrid returns the parsed grid, and any format error surfaces from
     * this helper as GridException.
     */
    private RasterGrid read(String text) throws Exception {
        AsciiRasterGridReader r = new AsciiRasterGridReader(HRFiles.text(tmp.newFile(), text));
        r.read();
        return r.getGrid();
    }

    /** Corner or centre, with or without NODATA_value; the writer's output reads back the same. */
    @Test
    public void headersAndWriter() throws Exception {
        RasterGrid corner = read("ncols 2\nnrows 2\nxllcorner 10\nyllcorner 20\ncellsize 2\nNODATA_value -1\n1 -1\n3 4\n");
        RasterGrid centre = read("NCOLS 2\nNROWS 2\nXLLCENTER 11\nYLLCENTER 21\nCELLSIZE 2\n1 -1 3\n4\n");
        // X values are cell centres, 10 + 1 and 10 + 3; Y runs down from the top row, 20 + 2 × 2 −
        // 1 = 23, then 21.
        assertArrayEquals(new double[] {11, 13}, corner.getX(), 0);
        assertArrayEquals(new double[] {23, 21}, corner.getY(), 0);
        // A centre of 11 with cell size 2 puts the corner at 10, so both grids cover the same
        // rectangle; capital keys and values wrapped over lines are accepted.
        assertEquals(corner.getRectangle2D(), centre.getRectangle2D());
        // -1 matches NODATA_value and reads as NaN, while the centre grid has no such line, so its
        // -1 stays.
        assertTrue(Float.isNaN(corner.getZ()[0][1]));
        assertEquals(-1f, centre.getZ()[0][1], 0);
        File out = tmp.newFile();
        new AsciiRasterGridWriter(out).write(corner, 1, 2);
        // The writer uses the corner form and NODATA_value -9999, prints the values as floats and
        // writes the NaN as -9999.
        assertEquals("ncols 2\nnrows 2\nxllcorner 10\nyllcorner 20\ncellsize 2\nNODATA_value -9999\n1.0 -9999\n3.0 4.0\n",
            GridFiles.read(out));
        AsciiNullGridReader nulls = new AsciiNullGridReader(out);
        nulls.read();
        // The null reader reads the -9999 cell as 0.
        assertEquals(0f, nulls.getGrid().getZ()[0][1], 0);
        // A missing yllcorner, a non-numeric ncols and too few values each raise GridException.
        String[] bad = {"ncols 2\nnrows 2\nxllcorner 10\ncellsize 2\n1 2\n3 4\n", "ncols two\nnrows 2\nxllcorner 10\nyllcorner 20\ncellsize 2\n",
            "ncols 2\nnrows 2\nxllcorner 10\nyllcorner 20\ncellsize 2\n1 2\n3\n"};
        for (int i = 0; i < bad.length; i++) {
            try {
                read(bad[i]);
                fail(bad[i]);
            } catch (GridException expected) {
            }
        }
    }

    /** No bound, within +/- X of bottom, less than X. */
    @Test
    public void filterBounds() {
        RovAltitudeFilter f = new RovAltitudeFilter();
        // With no bound set, every altitude passes, NaN included.
        assertTrue(f.accept(1000) && f.accept(-5) && f.accept(Double.NaN));
        f.setMaxAltitude(30);
        f.setMinAltitude(30);
        // A minimum and maximum of 30 accept altitudes from -30 to 30, both ends included, and
        // reject NaN.
        assertTrue(f.accept(30) && f.accept(-30) && !f.accept(30.1) && !f.accept(-30.1) && !f.accept(Double.NaN));
        f.setMinAltitude(Double.NaN);
        // With the minimum set to NaN only the maximum holds, so -1000 passes and 31 does not.
        assertTrue(f.accept(-1000) && !f.accept(31));
    }

    /** A fix adds 1 to its nearest cell, in geographic or UTM coordinates; outside it adds nothing. */
    @Test
    public void navigationFixesCountIntoTheGrid() throws Exception {
        AsciiNullGridReader r = new AsciiNullGridReader(GridFiles.utmGrid(tmp.newFile()));
        r.read();
        RasterGrid grid = r.getGrid();
        File nav = GridFiles.nav(tmp.newFile());
        // Zone 10 puts all three fixes at (544158.04, 4002959.86): column (544158.04 − 544000) /
        // 100 = 1.58 gives 1, and row (4003200 − 4002959.86) / 100 = 2.4 gives 2, counted from the
        // top edge 4002800 + 4 × 100.
        GridUtil.populateGeoGridWithGeoNavData(grid, nav, new RovAltitudeFilter(), 10);
        // With -1 the fixes land outside this UTM grid and add nothing.
        GridUtil.populateGeoGridWithGeoNavData(grid, nav, new RovAltitudeFilter(), -1);
        // A file without Lat and Lon columns adds nothing.
        GridUtil.populateGeoGridWithGeoNavData(grid, HRFiles.text(tmp.newFile(), "Year,Alti\n2001,5\n"), new RovAltitudeFilter(), 10);
        assertEquals(3f, grid.getZ()[2][1], 0);
        float sum = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                sum += grid.getZ()[i][j];
            }
        }
        // A total of 3 shows that the second and third calls added nothing.
        assertEquals(3f, sum, 0);
    }

    /** Zone 10 check values; south of the equator the false northing is added. */
    @Test
    public void utmAndDepth() {
        Point2D p = GisUtil.geoToUtm(-121.66672015688, 37.163748115632, 10);
        assertEquals(618378.04, p.getX(), 0.01);
        assertEquals(4113869.86, p.getY(), 0.01);
        Point2D north = GisUtil.geoToUtm(-123, 36.17039653467, 10);
        Point2D south = GisUtil.geoToUtm(-123, -36.17039653467, 10);
        assertEquals(north.getX(), south.getX(), 1e-6);
        // The eastings are equal, and the southern northing is 10000000 minus the northern one.
        assertEquals(10000000 - north.getY(), south.getY(), 1e-6);
        assertEquals(9712.653, OceanUtil.pressureToDepth(10000, 30), 0.001);
    }
}
