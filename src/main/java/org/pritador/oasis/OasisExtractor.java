/*
 * Runs an external extract program once for every hour of a span of integer dates. Each run gets
 * one config file and one hourly raw file from a home directory. main parses four arguments and
 * calls start, which builds each raw file name from the config name, the date and a two-digit
 * hour, and waits for each run to finish before starting the next.
 */
package org.pritador.oasis;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
 * Given a directory and a period, runs the extract program
 * on each hourly raw file
 */
public class OasisExtractor
{
    private File home;
    private File cfg;
    private String can;
    private int start;
    private int end;
    
    public OasisExtractor(String cfgPath, String homePath, 
        int startDate, int endDate)
    {
        cfg = new File(cfgPath);
        home = new File(homePath);
        start = startDate;
        end = endDate;
    }
    
    public void start()
    {
        // The prefix is the config file name up to its first dot, so "m1.cfg" gives "m1", which
        // begins every raw file name.
        StringTokenizer st = new StringTokenizer(cfg.getName());
        String can = st.nextToken(".");
        
        String cfgP = cfg.getAbsolutePath();
        String filePath = home.getAbsolutePath();
        
        NumberFormat nf = NumberFormat.getInstance();
        // Exactly two integer digits and no fraction, so hour 5 prints as "05"; hours never exceed
        // 23.
        nf.setMinimumIntegerDigits(2);
        nf.setMaximumIntegerDigits(2);
        nf.setMaximumFractionDigits(0);
        
        // Both ends are inclusive; with prefix "m1", date 1234 and hour 5, the file passed is
        // home/m1.1234.05.
        for (int date=start; date <= end; date++)
        {
            for (int hour=0; hour < 24; hour++)
            {
                String hourS = nf.format(hour);
                System.out.println(can + "." + date + "." + hourS + ": ");
                try
                {
                    // One call at a time, waited for, its output going to this program's.
                    new ProcessBuilder(new String[] {"nice", "/oasis/bin/extract", "-y", "1", "-i", "specprr",
                    "-c", cfgP,
                    filePath + "/" + can + "." + date + "." + hourS}).inheritIO().start().waitFor();
                }
                catch (IOException | InterruptedException e)
                {
                    // A failed or interrupted run is only reported, and the loop goes on to the
                    // next hour.
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void main(String[] args)
    {
        switch (args.length) {
        	case 4:
			        OasisExtractor oasisExtractor1 = new OasisExtractor(args[0], args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]));
			        oasisExtractor1.start();
        	break;
         default:
             System.out.println("\n Use as:java OasisExtractor cfgFile directory startDate endDate");
    }
 }
}
