package org.pritador.hobilabs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import ucar.nc2.NetcdfFile;

/**
 * Writes HydroRad binary and calibration files for the tests, and reads netCDF variables back.
 */
public class HRFiles {

    /** 2003-04-22 01:00 GMT in seconds. */
    public static final int T0 = 1050973200;

    /**
     * Writes a binary file: the header line, then one packet a time, four pixels each, the pixels
     * of packet k being base + 10k + i and its depth 10 + k.
     */
    public static File binary(File dir, String name, int channel, String type, int base, int[] times) throws IOException {
        File f = new File(dir, name);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
        // For channel 1 and type "Ed" this header line is 39 bytes, newline included.
        out.writeBytes("HR4,HR123456,Channel " + channel + ", " + type + ", uW/cm^2/nm\n");
        for (int k = 0; k < times.length; k++) {
            // Each packet is 52 bytes: 2 sync bytes, a 4-byte time, three floats (12), two shorts
            // (4), three floats (12), an int (4), three shorts (6) and four pixels (8).
            out.writeByte(0x0F);
            out.writeByte(0xF0);
            // The time is in whole seconds.
            out.writeInt(times[k]);
            out.writeFloat(12.5f);
            out.writeFloat(11.9f);
            // 10 + k is the value the readers report as depth or pressure.
            out.writeFloat(10 + k);
            out.writeShort(0);
            out.writeShort(1);
            out.writeFloat(1);
            out.writeFloat(0);
            out.writeFloat(0);
            out.writeInt(256);
            // FirstPix 10, PixInc 2 and PixCount 4 make the pixel numbers 10, 12, 14 and 16.
            // PixCount sits 42 bytes into the packet.
            out.writeShort(10);
            out.writeShort(2);
            out.writeShort(4);
            for (int i = 0; i < 4; i++) {
                // writeShort keeps only the low 16 bits of each pixel value.
                out.writeShort(base + 10 * k + i);
            }
        }
        out.close();
        return f;
    }

    /** Writes a calibration file hr4.hr123456.DATE.cal whose channels 1 and 2 start at w0. */
    public static File cal(File dir, String date, double w0) throws IOException {
        // Wave holds the three coefficients. Channel 2's constant is 10 higher, so w0 = 300 gives
        // 305.1 at pixel 10 for channel 1 and 315.1 for channel 2.
        return text(new File(dir, "hr4.hr123456." + date + ".cal"), "[General]\nSerial=HR123456\n[Channel1]\nWave="
            + w0 + " 0.5 0.001\n[Channel2]\nWave=" + (w0 + 10) + " 0.5 0.001\n[End]\n");
    }

    /** Writes a text file. */
    public static File text(File f, String s) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(s);
        w.close();
        return f;
    }

    /** Reads a whole variable of a netCDF file as doubles. */
    public static double[] read(String path, String var) throws IOException {
        NetcdfFile nc = NetcdfFile.open(path);
        try {
            // The file is closed even when the read fails. Any numeric variable comes back
            // converted to double.
            return (double[]) nc.findVariable(var).read().get1DJavaArray(double.class);
        } finally {
            nc.close();
        }
    }

    /** Reads a global attribute of a netCDF file. */
    public static String global(String path, String name) throws IOException {
        NetcdfFile nc = NetcdfFile.open(path);
        try {
            return nc.findGlobalAttribute(name).getStringValue();
        } finally {
            nc.close();
        }
    }
}
