/*
 * Starts playback of a video at a given position by writing a one-entry playlist file to the play
 * temp directory and opening it with the program the system links to the dpl extension. The single
 * instance is created lazily on first use.
 */
package com.brametix.movie.helper;

import com.brametix.model.app.AppDirDescriptor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.swt.program.Program;

public class PotPlayerManager {
	static PotPlayerManager INSTANCE;

	private PotPlayerManager() {
	}
	
	
	public static PotPlayerManager getInstance() {	
		if (INSTANCE==null) INSTANCE=new PotPlayerManager();
		return INSTANCE;
	}
	
	public void playerRun(String filePath,long playTimeSec) throws IOException
	{
		// findProgram asks the OS for the program linked to the dpl extension; when none is
		// linked, an IOException with a message for the user is thrown.
		Program program = Program.findProgram("dpl");
		if (program==null) {
			throw new IOException("다음팟 플레이어가 설치되어 있는지 확인해주세요.");
		}
		
		// 임시경로
		String tempDir = AppDirDescriptor.getInstance().getPlayTempDirPath();
				
		// The same file name is reused, so each call overwrites the previous playlist.
		File playListFile = new File(tempDir, "brametix_timeline.dpl");
		
		
		// Seconds become milliseconds for the playtime line, e.g. 90 becomes 90000.
		long playTime = playTimeSec * 1000; 
			
		PrintWriter pw = new PrintWriter(new BufferedWriter (new FileWriter(playListFile)));  		
		pw.println("DAUMPLAYLIST");
		pw.println("playname="+filePath);
		pw.println("playtime="+playTime);
		pw.println("topindex=0");
		pw.println("saveplaypos=0");
		pw.println("1*file*"+filePath);
		pw.println("1*played*1");
		// Closing flushes the buffered lines before the file is handed to the player.
		pw.close();

		// Opens the playlist through the system's file association, not through the program found
		// above.
		Program.launch(playListFile.getCanonicalPath()); 

	}
	
}
