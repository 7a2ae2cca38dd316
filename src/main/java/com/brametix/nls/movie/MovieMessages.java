/*
 * Holds the movie library's translated texts as public static String fields, filled by Eclipse NLS
 * from a bundle of its own the first time the class is loaded; it is used like a constants class
 * and never instantiated.
 */
package com.brametix.nls.movie;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the movie library screens and handlers.
 * Eclipse NLS binds each field to the key of the same name in com.brametix.nls.movie.messages.properties.
 */
public class MovieMessages extends NLS {

	/**
	 * Resolved as a resource base name, so the default properties file and any locale variants
	 * must sit in the com.brametix.nls.movie package on the class path.
	 */
	private static final String BUNDLE_NAME = "com.brametix.nls.movie.messages"; //$NON-NLS-1$

	/**
	 * Field names must match the bundle keys character for character, case included, because NLS
	 * pairs them by field name through reflection; renaming only one side makes that text show a
	 * missing-message notice.
	 */
	public static String Actor;
	public static String Actors_already_registered;
	public static String All_view_media;
	public static String Already_auto_sync;
	public static String App_duplicate_running;
	public static String Basic_info;
	public static String Can_multi_change_if_same_info;
	/**
	 * Some names, such as Cancel, Basic_info and Category, also exist in AMMessages; the two
	 * classes read separate bundles, so the same name can carry different texts.
	 */
	public static String Cancel;
	public static String Category;
	public static String Check_only_cant_sync;
	public static String Choice_thumb_method;
	public static String Codec;
	public static String Completed;
	public static String Country;
	public static String Cover_slide;
	public static String Current_media_adult;
	public static String Current_media_movie;
	public static String Current_media_tv;
	public static String Desc;
	public static String Director;
	public static String Divide;
	public static String Do_you_create_movie_preview;
	public static String Do_you_regist_fav_actor;
	public static String Do_you_save;
	public static String Do_you_sync_media_info;
	public static String Do_you_update_all_actor;
	public static String Do_you_update_all_actor_desc;
	public static String Edit;
	public static String Exists_force_sync;
	public static String Face_apply;
	public static String Face_apply_description;
	public static String Female_face_apply;
	public static String Female_face_apply_description;
	public static String File_info;
	public static String File_name;
	public static String File_rename_error;
	public static String Grouping;
	public static String Gubun;
	public static String Incomplete_status;
	public static String Keep_value;
	public static String Label;
	public static String Link;
	public static String Media_group;
	public static String Media_info;
	public static String Media_info_reset;
	public static String Merge;
	public static String Minute;
	public static String My_rate;
	public static String No_folder_selected;
	public static String Not_change_if_keep_value;
	public static String Operation_completed;
	public static String Part_no;
	public static String Random_apply;
	public static String Random_apply_description;
	public static String Regist_fav_actor;
	public static String Released_date;
	public static String Released_year;
	public static String Save;
	public static String Saved;
	public static String Saving;
	public static String Search;
	public static String Search_each_field;
	public static String Segmented_Video;
	public static String Select_media;
	public static String Size;
	public static String Sort;
	public static String Starring;
	public static String Studio;
	public static String Sync;
	public static String Sync_force;
	public static String Sync_manaual_adult;
	public static String Sync_manual_movie;
	public static String Sync_manual_tv;
	public static String Title;
	public static String Title_desc;
	public static String Total_search;
	public static String Total_search_not_input;
	public static String Updating_actor_workcount;
	public static String Video_length;

	static {
		// Fills all fields at class-load time, so the first access to any text loads the whole
		// bundle.
		NLS.initializeMessages(BUNDLE_NAME, MovieMessages.class);
	}

	/**
	 * The private constructor keeps the class a holder of static fields only.
	 */
	private MovieMessages() {
	}
}
