/*
 * Holds shared translated texts as public static String fields that Eclipse NLS fills from a
 * properties bundle the first time the class is loaded; callers read the fields directly, such as
 * AMMessages.Cancel, and the class is never instantiated.
 */
package com.brametix.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Texts shared by the program's screens, jobs and dialogs.
 * Eclipse NLS binds each field to the key of the same name in com.brametix.nls.messages.properties.
 */
public class AMMessages extends NLS {

	/**
	 * Used as a resource base name, so the default properties file and any locale variants must
	 * sit in the com.brametix.nls package on the class path.
	 */
	private static final String BUNDLE_NAME = "com.brametix.nls.messages"; //$NON-NLS-1$

	/**
	 * Each field is filled from the bundle key with exactly its name, case included; renaming a
	 * field without its key leaves that text showing a missing-message notice instead of the
	 * translation.
	 */
	public static String Actor_info;
	public static String Added_actor;
	public static String Age;
	public static String Basic_info;
	public static String Birthday;
	public static String Breast;
	public static String Can_not_extract_partno;
	public static String Cancel;
	public static String Category;
	public static String Country;
	public static String Create_movie_preview;
	public static String Create_thumbnail;
	public static String Do_you_move_to_folder;
	public static String Duplicate_file;
	public static String Duplicate_file_check;
	public static String Duplicate_part_no;
	public static String Duplicate_part_no_check;
	public static String Extract_duplicate_file;
	public static String Extracting_work_file;
	public static String Failed_thumbnail;
	public static String Fav_regist;
	public static String Fav_remove;
	public static String Height;
	public static String Media_info;
	public static String Media_info_sync;
	public static String Move;
	public static String Move_to_actor_category;
	public static String Move_to_actor_folder;
	public static String Move_to_actor_studio;
	public static String Myrate;
	public static String No_duplicate_file;
	public static String None;
	public static String Only_files_target_moved;
	public static String Please_select_item;
	public static String Require_license;
	public static String Search;
	public static String Select;
	public static String Select_actor_to_change_image;
	public static String Sort;
	public static String Thumbnail;
	public static String Unknown;
	public static String Update_actor_info;
	public static String Updated_actor;
	public static String Video_preview;

	static {
		// Runs once when the class loads, so every field is already set before any caller reads
		// it.
		NLS.initializeMessages(BUNDLE_NAME, AMMessages.class);
	}

	private AMMessages() {
	}
}
