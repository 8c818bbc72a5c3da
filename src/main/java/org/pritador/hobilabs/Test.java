package org.pritador.hobilabs;

import org.pritador.io.OasisPco2Reader;

/**
 * Running this class only calls OasisPco2Reader.test().
 */
public class Test {


    /**
     * Constructor for the Test object
     */
    public Test() { 
        OasisPco2Reader.test();
    }


    /**
     *  The main program for the Test class
     *
     * @param  args  The command line arguments
     */
    public static void main(String[] args) {
        new Test();
    }
}
