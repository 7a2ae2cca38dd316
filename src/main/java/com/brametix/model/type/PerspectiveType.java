package com.brametix.model.type;

/**
 * The perspectives of the application window (Application.e4xmi holds one per constant, with this id).
 */
public enum PerspectiveType {

	main("com.brametix.app.perspective.main"),
	management("com.brametix.app.perspective.management"),
	VideoCut("com.brametix.app.perspective.videocut"),
	VideoMerge("com.brametix.app.perspective.videomerge");

	private final String id;

	PerspectiveType(String id){
		this.id = id;
	}

	public String getID(){
		return id;
	}
}
