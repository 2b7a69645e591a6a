/*
 * Builds paths under a "scaless" folder on external storage and copies files there. copyFile
 * resets the target with cleanFile and streams the source across in 1 KB chunks. It closes both
 * streams through closeStream and reports failure as false instead of throwing. getOutputPath adds
 * a timestamp to output file names.
 */
package com.braneren.scaless.version;

import android.os.Environment;

import com.braneren.toolkit.DateToolkit;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCore
{
	private static final String BACKUP_DIR = "scaless";
	
	
	public static String getExternalStoragePath()
	{
		File path = Environment.getExternalStorageDirectory();
		String pathStr = path.toString();
	
		// Ensures exactly one separator before the folder name, so the result always ends in
		// "scaless/".
		if (!pathStr.endsWith("/"))
			pathStr += "/";
		
		return pathStr + BACKUP_DIR + "/";
	}
	
	
	protected static File getBackupDirectory()
	{
		String backupPath = getExternalStoragePath();
		return new File(backupPath);
	}	

	 
	protected static boolean copyFile(File source, File target)
	{
		InputStream input 	= null;
	    OutputStream output = null;
	    boolean success = false;
	    
	    try
	    {	
	    	// Creating the parent folders first keeps FileOutputStream from failing on a missing
	    	// directory.
	    	cleanFile(target);
	        input = new FileInputStream(source);
	        output = new FileOutputStream(target);

	    	byte[] buffer = new byte[1024];
	        int count;
	        
	        // read returns -1 at end of file, which ends the loop.
	        while ((count = input.read(buffer)) > 0)
	            output.write(buffer, 0, count);
	        
	        success = true;
	    }
	    catch (Exception e) { success = false; }
	    finally
	    {
	    	// Close failures are swallowed, so a successful copy still returns true.
	    	closeStream(output); 
	    	closeStream(input);
	    }
	    
	    return success;
	}
	

	protected static void cleanFile(File targetFile) throws IOException
	{
		if (targetFile.exists())
			targetFile.delete();
	
		File targetFolder = targetFile.getParentFile();
		// A target with no parent path makes getParentFile return null, which throws here;
		// copyFile then turns this into false.
		targetFolder.mkdirs();
		targetFile.createNewFile();
	}

	
	/**
	 * Null streams are skipped, so it can be called on streams that were never opened.
	 */
	public static void closeStream(Closeable stream)
	{
		try 
		{
			if (stream != null)
				stream.close();
		} 
		catch (Exception e) { }
	}
	
	
	public static String getOutputPath(String name, String extension)
	{
		String path = getExternalStoragePath();
		String timestamp = DateToolkit.getCurrentFileDatetime();
		
		// For name "backup" and extension "db", this gives the backup folder path followed by
		// "backup_", the timestamp and ".db".
		return String.format("%s%s_%s.%s", path, name, timestamp, extension);
	}
}
