package com.brametix.model.type;

/**
 * Which corner overlays the file gallery draws on each item: screen size, net rating, own rating
 * and CD number (or a group's file count). AMPropService keeps one and hands it out.
 */
public class DisplayInfoType {

	private final boolean screenSize;
	private final boolean netRate;
	private final boolean myRate;
	private final boolean cdNo;

	/** Every overlay shown. */
	public DisplayInfoType(){
		this(true, true, true, true);
	}

	public DisplayInfoType(boolean screenSize, boolean netRate, boolean myRate, boolean cdNo){
		this.screenSize = screenSize;
		this.netRate = netRate;
		this.myRate = myRate;
		this.cdNo = cdNo;
	}

	public boolean showScreenSize(){
		return screenSize;
	}

	public boolean showNetRate(){
		return netRate;
	}

	public boolean showMyRate(){
		return myRate;
	}

	public boolean showCDNO(){
		return cdNo;
	}
}
