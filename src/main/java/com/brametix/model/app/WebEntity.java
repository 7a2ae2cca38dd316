package com.brametix.model.app;

/**
 * Web settings of the program: the unlock code for restricted downloads and the base address
 * of the subtitle files. AppDescriptor reads them from the data folder.
 */
public class WebEntity {

	private final String unLockCode;
	private final String urlSubTitleBase;

	public WebEntity(String unLockCode, String urlSubTitleBase){
		this.unLockCode = unLockCode;
		this.urlSubTitleBase = urlSubTitleBase;
	}

	public String getUnLockCode(){
		return unLockCode;
	}

	/** Base address a subtitle's file name is appended to. */
	public String getUrlSubTitleBase(){
		return urlSubTitleBase;
	}
}
