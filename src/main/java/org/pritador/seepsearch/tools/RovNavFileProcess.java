/*
 * Visits navigation files stored as rovDataPath/<year>/vnta and rovDataPath/<year>/tibr for years
 * 1989 through 2009, calling the subclass's internalProcess on each entry. Both listings for a
 * year are merged with vnta entries first, and years with neither folder are skipped. A progress
 * frame created with each instance shows the file name per step, and subclasses reuse the same
 * frame and bar.
 */
package org.pritador.seepsearch.tools;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;

import javax.swing.JProgressBar;

import org.pritador.swing.FileProgressFrame;

/** Class to iterate over all of the rov navigation files*/

public abstract class RovNavFileProcess{
    
    String rovDataPath;
    FileProgressFrame progressFrame=new FileProgressFrame();
    JProgressBar progressBar=progressFrame.getJProgressBar();
    
    public RovNavFileProcess(String path){
	// Stored as an absolute path because RovNavFileOutputComponent locates this root inside
	// absolute file paths.
	rovDataPath=new File(path).getAbsolutePath();
    }
    
  
    
    public RovNavFileProcess(){
	rovDataPath="/Tornado/TempNav/2006/nta";    
    }
    
    public final void process()throws IOException{
	for(int year=1989; year<2010; year++){
	    File a=new File(rovDataPath, year+"");
	    File vnta=new File(a, "vnta");
		File tibr=new File(a, "tibr");
	    File[] vntaFiles=null;
	    // listFiles returns null for a path that is not a readable directory, which is why each
	    // listing is checked for null before merging.
	    if(vnta.exists())vntaFiles=vnta.listFiles();
		File[] tibrFiles=null;
		if(tibr.exists())tibrFiles=tibr.listFiles();
		
		File[] files=null;
		if(vntaFiles!=null & tibrFiles!=null){
			files=new File[vntaFiles.length+tibrFiles.length];
			System.arraycopy(vntaFiles,0, files,0,vntaFiles.length);
			System.arraycopy(tibrFiles,0, files,vntaFiles.length,tibrFiles.length);
		}
		else if(vntaFiles==null&tibrFiles!=null){
			files=tibrFiles;
		}
		else if(vntaFiles!=null&tibrFiles==null){
			files=vntaFiles;
		}
		else continue;
	    //show the progress bar
	    progressBar.setStringPainted(true);
	    progressBar.setMinimum(0);
	    progressBar.setMaximum(files.length);
	    progressBar.setValue(0);
	    progressFrame.pack();
	    progressFrame.setVisible(true);
	    //iterate over all navafiles 
	    for(int i=0; i<files.length; i++){
		// The bar is set to the number of files already done before each file is handed off.
		progressBar.setValue(i);
		progressBar.setString(files[i].getName());
		Dimension d=progressBar.getSize();
		Rectangle r=new Rectangle(0,0, d.width, d.height);
		progressBar.paintImmediately(r);
		// Every listed entry is passed on, including subdirectories, in whatever order listFiles
		// returned.
		internalProcess(files[i]);
	    }
	    progressBar.setValue(files.length);
		Dimension d=progressBar.getSize();
	    Rectangle r=new Rectangle(0,0, d.width, d.height);
	    progressBar.paintImmediately(r);
	    progressFrame.setVisible(false);
	}
    }
    
	
    public String getRovDataPath(){
	return rovDataPath;
    }
    
    public void setRovDataPath(String path){
	// Stored as given, unlike the constructor, which converts it to an absolute path.
	rovDataPath=path;
    }
    
    /** Method will be called for each rov navigtion file
    */
    public abstract void internalProcess(File f);
    
	
}
