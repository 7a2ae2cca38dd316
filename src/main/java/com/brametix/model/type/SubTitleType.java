package com.brametix.model.type;

/**
 * Subtitle state of a media file, stored by name(). Has: a subtitle file lies beside the video;
 * CanSync: one can be downloaded; External/Embed: set by hand for a separate or built-in
 * subtitle; None: no subtitle; NA: not checked. toString() is the combo label.
 */
public enum SubTitleType {
	NA("N/A"),
	None("None"),
	External("External"),
	Embed("Embedded"),
	Has("Has subtitle"),
	CanSync("Can download");

	private final String label;

	SubTitleType(String label){
		this.label = label;
	}

	@Override
	public String toString(){
		return label;
	}
}
