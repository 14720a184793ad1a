/*
 * Loads the native "patch_tools" library and hands three file paths to its native method; a failed
 * load is caught and only clears isLoadSucess, so that flag is the only sign of failure.
 */
package com.ellafen.bsdiff.tools;

import java.io.IOException;

public class PatchTools {
	
	public static boolean isLoadSucess = true;
	
	public static void loadLibrary(){
		try{
			System.loadLibrary("patch_tools");
			
		}catch(Throwable t){
			isLoadSucess = false;
		}
	}
	
	public static void applyPatch(String oldFilePath, String patchPath,
			String newFilePath) throws IOException {
		applay_patch(oldFilePath, patchPath, newFilePath);
	}
	
	
	public native static int applay_patch(String oldfile, String patchfile, String outfile);

}
