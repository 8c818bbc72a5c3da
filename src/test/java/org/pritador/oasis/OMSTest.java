/*
 * Drives the OMS configuration readers, schema builders, netCDF appender and extractor against one
 * mooring configuration built before each test. files() writes the specprr sensor files into a
 * fresh folder under /hosts/fileserver and the mooring file m1.cfg into the JUnit temporary
 * folder; m1.cfg names the sensor files by paths relative to /hosts/fileserver, and clean()
 * removes that folder after each test. Sensor lists are compared as the space-joined unique names
 * from names(). netCDF files are written with the ucar.netcdf API and read back with ucar.nc2 or
 * HRFiles.read. The reader's own main also runs in a child JVM whose working directory is the
 * temporary folder.
 */
package org.pritador.oasis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pritador.ChildJvm;
import org.pritador.hobilabs.HRFiles;

import ucar.netcdf.NetcdfFile;

/**
 * A mooring configuration whose specprr sensor files lie under /hosts/fileserver, where
 * OMSConfigReader maps them on Linux: a default one and one for days 2003100 to 2003200.
 */
public class OMSTest {

    /**
     * A fresh temporary folder per test holds m1.cfg, the netCDF outputs and the raw extract
     * folder; the sensor files cannot go here because the configuration maps them under
     * /hosts/fileserver.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The per-test folder under /hosts/fileserver that holds the specprr files; it is set in
     * files() and emptied in clean().
     */
    File host;
    File cfg;

    /** The README's example: the mooring's sensors for the day of its data. */
    static class M1Schema extends OMSAbstractSchemaConstructor {
        M1Schema(File cfg) {
            super(cfg);
        }

        /**
         * Day 2003123 lies in the range 2003100 to 2003200, so this schema gets the dated file's
         * four sensors.
         */
        protected OMSSensor[] getSensors() {
            return new OMSConfigReader(cfgfile, 2003123).getConfiguration();
        }
    }

    @Before
    public void files() throws Exception {
        // nanoTime gives each run its own folder, so runs sharing /hosts/fileserver do not read
        // each other's files; the id also goes into the paths written into the configuration.
        String id = "oms-test-" + System.nanoTime();
        host = new File("/hosts/fileserver/" + id);
        host.mkdirs();
        // Bank 0 declares three channels but lists two: bank 1 is still found. The dated file's
        // bank 2 has no sensor lines.
        HRFiles.text(new File(host, "specprr.cfg"), "# default\n3 1\n0 1 1 Ed412 0 1 0 0 4095 uW/cm^2/nm\n"
            + "0 2 0 dark 0 1 0 0 4095 counts\n1 1 1 Lu443 0 1 0 0 4095 uW/cm^2/nm/sr\n");
        // Header 3 2 1 declares banks 0, 1 and 2; the line starting with / names bank0more.cfg,
        // whose Lu443 becomes bank 0's third channel and so is named Lu443_0_3.
        HRFiles.text(new File(host, "specprr2003.cfg"), "# 2003\n3 2 1\n0 1 1 Ed412 0 1 0 0 4095 uW/cm^2/nm\n"
            + "0 2 0 dark 0 1 0 0 4095 counts\n/" + id + "/bank0more.cfg\n1 1 1 Ed490 0 1 0 0 4095 uW/cm^2/nm\n"
            + "1 2 1 Temp 0 1 0 0 4095 C\n");
        HRFiles.text(new File(host, "bank0more.cfg"), "0 3 1 Lu443 0 1 0 0 4095 uW/cm^2/nm/sr\n");
        // #! lines become attributes and #: lines become variables, with or without a space after
        // the marker; bankDepth and bank_depth give depths by bank index, so bank 1 gets 10 from
        // one and -10 from the other.
        cfg = HRFiles.text(tmp.newFile("m1.cfg"), "#! title Mooring M1\n#!institution MBARI\n#: bankDepth 1 10 20\n"
            + "#: latitude 36.75\n#:longitude -122.03\n#: bank_depth -1 -10\nspecprr /" + id + "/specprr.cfg\n"
            + "2003100 to 2003200 specprr /" + id + "/specprr2003.cfg\n");
    }

    @After
    public void clean() {
        // The entries are listed and deleted first because File.delete leaves a directory that
        // still has entries.
        File[] f = host.listFiles();
        for (int i = 0; i < f.length; i++) {
            f[i].delete();
        }
        host.delete();
    }

    private static String names(OMSSensor[] s) {
        String out = "";
        for (int i = 0; i < s.length; i++) {
            // Each name is followed by a space, so the expected strings end with one, and the
            // names keep the configuration's order.
            out += OMSUtil.getUniqueName(s[i]) + " ";
        }
        return out;
    }

    /** The dated file while the date lies in its range, both ends included; the default otherwise. */
    @Test
    public void configReaderChoosesTheSpecprrFile() throws Exception {
        String dated = "Ed412_0_1 Lu443_0_3 Ed490_1_1 Temp_1_2 ";
        String byDefault = "Ed412_0_1 Lu443_1_1 ";
        // 0 lies before any range, 2003099 and 2003201 fall just outside it, and 2003100 and
        // 2003200 are its inclusive ends.
        double[] date = {0, 2003099, 2003100, 2003123, 2003200, 2003201};
        String[] want = {byDefault, byDefault, dated, dated, dated, byDefault};
        for (int i = 0; i < date.length; i++) {
            assertEquals("" + date[i], want[i], names(new OMSConfigReader(cfg, date[i]).getConfiguration()));
        }
        // The reader's main opens a fixed configuration path; on Linux the doubled leading slash
        // is read as one, so the copy goes to an absolute folder created here.
        File m1 = new File("//fileserver.example/oasis/cfg/m1.cfg");
        m1.getParentFile().mkdirs();
        Files.copy(cfg.toPath(), m1.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // run.out is passed as the failure message, so a nonzero exit shows what the child
        // printed.
        ChildJvm run = ChildJvm.run(tmp.getRoot(), "org.pritador.oasis.OMSConfigReader");
        assertEquals(run.out, 0, run.exit);
    }

    /** The marker alone or on the name; a missing file is an error, not an empty reader. */
    @Test
    public void variableAndAttributeReaders() throws Exception {
        OMSVariableReader vr = new OMSVariableReader(cfg);
        // Four #: lines give bankDepth, latitude, longitude and bank_depth in file order, so index
        // 2 is longitude even though its marker has no space.
        assertEquals(4, vr.countVariables());
        assertEquals("bankDepth", vr.getVariable(0).getName());
        assertArrayEquals(new float[] {1, 10, 20}, vr.getVariable(0).getValues(), 0);
        assertEquals("longitude", vr.getVariable(2).getName());
        assertArrayEquals(new float[] {-122.03f}, vr.getVariable(2).getValues(), 0);
        OMSAttributeReader ar = new OMSAttributeReader(cfg);
        // Only the two #! lines count; the #: lines are not attributes.
        assertEquals(2, ar.countAttributes());
        assertEquals("title", ar.getAttribute(0).toNc2().getName());
        assertEquals("Mooring M1", ar.getAttribute(0).toNc2().getStringValue());
        // The first nextElement returns the title, so the second returns the institution and the
        // enumeration is then empty.
        ar.nextElement();
        assertEquals("MBARI", ((ucar.netcdf.Attribute) ar.nextElement()).toNc2().getStringValue());
        assertFalse(ar.hasMoreElements());
        try {
            new OMSVariableReader(new File(tmp.getRoot(), "none.cfg"));
            fail();
        } catch (UncheckedIOException expected) {
        }
        try {
            // The reader fails in its constructor when the specprr file it maps is absent, before
            // getConfiguration is ever called.
            new OMSConfigReader(HRFiles.text(tmp.newFile("m2.cfg"), "specprr /none/specprr.cfg\n"));
            fail();
        } catch (UncheckedIOException expected) {
        }
    }

    /** Both schemas skip the type 0 sensor and set each sensor's depth from its bank. */
    @Test
    public void schemasMakeTheMooringFile() throws Exception {
        String out = new File(tmp.getRoot(), "m1.nc").getPath();
        // The ucar.netcdf constructor writes the schema to m1.nc, and the ucar.nc2 API reads it
        // back.
        new NetcdfFile(out, true, true, new M1Schema(cfg).getSchema()).close();
        ucar.nc2.NetcdfFile nc = ucar.nc2.NetcdfFile.open(out);
        assertNull(nc.findVariable("dark_0_2"));
        // Ed490 is on bank 1 and bankDepth is 1 10 20, so its depth is 10.
        assertEquals(10f, nc.findVariable("Ed490_1_1").findAttribute("instrumentDepth").getNumericValue());
        assertEquals("downwelling irradiance at 412 nm", nc.findVariable("Ed412_0_1").findAttribute("long_name").getStringValue());
        assertEquals("Mooring M1", nc.findGlobalAttribute("title").getStringValue());
        nc.close();
        // The older schema with the undated reader uses the default file and names the depth
        // attribute instrument_depth, taking it from bank_depth.
        OMSAbstractSchema old = new OMSAbstractSchema(cfg) {
            protected OMSSensor[] getSensors() {
                return new OMSConfigReader(cfgfile).getConfiguration();
            }
        };
        new NetcdfFile(out, true, true, old.getSchema()).close();
        nc = ucar.nc2.NetcdfFile.open(out);
        assertNull(nc.findVariable("dark_0_2"));
        // Lu443 is on bank 1 in the default file and bank_depth is -1 -10, which gives -10.
        assertEquals(-10f, nc.findVariable("Lu443_1_1").findAttribute("instrument_depth").getNumericValue());
        nc.close();
    }

    /** The day's rows go after the last record; the same file again adds nothing. */
    @Test
    public void appenderAddsANewerDataFileOnce() throws Exception {
        String out = new File(tmp.getRoot(), "m1.nc").getPath();
        // The schema file has to exist before the appender runs.
        new NetcdfFile(out, true, true, new M1Schema(cfg).getSchema()).close();
        // The file is named for day 2003123, which selects the dated sensors; after the time
        // column the four values follow their order Ed412_0_1, Lu443_0_3, Ed490_1_1, Temp_1_2.
        File data = HRFiles.text(new File(tmp.getRoot(), "2003123"), "# 2003123\n123.0 1.5 2.5 3.5 4.5\n123.5 1.6 2.6 3.6 4.6\n");
        String[] args = {cfg.getPath(), data.getPath(), out};
        OMSNetcdfAppender.main(args);
        // The second run with the same file must still leave two records.
        OMSNetcdfAppender.main(args);
        // Days 123.0 and 123.5 become times 43200 s apart, half a day.
        assertArrayEquals(new double[] {1051920000, 1051963200}, HRFiles.read(out, "time"), 0);
        assertArrayEquals(new double[] {2.5, 2.6}, HRFiles.read(out, "Lu443_0_3"), 1e-6);
        assertArrayEquals(new double[] {4.5, 4.6}, HRFiles.read(out, "Temp_1_2"), 1e-6);
    }

    /** One call of /oasis/bin/extract for each date and hour, all done when start returns. */
    @Test
    public void extractorCallsExtractEachHour() throws Exception {
        File raw = tmp.newFolder("raw");
        new OasisExtractor(cfg.getPath(), raw.getPath(), 2003123, 2003124).start();
        List lines = Files.readAllLines(new File(raw, "extract.log").toPath());
        // Two days, 2003123 and 2003124, of 24 hours each give 48 lines.
        assertEquals(48, lines.size());
        // The raw file name is the configuration's base name, the day and a two-digit hour, under
        // the raw folder's absolute path.
        assertTrue(lines.contains("-y 1 -i specprr -c " + cfg.getAbsolutePath() + " " + raw.getAbsolutePath() + "/m1.2003124.07"));
    }
}
