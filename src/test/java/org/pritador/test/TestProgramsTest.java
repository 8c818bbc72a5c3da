/*
 * Runs the demo programs and checks what they do. Console programs have System.out captured and
 * compared. Window programs run in a child JVM while the screen is polled for their colours.
 * Random walks are compared by the first four points their listeners receive.
 */
package org.pritador.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pritador.ChildJvm;

public class TestProgramsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What a main prints. */
    private static String out(Runnable main) {
        // The old stream is restored in finally, so a main that throws does not leave System.out
        // redirected for later tests.
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        // Line separators become "\n", so one expected text holds on every platform.
        return b.toString().replace(System.lineSeparator(), "\n");
    }

    /** Waits until the screen shows pixels of both colours (or the first alone when the second is 0). */
    private void window(String mainClass, int red, int green) throws Exception {
        Process p = ChildJvm.start(tmp.getRoot(), tmp.newFile(), mainClass, "42");
        try {
            boolean seen = false;
            // Polls up to 150 times, 100 ms apart: about 15 seconds.
            for (int i = 0; i < 150 && !seen; i++) {
                Thread.sleep(100);
                // Only the top-left 320 by 320 pixels are searched, so the window must draw there.
                BufferedImage shot = new Robot().createScreenCapture(new Rectangle(0, 0, 320, 320));
                // With green 0, g starts true and only red is looked for.
                boolean r = false, g = green == 0;
                for (int x = 0; x < shot.getWidth(); x++) {
                    for (int y = 0; y < shot.getHeight(); y++) {
                        // The mask drops the alpha byte, so 0xFFFF0000 compares equal to 0xFF0000.
                        int rgb = shot.getRGB(x, y) & 0xFFFFFF;
                        r |= rgb == red;
                        g |= rgb == green;
                    }
                }
                seen = r && g;
            }
            // The child must still be running, not just have drawn once and exited.
            assertTrue(p.isAlive());
            assertTrue(seen);
        } finally {
            // The child is stopped and waited for even when an assertion fails.
            p.destroy();
            p.waitFor();
        }
    }

    @Test
    public void pointVisShowsTheTrailInRed() throws Exception {
        window("org.pritador.test.PointVis", 0xFF0000, 0);
    }

    @Test
    public void pointVis2ShowsTheNewestPointInGreen() throws Exception {
        window("org.pritador.test.PointVis2", 0xFF0000, 0x00CC00);
    }

    @Test
    public void myApp() {
        assertEquals("Hello\nWorld\n", out(() -> MyApp.main(new String[0])));
    }

    @Test
    public void binarySearchTest() {
        // On the descending array the two searches differ: -1 from Arrays.binarySearch, which
        // assumes ascending order, and -8 from MathUtil.
        assertEquals("Ordered - Arrays.binarySearch: insert at -4\nOrdered - MathUtil.binarySearch insert at -4\n"
            + "Reverse Ordered - Arrays.binarySearch: insert at -1\nReverse Ordered - MathUtil.binarySearch insert at -8\n",
            out(() -> BinarySearchTest.main(new String[0])));
    }

    @Test
    public void dirNameTest() {
        assertEquals("name = C:\nname is null:false\nName is empty: false\n", out(() -> DirNameTest.main(new String[0])));
    }

    @Test
    public void geoToUtmTest() {
        String s = out(() -> GeoToUtmTest.main(new String[0]));
        // Only the leading digits of each easting are matched, so later digits may vary.
        assertTrue(s, s.contains("\nPoint2D.Double[544158.03") && s.contains("\nPoint2D.Double[618378.03"));
    }

    /** The points a walk hands its listener, copied. */
    private static double[] walk(RandomWalk w) throws Exception {
        // Points may arrive on another thread, so every access to the list is synchronized.
        final List got = new ArrayList();
        w.addPointListener(new IPointListener() {
            public void update(Point p) {
                synchronized (got) {
                    // Each point is copied, so later changes to the object handed in cannot alter
                    // what was recorded.
                    got.add(p.clone());
                }
            }
        });
        w.start();
        double[] xy = new double[8];
        // Waits up to 50 times 100 ms for four points, then flattens them into x, y pairs.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            synchronized (got) {
                if (got.size() >= 4) {
                    for (int k = 0; k < 4; k++) {
                        xy[2 * k] = ((Point) got.get(k)).getX();
                        xy[2 * k + 1] = ((Point) got.get(k)).getY();
                    }
                    return xy;
                }
            }
        }
        throw new AssertionError("the walk did not move");
    }

    @Test
    public void theSameSeedGivesTheSameWalk() throws Exception {
        double[] a = walk(new RandomWalk(42));
        // A delta of 0 demands exactly the same four points for the same seed.
        assertArrayEquals(a, walk(new RandomWalk(42)), 0);
        assertFalse(java.util.Arrays.equals(a, walk(new RandomWalk(43))));
    }
}
