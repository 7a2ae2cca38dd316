package com.brametix.movie.ffmpeg.deprecated;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.thirdparty.ffmpeg.FFMpegLibChecker;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;
import com.brametix.ws.helper.WebParsingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 영화 파일 thumb 이미지 생성.
 *
 */
@Deprecated
public class ImageThumbCreator implements ThumbCreator {

	private IThumbCallBackListener listener;
	private String filePath;				// file path to create imgage thumb from
	String thumbPath;						// thumb path
	
	int thumbCreateNo = 1;					// 생성할 썸네일 갯수
	
	private Thread readerThread;			// reader of the ffmpeg output
	private ThumbResult thumbResult;		// the reader's result, reported once ffmpeg exits with 0
	
	/**
	 * Only the file path is kept from the entity.
	 */
	public ImageThumbCreator(MovieFileEntity entity, int thumbCnt) {
		this.filePath = entity.getFilePath();
		this.thumbCreateNo = thumbCnt;
	}
	
	@Override
	public void setCallBackListener(IThumbCallBackListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void createThumb() throws Exception {
		createThumb(filePath, false);
	}
	
	private void createThumb(String orgPath, boolean isTest) throws Exception {
		// Empty paths and paths starting with "virtual", in any case, are skipped without error.
		if (Utils.isEmpty(orgPath) || orgPath.toLowerCase().startsWith("virtual")) {
			return;
		}
		
		File orgFile = new File(orgPath);
		long fileSize = orgFile.length();
		
		String startTime = "00:00:10";
		// The seek offset grows with file size in decimal megabytes, e.g. 150,000,000 bytes gives
		// 00:01:30.
		if (fileSize < 50*1000*1000) {
			startTime = "00:00:05";					// 50MB 미만
		} else if (fileSize < 100*1000*1000) {
			startTime = "00:00:10";					// 100MB 미만
		} else if (fileSize < 200*1000*1000) {
			startTime = "00:01:30";					// 200MB 미만
		} else {
			startTime = "00:03:00";					// 200MB 이상
		}
		
		String imgThumbDirPath = AppDirDescriptor.getInstance().getImageThumbDirPath();
		String ffmpegPath = FFMpegLibChecker.getFFMpegFilePath();
		
		// create thumb full 파일명(확장자가 없는 파일명)
		String fileName = FileUtil.getFileName(orgPath);
		
		// creation source full path
		thumbPath = imgThumbDirPath + File.separator + fileName + "_%02d" + ".jpg";
		
		String[] cmdLine = null;
		// One thumb writes a single frame. Otherwise up to 10 frames are written at 0.2 fps, one
		// every 5 seconds, numbered through the %02d pattern.
		if (thumbCreateNo == 1) {
			cmdLine = new String[]{ffmpegPath, "-y", "-ss", startTime, "-i"
					, orgPath, "-vcodec", "mjpeg", "-vframes", "1"
					, "-s", "350x300", thumbPath};
		} else {
			cmdLine = new String[]{ffmpegPath, "-y", "-ss", startTime, "-i"
					, orgPath, "-qscale", "1"
					, "-r", "0.2", "-vcodec", "mjpeg"
					, "-vframes", "10", "-s", "350x300", thumbPath};
		}
		
		Process p = null;
		try {
			ProcessBuilder pb = new ProcessBuilder(cmdLine);
			// ffmpeg writes its stream info to stderr, so merging it lets the single reader both
			// parse it and drain the pipe.
			pb.redirectErrorStream(true);
			p = pb.start();				//썸네일 생성실행.
			
			// The reader runs on its own thread and is joined after the process exits, before
			// the process is destroyed.
			exhaustInputStream(p.getInputStream(), orgPath);		// progress 파악과 유사. writing and reading buffer.
			
			int exitValue = p.waitFor();
			if (readerThread != null) {
				readerThread.join();
			}

			// A non-zero exit throws here, and the listener hears of success only after a zero exit.
			if (exitValue != 0) {
				throw new Exception("이미지 썸네일 생성 실패 : 오류 발생");
			}
			if (thumbResult != null) {
				listener.success(thumbResult);
			}
			
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (p != null) {
					p.destroy();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * ffmpeg 출력을 읽어 영상 정보(해상도, codec, 길이)를 수집. createThumb passes the result to the
	 * listener once ffmpeg exits with 0; a read failure is reported here.
	 * @param is
	 * @param filePath
	 */
	protected void exhaustInputStream(final InputStream is, final String filePath) throws Exception {
		readerThread = new Thread() {
			@Override
			public void run() {
				BufferedReader br = null;
				
				try {
					br = new BufferedReader(new InputStreamReader(is));
					String cmd = null;
					boolean isError = false;
					
					String screenSize = "";
					String videoCodec = "";
					String audioCodec = "";
					Pattern p = Pattern.compile("[0-9]{3,4}"+"(x)"+"[0-9]{3,4}");				// screen size pattern
					Pattern vp = Pattern.compile("[0-9]{1,2}"+"(:)"+"[0-9]{1,2}"+"(:)"+"[0-9]{1,2}");			// video char length
					int videoLength = 0;
					
					// And what has been written by ffmpeg on its standard error stream we read here,
					while((cmd = br.readLine()) != null) {
						
						cmd = cmd.trim();
						
						cmd.indexOf("Invalid");
						// Lines mentioning rgb24 or bmp are skipped.
						if (!((cmd.indexOf("rgb24") == -1) && (cmd.indexOf("bmp") == -1))) continue;
						
						/////////////////////////////////
						// 전처리 meta information 수집
						/////////////////////////////////
						// video meta 정보 : screen size 추출
						Matcher m = p.matcher(cmd);
						// The video codec and size come from the first line holding a WxH size;
						// later matches are ignored once a codec is set. Example: "Video: h264,
						// yuv420p, 1920x1080" gives "h264" and "1920x1080".
						if (m.find()) {
							if (Utils.isEmpty(videoCodec)) {
								cmd = cmd.replace(",", " ");

								int vIndex = cmd.indexOf("Video:");
								if (vIndex != -1 ) {
									cmd = cmd.substring(vIndex + ("Video:").length()).trim();
								}
								String [] tempArr = cmd.split(" ");
								videoCodec= tempArr[0].trim();
								
								// codec 문자열에서 해상도 획득
								for (String str : cmd.split(" ")) {
									if (str.matches("[0-9]{3,4}"+"(x)"+"[0-9]{3,4}")) {
										screenSize = str.trim();
										break;
									}
								}
							}
						}
						
						// video length
						if (cmd.indexOf("Duration") != -1) {
							// The first H:MM:SS found on a Duration line is converted by
							// WebParsingUtils; a later Duration line overwrites it.
							m =vp.matcher(cmd);
							if (m.find()) {
								videoLength = WebParsingUtils.getVideoLengthFromFormat(m.group());
							}
						}
						
						// audio meta 정보
						int aIndex = cmd.indexOf("Audio:");
						// The last Audio: line wins, e.g. "Audio: aac, 48000 Hz" gives "aac".
						if (aIndex != -1 ) {
							cmd = cmd.replace(",", " ");
							cmd = cmd.substring(aIndex + ("Audio:").length()).trim();
							String [] tempArr = cmd.split(" ");
							audioCodec= tempArr[0].trim();									// audio codec 획득
						}
					}
					
					////////////////////////////////////////////////////////////////
					// thumb creation result 
					String codec = "";
					if (isError) {
						codec = "";
						String errorMsg = "Error : " + cmd + "/" + filePath;
						if (listener != null) {
							listener.fail(errorMsg);
						}
						return;
					} else {
						// Fields not found stay empty, e.g. ",h264,".
						codec = screenSize + "," + videoCodec + "," + audioCodec;
					}
					
					if (listener != null) {
						ThumbResult result = new ThumbResult();
						result.setFilePath(filePath);
						result.setThumbPath(thumbPath, thumbCreateNo);
						result.setCodec(codec);
						result.setVideoLength(videoLength);
						thumbResult = result;
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.fail("Error : " + e.getMessage() + "/" + filePath);
					}
				} finally {
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException e) {}
				}
			}
		};
		readerThread.start();
	}
	
	@Override
	public void setThumbCreateNo(int createNo) {
		this.thumbCreateNo = createNo;
	}
	
	//////////////////////////////
	/// test
	//////////////////////////////
	public static void main(String[] args) {
		File dir = new File("E:\\[Movie]\\[한국영화]");
		File[] files = dir.listFiles();
		
		try {
			for (File file : files) {
				
				if (!file.isDirectory()) {
					if (!FileUtil.isMovieFile(file.getName())) continue;
					if (file.getName().indexOf("더 킹 ") == -1) continue;
					
					MovieFileEntity entity = new MovieFileEntity();
					entity.setFilePath(file.getCanonicalPath());
					ImageThumbCreator updater = new ImageThumbCreator(entity,1);
					updater.createThumb(file.getAbsolutePath(), true);
				}
			}
		} catch (Exception e) {}
	}


}
