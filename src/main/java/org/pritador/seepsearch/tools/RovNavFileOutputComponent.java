/*
 * Maps each navigation file to the same relative path under outputPath. When run as a walk, it
 * creates any missing parent directories for those outputs so later writers can open the files
 * directly.
 */
package org.pritador.seepsearch.tools;

import java.io.File;

public class RovNavFileOutputComponent extends RovNavFileProcess{

	private String outputPath;

	public RovNavFileOutputComponent(String path){
		super(path);
	}
	
	public void internalProcess(File file){
		File output=getOutputFile(file);
		File outputDir=output.getParentFile();
		if(!outputDir.exists()){
			if(!outputDir.mkdirs())System.err.println("Unable to create "+
				outputDir.getAbsolutePath());
		}
	}
	
	public File getOutputFile(File file){
		
		File output=null;
		
		// For root /data, input /data/2001/vnta/a.csv and output path /out, the result is
		// /out/2001/vnta/a.csv. It returns null when the file neither exists nor is readable.
		if(file.exists()||file.canRead()){
			String path=file.getAbsolutePath();
			int index=path.indexOf(rovDataPath);
			String relative=path.substring(index+rovDataPath.length());
			output=new File(outputPath, relative);
		}
		return output;	
	}
	
	public void setOutputPath(String p){
		outputPath=p;
	}
	
	public String getOutputPath(){
		return outputPath;
	}
	

}
