package org.pritador;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class in a child JVM, for the programs that call System.exit or read paths
 * relative to the working directory.
 */
public class ChildJvm {

    /** The exit code. */
    public int exit;

    /** Standard output and error together. */
    public String out;

    /** Starts mainClass with args in dir, its output going to log. */
    public static Process start(File dir, File log, String mainClass, String... args) throws Exception {
        // The child uses the test JVM's own java executable and class path, so it sees the same
        // classes.
        List cmd = new ArrayList(Arrays.asList(new String[] {
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass}));
        cmd.addAll(Arrays.asList(args));
        // Error output joins standard output in the log file, so the child never waits on an
        // unread pipe.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
    }

    /** Runs mainClass with args in dir and waits for it. */
    public static ChildJvm run(File dir, String mainClass, String... args) throws Exception {
        File log = File.createTempFile("child", ".log");
        Process p = start(dir, log, mainClass, args);
        ChildJvm r = new ChildJvm();
        // The log is read only after the child exits, so it is complete.
        r.exit = p.waitFor();
        // Read with the platform default charset.
        r.out = new String(Files.readAllBytes(log.toPath()));
        log.delete();
        return r;
    }
}
