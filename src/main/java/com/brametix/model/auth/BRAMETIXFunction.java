package com.brametix.model.auth;

/**
 * Functions that need a licence; {@code AuthService} answers whether the current licence allows them.
 */
public enum BRAMETIXFunction {

	Actor("Actor views"),
	AllProduct("View of all titles"),
	Category("Category views"),
	CoverView("Large cover view"),
	DayProduct("New releases by day"),
	ManualMediaSync("Manual media info sync"),
	MediaSync("Media info sync"),
	Studio("Studio views"),
	SubTitle("Subtitle download"),
	ThumbImage("Thumbnail images"),
	ThumbMovie("Video previews"),
	Timeline("Timelines"),
	VideoMerge("Video merge");

	private final String display;

	BRAMETIXFunction(String display) {
		this.display = display;
	}

	/** The name shown to the user. */
	public String getDisplay() {
		return display;
	}
}
