package com.brametix;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Makes a short test video with ffmpeg (test pattern and a tone, a key frame every second). */
public final class TestClip {

	private TestClip(){
	}

	/** Writes {@code seconds} of video of the given size ("640x480") to dir/name; the name's extension picks the container. */
	public static Path make(Path dir, String name, int seconds, String size) throws Exception{
		return make(dir, name, seconds, size, null);
	}

	/** The same with a picture laid over the middle of the pattern. */
	public static Path make(Path dir, String name, int seconds, String size, Path picture) throws Exception{
		Path out = dir.resolve(name);
		List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error",
				"-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=25",
				"-f", "lavfi", "-i", "sine=duration=" + seconds));
		if(picture != null){
			cmd.addAll(List.of("-i", picture.toString(), "-filter_complex", "[0:v][2:v]overlay=(W-w)/2:(H-h)/2", "-map", "1:a"));
		}
		cmd.addAll(List.of("-shortest", "-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", out.toString()));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if(!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0){
			throw new IllegalStateException("ffmpeg could not make " + out);
		}
		return out;
	}
}
