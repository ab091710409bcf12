/*
 * Builds Motonet folder paths on external storage and in the app's data directory, creates these
 * folders on demand and deletes external entries; exceptions are swallowed, leaving an empty
 * string or no action.
 */
package com.dranemex.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/**
	 * Wrapped in slashes so it appends straight to a base path and can be followed by a subfolder
	 * name.
	 */
	static final String dir="/Motonet/";
	
	public static void makeAppDirectory(Context context){
		try{
			String s = Environment.getExternalStorageDirectory().getAbsolutePath();
			s = s + dir;
			File folder = new File(s);
			if(!folder.exists())
			folder.mkdir();
			// The parent of the files directory is the app's data directory, so this folder sits
			// beside files/.
			s = context.getFilesDir().getParent();
			s = s + dir;
			File f = new File(s);
			if(!f.exists())
				f.mkdir();
		}catch(Exception e){
			
		}
		
	}
	
	public static String getAppDirectory(Context context){
		String s="";
		try{
			s = Environment.getExternalStorageDirectory().getAbsolutePath();
			s = s + dir;
			
		}catch(Exception e){			
		}
		return s;
	}
	
	public static String getAppDataDirectory(Context context){
		String s="";
		try{			
			s = context.getFilesDir().getParent();
			s = s + dir;			
		}catch(Exception e){			
		}
		return s;
	}
	
	public static String makeWorkingDirectory(String date){
		String s = "";
		try{
			 String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			 path=path+dir+date+"/";
			 File folder = new File(path);
			 if(!folder.exists())
				{
				 // mkdir creates only the last level, so this gives an empty string unless the
				 // Motonet folder already exists; returned paths lack the trailing slash.
				 if(folder.mkdir())
					 return folder.getAbsolutePath();
				 else
					 return "";
				}
			 else
				 return folder.getAbsolutePath();
		}
		catch(Exception e){}
		return s;
	}
	
	public static void removeTempFiles(Context context){
		try{
			String s = Environment.getExternalStorageDirectory().getAbsolutePath();
			s = s + dir;
			File folder = new File(s);
			File[] files = folder.listFiles();
			// Files and empty folders go at once; a missing folder throws and is swallowed.
			for(int i=0;i<files.length;i++)
			files[i].delete();
		}catch(Exception e){			
		}
	}
}
