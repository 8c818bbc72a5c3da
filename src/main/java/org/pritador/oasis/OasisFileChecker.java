/*
 * Finds the first data row whose date equals the first row's date and truncates the file there,
 * for one file or for each file in a directory. init loads the dates through FlatFileReader, and
 * checkDate sets OK and returns the cut index. process then hands that index to rewrite, which
 * overwrites the file in place.
 */
package org.pritador.oasis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.pritador.io.FlatFileReader;

/**
 * Checks Oasis files for duplicate dates.
 */
public class OasisFileChecker
{
    File file;
    /**
     * Holds getData(i, 0) for each row i, in row order.
     */
    double[] dates;
    
    OasisFileChecker(File f) throws IOException
    {
        file = f;
        init();
        process();
    }
    
    OasisFileChecker(String f) throws IOException
    {
        file = new File(f);
        init();
        process();
    }
    
    private void init() throws IOException
    {
        FlatFileReader ffr = new FlatFileReader(file);
        ffr.readFile(); 
        dates = new double[ffr.countRows()];
        for (int i=0; i<dates.length; i++)
        {
            dates[i] = ffr.getData(i, 0);
        }
        process();
    }
    
    private void process()
    {
        int i = checkDate();
        if (!OK)
        {
            try
            {
                rewrite(i);
            }
            catch (IOException e)
            {
                // file could not be processed
                System.out.println("Unable to process " + file.getName());
            }
        }
    }
    
    /**
     * Compares each later date only with the first one and returns the index of the first match,
     * or dates.length when none matches. With dates 100, 101, 100, 102 it returns 2 and clears OK.
     * At least one row must exist, because dates[0] is always read.
     */
    private int checkDate()
    {
        double min = dates[0];
        int i;
        for (i=1; i<dates.length; i++)
        {
            if (min == dates[i])
            {
                OK = false;
                break;
            }
        }
        return i;
    }
    
    /**
     * Lines starting with # or % are always kept, and only the first i data lines stay, so i=2
     * keeps two data lines. The file is read fully before FileWriter truncates it.
     */
    private void rewrite(int i) throws IOException
    {
        System.out.println("OasisFileChecker: rewriting " + file);
        BufferedReader in = new BufferedReader(new FileReader(file));
        Vector text = new Vector(i);
        String line;
        int dataCount = 0;
        while ((line = in.readLine()) != null)
        {
            if (!line.startsWith("#") && !line.startsWith("%"))
            {
                if (dataCount < i)
                {
                    dataCount++;
                    text.add(line);
                }
            }
            else
            {
                text.add(line);
            }
        }
        
        in.close();
        
        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        for (int j=0; j<text.size(); j++)
        {
            out.write((String)text.elementAt(j));
            out.newLine();
        }
        out.close();
    }
    
    public static void main(String[] args)
    {
        // Exactly one argument, a file or a directory, is accepted; anything else prints usage and
        // exits with status 1.
        if (args.length > 1 || args.length<1)
        {
            System.out.println("Usage: OasisFileChecker filename/directory");
            System.exit(1);
        }
        
        File f = new File(args[0]);
        int status = 0;
        if (f.isDirectory())
        {
            String[] list = f.list();
            // An IOException on one entry sets status 1, but the remaining entries are still
            // processed.
            for (int i=0; i<list.length; i++)
            {                
                try
                {
                    new OasisFileChecker(new File(f, list[i]));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    status = 1;
                }
            }
        }
        else
        {
            try
            {
                new OasisFileChecker(f);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                status = 1;
            }
        }
        // 0 when every file was rewritten, 1 when one could not be, as after the usage message.
        System.exit(status);
    }
    
    /**
     * Starts true and is cleared by checkDate when the first date repeats; process rewrites only
     * when it is false.
     */
    boolean OK = true;
}
