package com.brametix.movie.ffmpeg.deprecated;

/**
 * 동영상 썸네일 생성<br>
 * FFMPEG 활용<br>
 */
public interface ThumbCreator {

	/**
	 * 다수 썸네일 생성시 생성 썸네일 갯수
	 * @param no
	 */
	public void setThumbCreateNo(int no);
	
	/**
	 * 비디오 정보 및 썸네일 생성
	 * @throws Exception 
	 */
	public void createThumb() throws Exception;
	
	/**
	 * 콜백 리스너 등록</br>
	 * 동영상 정보 및 썸네일 생성 성공, 실패 유무 정보 리턴
	 * @param listener
	 */
	public void setCallBackListener(IThumbCallBackListener listener);
}
