package com.brametix.model.preferences;

/**
 * Keys of the user preferences kept by {@link AMPropService}. The constant name is the key in the
 * preferences file; each key carries the value used while nothing is stored for it.
 * A default of null means "no value": getString answers "", getInt and getLong answer -1.
 */
public enum PropType {

	// Views opened together with a selection (WindowLinkDialog, tool controls)
	Use_MediaInfo("true"),
	Movie_Preview("true"),
	Use_CoverView("true"),
	Gallery_UseTimeline("false"),
	Use_Related_File("true"),
	Use_Image_Compare("false"),
	Media_Sync_Part("false"),

	// Gallery
	MovieFileSortType("FileName"),
	ImageView_Type("Cover"),
	Page_Size("100"),
	Grouping_TV("false"),
	Grouping_Movie("false"),
	Freezing_Mode("false"),
	Compare_Thumb_Size("120x90"),
	/** "WxH" per media type (the stored key is Thumb_Size.MediaTypeName). */
	Thumb_Size("150x200"),
	/** MovieGroupingType name per media type (the stored key is Grouping_Type.MediaTypeName). */
	Grouping_Type("None"),
	Actor_Size("110x100"),
	Show_CDNO("true"),
	Show_MyRate("true"),
	Show_NetRate("true"),
	Show_ScreenSize("true"),

	// Related files and timeline
	Related_File_Type("PartNo"),
	TIMELINE_GEN_SEC("60"),
	TIMELINE_IMAGE_SIZE("170"),
	Timeline_Auto_Create("false"),

	// Current state of the main window
	Media_Type("Movie"),
	Media_Display_Type("Gallery"),
	Dark_Theme("false"),
	Auto_Translate("false"),
	Link_Cover_Change_Type("Local"),

	// Misc
	Recent_Folder_Location(null),
	Unlock_Code(null),
	FavActorSortType(null),
	OtherActorSortType(null),
	TagActorSortType("EntName"),
	/** Language code of category names. */
	Lang_Category("en"),
	/** Language code of actor names. */
	Lang_EntName("en"),

	// Player
	Player_Type("BRAMETIX"),
	Player_FullScreen("false"),
	Player_Size("1280x720"),
	Player_Sidebar("true"),
	Player_Bar_AutoHide("true"),
	/** Seconds skipped by left/right arrow or mouse wheel. */
	Player_ArrowLeftRight("10"),
	/** Seconds skipped by Ctrl + left/right arrow. */
	Player_Ctrl_ArrowLeftRight("60"),
	MainView_Mute("false"),
	MainView_Volume("80"),
	Preview_Mute("true"),
	Preview_Volume("50");

	private final String defaultValue;

	PropType(String defaultValue){
		this.defaultValue = defaultValue;
	}

	/** The value used while nothing is stored; may be null. */
	public String getDefault(){
		return defaultValue;
	}
}
