/*
 * Callback that receives a ThumbResult on success, or an error message on failure.
 */
package com.brametix.movie.ffmpeg.deprecated;

public interface IThumbCallBackListener {
	public void success(ThumbResult result);
	
	public void fail(String error);
}
