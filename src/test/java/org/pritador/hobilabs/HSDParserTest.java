/*
 * Tests that HSDParser decodes a fixed D record, reading its signed fields as two's complement,
 * and that it rejects records of the wrong length or type with an IllegalArgumentException whose
 * message is "Invalid Data Packet". A letter put into a gain position fails differently, as a
 * NumberFormatException.
 */
package org.pritador.hobilabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class HSDParserTest {

    /** Time 60 s; sNorm 1000, -1, 32767, -32768; gains 1 and 2; temperature 0x96. */
    public static final String RECORD = "*D0000003C03E8FFFF7FFF8000000000000000000012000000001096960A";

    @Test
    public void decodesTwosComplementFields() {
        HSDPacket p = HSDParser.parse(RECORD);
        assertEquals("D", p.getType());
        // getTime answers in milliseconds, so 60 s gives 60000.
        assertEquals(60000L, p.getTime());
        assertEquals(1000, p.getSnorm(0));
        assertEquals(-1, p.getSnorm(1));
        assertEquals(32767, p.getSnorm(2));
        assertEquals(-32768, p.getSnorm(3));
        assertEquals(1, p.getGain(0));
        assertEquals(2, p.getGain(1));
        // The third gain is zero, not just absent.
        assertEquals(0, p.getGain(2));
        assertEquals(150, p.getTemperature());
    }

    @Test
    public void rejectsRecords() {
        // One character short, and the same record with type C instead of D; both must fail with
        // the same message.
        String[] bad = {RECORD.substring(0, 59), "*C" + RECORD.substring(2)};
        for (int i = 0; i < bad.length; i++) {
            try {
                HSDParser.parse(bad[i]);
                fail(bad[i]);
            } catch (IllegalArgumentException expected) {
                assertEquals("Invalid Data Packet", expected.getMessage());
            }
        }
        try {
            // The character at index 42 becomes A; the gain parse throws NumberFormatException
            // instead of the Invalid Data Packet error.
            HSDParser.parse(RECORD.substring(0, 42) + "A" + RECORD.substring(43));
            fail("hex gain");
        } catch (NumberFormatException expected) {
        }
    }
}
