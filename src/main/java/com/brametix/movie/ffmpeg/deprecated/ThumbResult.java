/*
 * Holds the result of one thumbnail job: the source path, a codec summary, the video length, and a
 * thumbnail path template that String.format expands into numbered paths.
 */
package com.brametix.movie.ffmpeg.deprecated;

import java.util.ArrayList;
import java.util.List;

public class ThumbResult {
	String filePath;
	String thumbPath;
	String codec;
	int videoLength;
	int thumbCnt;
	
	public String getFilePath() { return filePath;}
	public void setFilePath(String filePath) { this.filePath = filePath;}
	
	public String getThumbPath() {
		// The path is used as a format pattern with index 1, so "t_%d.jpg" gives "t_1.jpg".
		return String.format(thumbPath, 1);
	}
	public List<String> getThumbPathList(){
		List<String> list = new ArrayList<String>();
		// Numbers run from 1 through thumbCnt inclusive, so a count of 0 returns an empty list.
		for (int i = 1; i <= thumbCnt; i++) {
			String thumb = String.format(thumbPath, i);
			list.add(thumb);
		}
		return list;
	}
	public void setThumbPath(String thumbPath,int thumbCnt) {
		this.thumbPath = thumbPath;
		this.thumbCnt = thumbCnt;
	}
	
	public String getCodec() { return codec;}
	public void setCodec(String codec) { this.codec = codec;}
	
	public int getVideoLength() {
		return videoLength;
	}
	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

	@Override
	public String toString() {
		return "ThumbResult [filePath=" + filePath + ", thumbPath=" + thumbPath + ", codec=" + codec + "]";
	}
}
