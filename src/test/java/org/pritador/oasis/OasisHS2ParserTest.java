/*
 * Parses one HS2 record, the one shared with HSDParserTest, using a small two-channel calibration,
 * and checks the single tab-separated line written to the writer.
 */
package org.pritador.oasis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pritador.hobilabs.HRFiles;
import org.pritador.hobilabs.HS2CalibrationFileReader;
import org.pritador.hobilabs.HSDParserTest;

public class OasisHS2ParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Time in seconds, then calibrated bb of the two channels whose gain is not 0. */
    @Test
    public void calibratesActiveChannels() throws Exception {
        File cal = HRFiles.text(tmp.newFile("hs2.cal"), "[General]\nTempNom=20\n[Channel1]\nTempCoeff=0.01\nMu=1\n"
            + "Beta2Bb=2\nGain1=4\nRNominal=5\nBb2c=0.01\nSigma1=1\nSigma2=0.1\nSigma3=0\n[Channel2]\nTempCoeff=0\n"
            + "Mu=1\nBeta2Bb=2\nGain2=8\nRNominal=5\nBb2c=0.01\nSigma1=1\nSigma2=0.1\nSigma3=0\n[End]\n");
        File in = HRFiles.text(tmp.newFile("hs2.txt"), "'HS2 log\n" + HSDParserTest.RECORD + "\n*Dshort\n");
        StringWriter out = new StringWriter();
        // The constructor does all the parsing and writing; the header and *Dshort lines add
        // nothing, and each value is written with eight decimals.
        new OasisHS2Parser(in, out, new HS2CalibrationFileReader(cal).getProperties());
        assertEquals("60\t108.80100000\t-0.04999750\n", out.toString());
    }
}
