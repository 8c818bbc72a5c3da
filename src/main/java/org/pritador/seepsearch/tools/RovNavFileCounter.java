/*
 * Counts the entries the inherited walk passes to internalProcess. The count is never reset, so
 * calling process() twice adds both totals.
 */
package org.pritador.seepsearch.tools;

import java.io.File;

public class RovNavFileCounter extends RovNavFileProcess{

    int numOfFiles=0;
    
    public RovNavFileCounter(String path){
	super(path);
    }
    
    public int getNumOfFiles(){
	return numOfFiles;
    }
    
    public void internalProcess(File file){
	numOfFiles++;
    }
        
    public static void main(String[] args){
	
	
    
    }
}
