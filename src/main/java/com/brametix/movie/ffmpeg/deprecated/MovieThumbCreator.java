package com.brametix.movie.ffmpeg.deprecated;

import com.brametix.thirdparty.ffmpeg.FFMpegLibChecker;
import com.brametix.thirdparty.ffmpeg.internal.FFMpegUtils;
import com.brametix.util.Utils;
import com.brametix.ws.helper.WebParsingUtils;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class MovieThumbCreator {
	private static final Logger logger = LoggerFactory.getLogger(MovieThumbCreator.class);
	
	// 썸네일 동영상 추출 클립 재생 시간
	public static int VIDEO_THUMB_DURATION = 30;
	// 썸네일 생성 사이즈
	public static int THUMB_SIZE_WIDTH = 450;
	public static int THUMB_SIZE_HEIGHT = 337;
	
	// Thumb 이미지 생성시 동영상 정보 판독을 위한 정규식
	static final Pattern CREATION_TIME_REGEX = Pattern.compile("[0-9]{4}(-)[0-9]{1,2}(-)[0-9]{1,2}");
	static final Pattern SCREEN_REGEX = Pattern.compile("[0-9]{3,4}(x)[0-9]{3,4}");
	static final Pattern DURATION_REGEX = Pattern.compile("(Duration:)(\\s)[0-9]{1,2}(:)[0-9]{1,2}(:)[0-9]{1,2}");
	static final Pattern VIDEO_REGEX = Pattern.compile("(Video:)(\\s)[0-9a-zA-Z]{2,10}(\\s)");
	static final Pattern AUDIO_REGEX = Pattern.compile("(Audio:)(\\s)[0-9a-zA-Z]{2,10}(\\s)");
	
	private IThumbCallBackListener listener;
	private String filePath;
	private Thread readerThread;			// reader of the ffmpeg output
	private ThumbResult thumbResult;		// the reader's result, reported once ffmpeg exits with 0
	String thumbPath;
	long startTimeSec;
	long durationSec;
	int width;
	int height;
	
	String ffmpegPath = "";
	
	protected MovieThumbCreator(String filePath, String thumbPath, long startTimeSec, long durationSec, int width, int height) {
		this.filePath = filePath;
		this.thumbPath = thumbPath;
		this.startTimeSec = startTimeSec;
		this.durationSec = durationSec;
		this.width = width;
		this.height = height;
	}

	public void setFfmpegPath(String ffmpegPath) {
		this.ffmpegPath = ffmpegPath;
	}

	/**
	 * 콜백 리스너 등록
	 * @param listener
	 */
	public void setCallBackListener(IThumbCallBackListener listener){
		this.listener = listener;
	}
	
	/**
	 * 동영상 Thumbnail 생성<br>
	 * 비디오 정보 까지 리턴
	 * @param isTest 테스트 실행 여부 (사용되지 않음)
	 * @throws Exception 
	 */
	public void createThumb(boolean isTest) throws Exception {
		// An empty path or one starting with "virtual" in any case returns without calling the
		// listener.
		if(Utils.isEmpty(filePath) || filePath.toLowerCase().startsWith("virtual")) return;
		logger.debug("createThumb start : " + thumbPath);		
		File thumbFile = new File(thumbPath);
		//기존 썸내일이 존재 하면 썸내일 생성 하지 않음
		if(thumbFile.exists()){
			// An existing thumbnail also returns without a callback, so the listener hears neither
			// success nor fail.
			return;
		}
		
		// A path given through setFfmpegPath takes precedence; the checker is only asked when none
		// was set.
		if (Utils.isEmpty(ffmpegPath)) ffmpegPath = FFMpegLibChecker.getFFMpegFilePath();
		
		String ssTime = FFMpegUtils.toTimecode(startTimeSec, TimeUnit.SECONDS);
		ImmutableList.Builder<String> args = new ImmutableList.Builder<String>();

		args.add("-y"); // Overwrite output files without asking
		
			// Placing -ss before -i makes ffmpeg seek in the input before decoding.
			args.add(new String[] { "-ss", ssTime });	// 비디오 검색 시작 시간
			args.add(new String[] { "-t", String.valueOf(durationSec) }); // 추출 비디오 재생 시간
			args.add(new String[] { "-i", filePath });
			args.add(new String[] { "-vcodec", "libx264" });
			args.add(new String[] { "-acodec", "aac" });
			args.add(thumbPath);
		
		// The ffmpeg executable must be the first element, followed by the arguments in the order
		// added.
		List<String> cmdList = ImmutableList.<String> builder().add(ffmpegPath).addAll(args.build()).<String> build();

		Process p = null;
		try {
			logger.debug(cmdList.toString());
			ProcessBuilder pb = new ProcessBuilder(cmdList);
			//에러 메시지를 출력스트림에 포함합니다.
			pb.redirectErrorStream(true);
			p = pb.start();
			
			//출력 스트림은 따로 읽어야 합니다.
			InputStream is = p.getInputStream();
			// Reading runs on its own thread, so this returns at once; the pipe must still be
			// drained or ffmpeg can block once the pipe buffer fills. The reader is joined after
			// the process exits, before the process is destroyed.
			exhaustInputStream(is, filePath);
			
			int exitValue = p.waitFor();
			if (readerThread != null) {
				readerThread.join();
			}
			if(exitValue!=0) throw new Exception("동영상 썸네일 생성 실패 : 오류 발생");
			if(thumbResult != null) listener.success(thumbResult);
			
		} catch (Exception e) {
			// Failures reach only the listener and are not rethrown; with no listener they are
			// silent.
			if(listener != null)
				listener.fail(e.getMessage());
		} finally {
			try {
				if (p != null)  p.destroy();
			}catch(Exception e1) {}
		}
	}
	
	//출력 스트림을 읽어들이는 부분을 새로운 Thread로 완전히 분리해야 됨.
	protected void exhaustInputStream(final InputStream is, final String filePath) throws Exception {
		readerThread = new Thread() {
			public void run() {
				try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
					String cmd = "";
					String videoCodec = "";	// AVC (High) (avc1 / 0x31637661)
					String audioCodec = ""; // mp4a (Main) (mp4a / 0x6134706D)
					String screenSize = "";
					String codec="";
					boolean isError = false;
					
					// Matches sizes such as "640x480"; the first such line seen while videoCodec
					// is empty is taken as the video stream line.
					Pattern p = Pattern.compile("[0-9]{3,4}(x)[0-9]{3,4}");
					// From "Duration: 00:02:07.30" this takes "00:02:07", dropping the fraction.
					Pattern vp = Pattern.compile("[0-9]{1,2}(:)[0-9]{1,2}(:)[0-9]{1,2}");
					int videoLength = 0;
					String durationInfo = "";
					
					while((cmd = br.readLine())!= null){
						cmd = cmd.trim();
						logger.debug(cmd);
						
						// Invalid data
						if(cmd.indexOf("Invalid")!= -1){
						}
						// 스크린 캡쳐 라인 제외
						if(cmd.indexOf("rgb24") != -1 || cmd.indexOf("bmp") != -1) continue;
						Matcher m = p.matcher(cmd);
						
						if(m.find() && Utils.isEmpty(videoCodec)){
							// Stream #0:0: Video: h264 (Baseline) (avc1 / 0x31637661), yuv420p, 640x480 [SAR 1:1 DAR 4:3], 630 kb/s, 29.97 fps, 29.97 tbr, 30k tbn, 59.94 tbc
							cmd = cmd.replace(",", " ");
							int vIndex = cmd.indexOf("Video:");
							// Without "Video:" the first token of the whole line becomes the
							// codec.
							if(vIndex != -1) cmd = cmd.substring(vIndex + "Video:".length()).trim();
							
							String[] tempArr = cmd.split(" ");
							// For the sample line this gives "h264", and the size loop finds
							// "640x480" because commas were replaced by spaces.
							videoCodec = tempArr[0].trim();
							
							for (String str : cmd.split(" ")) {
								// A full match is needed, so the token must be exactly the size.
								if(str.matches(SCREEN_REGEX.pattern())) {
									screenSize = str.trim();
									break;
								}
							}
						}
						// Duration: 00:02:07.30, start: 0.000000, bitrate: 1025 kb/s
						if(cmd.indexOf("Duration") != -1) {
							Matcher vm = vp.matcher(cmd);
							if(vm.find()){
								durationInfo = vm.group();
								videoLength = WebParsingUtils.getVideoLengthFromFormat(durationInfo);
							}
						}
						
						//Stream #0:1: Audio: mp3, 44100 Hz, stereo, s16p, 128 kb/s
						// Stream #0:1(und): Audio: mp3 (mp4a / 0x6134706D), 44100 Hz, stereo, fltp, 128 kb/s (default)
						// Stream #0:1: Audio: pcm_s16le ([1][0][0][0] / 0x0001), 44100 Hz, 2 channels, s16, 1411 kb/s
						int aIndex = cmd.indexOf("Audio:");
						// Only the first Audio line is taken, so the input's audio stream wins over the output's.
						if(aIndex != -1 && Utils.isEmpty(audioCodec)) {
							cmd = cmd.replace(",", " ");
							cmd = cmd.substring(aIndex + "Audio:".length()).trim();
							
							String[] tempArr = cmd.split(" ");
							audioCodec = tempArr[0].trim();
						}
					}
					
					if(isError) {
						String errorMsg = "Error : " + cmd + "/" + filePath;
						if(listener != null) listener.fail(errorMsg);
					}else {
						// Gives e.g. "640x480,h264,mp3"; a missing part leaves an empty field such
						// as ",h264,".
						codec = screenSize+","+videoCodec+","+audioCodec;
						if(listener != null) {
							ThumbResult result = new ThumbResult();
							result.setFilePath(filePath);
							result.setThumbPath(thumbPath,1);
							result.setCodec(codec);
							result.setVideoLength(videoLength);
							
							thumbResult = result;
						}
					}
						
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.fail("Error : " + e.getMessage() + "/" + filePath);
					}
				}
				
				logger.debug("createThumb end : " + thumbPath);
			}
		};
		readerThread.start();
	}
}
