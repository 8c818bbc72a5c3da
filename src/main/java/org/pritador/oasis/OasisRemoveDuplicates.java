/*
 * Takes the first whitespace-separated number on each line that does not start with # as a date.
 * It finds the first later line whose date equals the first line's date and truncates the file
 * there, for one file or for each file in a directory. init fills dates, and checkDate sets OK and
 * returns the cut index. process then passes that index to rewrite, which overwrites the file in
 * place.
 */
package org.pritador.oasis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Checks Oasis files for duplicate dates.
 */
public class OasisRemoveDuplicates
{
    File file;
    /**
     * One date for each line not starting with #, in file order.
     */
    double[] dates;
    
    OasisRemoveDuplicates(File f) throws IOException
    {
        file = f;
        init();
        process();
    }
    
    OasisRemoveDuplicates(String f) throws IOException
    {
        file = new File(f);
        init();
        process();
    }
    
    /**
     * Make the dates array from the file's dates.
     */
    private void init() throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(file));
        String s;
        ArrayList al = new ArrayList();
        
        while ((s=in.readLine()) != null)
        {
            // Each such line must start with a number token. An empty line leaves nextToken
            // nothing to return, and a first token that is not a number throws
            // NumberFormatException.
            if (!s.startsWith("#"))
            {
                StringTokenizer st = new StringTokenizer(s);
                al.add(new Double(Double.parseDouble(st.nextToken())));
            }
        }
        in.close();
        
        dates = new double[al.size()];
        for (int i=0; i<dates.length; i++)
        {
            Double tmp = (Double) al.get(i);
            dates[i] = tmp.doubleValue();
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
     * Sees if dates are redundant.
     */
    private int checkDate()
    {
        // Each date after the first is compared only with the first one. So 5, 6, 5, 7 returns 2
        // with OK false, while 5, 6, 6 returns 3 with OK still true. dates must hold at least one
        // value.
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
    
    private void rewrite(int i) throws IOException
    {
        System.out.println("Rewriting " + file);
        BufferedReader in = new BufferedReader(new FileReader(file));
        Vector text = new Vector(i);
        String line;
        int dataCount = 0;
        while ((line = in.readLine()) != null)
        {
            // Lines beginning with # or % pass through wherever they appear. Of the other lines
            // only the first i are kept, so i = 2 on three data lines drops the third.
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
        
        // The file is fully read and closed before FileWriter truncates it for the rewrite.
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
        // Exactly one argument is accepted; otherwise usage is printed and the exit status is 1.
        if (args.length > 1 || args.length<1)
        {
            System.out.println("Usage: OasisRemoveDuplicates filename/directory");
            System.exit(1);
        }
        
        File f = new File(args[0]);
        int status = 0;
        if (f.isDirectory())
        {
            String[] list = f.list();
            // An IOException on one entry sets status 1, and the loop goes on to the next entry.
            for (int i=0; i<list.length; i++)
            {                
                try
                {
                    new OasisRemoveDuplicates(new File(f, list[i]));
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
                new OasisRemoveDuplicates(f);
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
     * Cleared by checkDate when the first date repeats; process rewrites only then.
     */
    boolean OK = true;
}
