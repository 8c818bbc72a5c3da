package org.pritador.seepsearch.grid;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.pritador.gis.util.GisUtil;
import org.pritador.io.DelimitedFile;
import org.pritador.seepsearch.core.RovAltitudeFilter;
import org.pritador.util.MathUtil;

/**
 * Fills count grids from positions.
 */
public class GridUtil {

    private GridUtil() {
    }

    /**
     * Adds 1 to the grid cell nearest each fix of an ROV navigation file whose altitude the
     * filter lets through. The file is comma-delimited with '#' comments and a header row naming
     * the columns, Lat, Lon and Alti among them; a file without Lat or Lon adds nothing.
     *
     * @param grid the grid counted into
     * @param navFile the navigation file
     * @param filter the altitude filter
     * @param utmZone the UTM zone of the grid, -1 when the grid is geographic
     * @exception IOException if the file cannot be read
     */
    public static void populateGeoGridWithGeoNavData(RasterGrid grid, File navFile, RovAltitudeFilter filter, int utmZone)
        throws IOException {
        DelimitedFile f = new DelimitedFile(navFile);
        f.setCommentTag("#");
        f.setHasColumnNames(true);
        f.setDelimiter(",");
        f.read();
        // Names must match exactly, case included. DelimitedFile has already trimmed them.
        List names = Arrays.asList(f.getColumnNames());
        int lat = names.indexOf("Lat");
        int lon = names.indexOf("Lon");
        int alti = names.indexOf("Alti");
        if (lat == -1 || lon == -1) {
            return;
        }
        double[][] d = f.getData();
        for (int i = 0; i < d.length; i++) {
            // Without an Alti column every fix is tested as NaN, which passes only a filter with
            // no bounds. Fields that are not numbers are NaN, and NaN positions fall outside every
            // grid.
            if (filter.accept(alti == -1 ? Double.NaN : d[i][alti])) {
                Point2D p = new Point2D.Double(d[i][lon], d[i][lat]);
                // Projected grids get easting and northing, with longitude as x and latitude as y.
                addToNearestCell(grid, utmZone == -1 ? p : GisUtil.geoToUtm(p.getX(), p.getY(), utmZone));
            }
        }
    }

    /**
     * Adds 1 to the cell nearest a position when it lies inside the grid.
     *
     * @param grid the grid counted into
     * @param p the position, in the grid's coordinates
     */
    public static void addToNearestCell(RasterGrid grid, Point2D p) {
        // Rectangle2D.contains includes the left and bottom edges but not the right and top, so a
        // point on the top or right edge is not counted.
        if (grid.getRectangle2D().contains(p)) {
            // The row comes from y and the column from x, matching z[row][column]. The count goes
            // into the grid's own array.
            grid.getZ()[MathUtil.near(grid.getY(), p.getY())][MathUtil.near(grid.getX(), p.getX())]++;
        }
    }
}
