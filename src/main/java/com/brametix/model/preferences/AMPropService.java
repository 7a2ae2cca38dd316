package com.brametix.model.preferences;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.type.DisplayInfoType;
import com.brametix.model.type.ImageViewType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.MovieGroupingType;
import com.brametix.model.type.PlayerType;

/**
 * The user preferences: one properties file in the data folder (system property
 * {@code brametix.home}, default {@code ~/.brametix}), keyed by {@link PropType} names.
 * setProp changes the values in memory only; save (or a setPropAndSave / typed setter) writes the file,
 * and values still unsaved when the program ends are written then.
 * Values not stored yet answer the default of their PropType.
 */
public class AMPropService {

	static final String FILE_NAME = "preferences.properties";

	private static final Logger LOG = LoggerFactory.getLogger(AMPropService.class);
	private static AMPropService instance;

	private final File file;
	private final Properties props = new Properties();
	/** Values changed since the last save. */
	private boolean dirty;

	private AMPropService(File file) {
		this.file = file;
		if(file.isFile()) {
			try(Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				props.load(in);
			} catch (IOException | IllegalArgumentException e) {
				LOG.warn("Cannot read preferences {}, using defaults", file, e);
			}
		}
		// Values changed with setProp alone are written when the program ends.
		Runtime.getRuntime().addShutdownHook(new Thread(this::saveIfChanged, "preferences-save"));
	}

	/** The one instance; the data folder is read from the system property when it is created. */
	public static synchronized AMPropService getInstance() {
		if(instance == null) {
			instance = new AMPropService(new File(AppDirDescriptor.getInstance().getHomeDirPath(), FILE_NAME));
		}
		return instance;
	}


	/** Writes all values to the preferences file. */
	public synchronized void save() {
		File dir = file.getParentFile();
		try {
			if(dir != null) Files.createDirectories(dir.toPath());
			try(Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				props.store(out, "User preferences");
			}
			dirty = false;
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot write preferences " + file, e);
		}
	}

	private synchronized void saveIfChanged() {
		if(!dirty) return;
		try {
			save();
		} catch (UncheckedIOException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------- plain values

	/** The stored text, else the default, else "". */
	public String getString(PropType type) {
		String value = get(type.name(), type.getDefault());
		return value == null ? "" : value;
	}

	public boolean getBoolean(PropType type) {
		return Boolean.parseBoolean(getString(type).trim());
	}

	/** The stored number, else the default, else -1. */
	public int getInt(PropType type) {
		return (int)getLong(type);
	}

	/** The stored number, else the default, else -1. */
	public long getLong(PropType type) {
		return toLong(getString(type), toLong(type.getDefault(), -1));
	}

	public void setProp(PropType type, String value) {
		put(type.name(), value);
	}

	public void setProp(PropType type, boolean value) {
		put(type.name(), String.valueOf(value));
	}

	public void setProp(PropType type, int value) {
		put(type.name(), String.valueOf(value));
	}

	public void setProp(PropType type, long value) {
		put(type.name(), String.valueOf(value));
	}

	public void setPropAndSave(PropType type, String value) {
		setProp(type, value);
		save();
	}

	public void setPropAndSave(PropType type, boolean value) {
		setProp(type, value);
		save();
	}

	public void setPropAndSave(PropType type, int value) {
		setProp(type, value);
		save();
	}

	public void setPropAndSave(PropType type, long value) {
		setProp(type, value);
		save();
	}

	/** Stores "WxH" under the key and saves. */
	public void setImageSize(PropType type, int width, int height) {
		setPropAndSave(type, width + "x" + height);
	}

	// ---------------------------------------------------------------- current state of the window

	/** The media type the window shows now (Movie until one is chosen). */
	public MediaType getMediaType() {
		return toEnum(MediaType.class, PropType.Media_Type);
	}

	public MediaDisplayType getMediaDisplayType() {
		return toEnum(MediaDisplayType.class, PropType.Media_Display_Type);
	}

	public ImageViewType getImageViewType() {
		return toEnum(ImageViewType.class, PropType.ImageView_Type);
	}

	public PlayerType getPlayerType() {
		return toEnum(PlayerType.class, PropType.Player_Type);
	}

	public boolean isDarkTheme() {
		return getBoolean(PropType.Dark_Theme);
	}

	public boolean isAutoTranslate() {
		return getBoolean(PropType.Auto_Translate);
	}

	public void setAutoTranslate(boolean auto) {
		setPropAndSave(PropType.Auto_Translate, auto);
	}

	public boolean isTimelineAutoCreate() {
		return getBoolean(PropType.Timeline_Auto_Create);
	}

	public void setTimelineAutoCreate(boolean auto) {
		setPropAndSave(PropType.Timeline_Auto_Create, auto);
	}

	/** Which extra details the gallery items show. */
	public DisplayInfoType getDisplayInfoType() {
		return new DisplayInfoType(getBoolean(PropType.Show_CDNO), getBoolean(PropType.Show_MyRate),
				getBoolean(PropType.Show_NetRate), getBoolean(PropType.Show_ScreenSize));
	}

	// ---------------------------------------------------------------- sizes

	/** Gallery item size of the media type: index 0 width, index 1 height. */
	public int[] getThumbSize(MediaType mediaType) {
		return toSize(get(key(PropType.Thumb_Size, mediaType), null), PropType.Thumb_Size.getDefault());
	}

	/** Stores a "WxH" gallery item size for the media type and saves. */
	public void setThumbSize(MediaType mediaType, String size) {
		put(key(PropType.Thumb_Size, mediaType), size);
		save();
	}

	/** Actor image size: index 0 width, index 1 height. */
	public int[] getActorSize() {
		return toSize(getString(PropType.Actor_Size), PropType.Actor_Size.getDefault());
	}

	/** Image-compare thumbnail size: index 0 width, index 1 height. */
	public int[] getCompareThumbSize() {
		return toSize(getString(PropType.Compare_Thumb_Size), PropType.Compare_Thumb_Size.getDefault());
	}

	// ---------------------------------------------------------------- grouping

	public MovieGroupingType getGroupingType(MediaType mediaType) {
		return toEnum(MovieGroupingType.class, get(key(PropType.Grouping_Type, mediaType), null),
				PropType.Grouping_Type.getDefault());
	}

	public void setGroupingType(MediaType mediaType, MovieGroupingType groupingType) {
		put(key(PropType.Grouping_Type, mediaType), groupingType == null ? null : groupingType.name());
		save();
	}

	/** Whether split parts are merged: TV uses Grouping_TV, every other media type Grouping_Movie. */
	public boolean isGroupingMedia(MediaType mediaType) {
		return getBoolean(mediaType == MediaType.TV ? PropType.Grouping_TV : PropType.Grouping_Movie);
	}

	// ---------------------------------------------------------------- sound

	public boolean isMainViewMute() {
		return getBoolean(PropType.MainView_Mute);
	}

	public int getMainViewVolume() {
		return getInt(PropType.MainView_Volume);
	}

	public void setMainViewMuteAndVolume(boolean mute, int volume) {
		setProp(PropType.MainView_Mute, mute);
		setPropAndSave(PropType.MainView_Volume, volume);
	}

	public boolean isPreviewMute() {
		return getBoolean(PropType.Preview_Mute);
	}

	public int getPreviewVolume() {
		return getInt(PropType.Preview_Volume);
	}

	public void setPreviewMuteAndVolume(boolean mute, int volume) {
		setProp(PropType.Preview_Mute, mute);
		setPropAndSave(PropType.Preview_Volume, volume);
	}

	// ---------------------------------------------------------------- helpers

	private String get(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	/** A null value removes the key, so the default applies again. */
	private synchronized void put(String key, String value) {
		if(value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, value);
		}
		dirty = true;
	}

	/** Key of a value kept per media type, e.g. "Thumb_Size.Movie". */
	private static String key(PropType type, MediaType mediaType) {
		return mediaType == null ? type.name() : type.name() + "." + mediaType.name();
	}

	private static long toLong(String value, long fallback) {
		if(value == null) return fallback;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Parses "WxH"; a value that does not parse gives the fallback's size. */
	private static int[] toSize(String value, String fallback) {
		int[] size = parseSize(value);
		if(size == null) size = parseSize(fallback);
		return size == null ? new int[] {100, 100} : size;
	}

	private static int[] parseSize(String value) {
		if(value == null) return null;
		String[] parts = value.trim().split("[xX]");
		if(parts.length != 2) return null;
		try {
			return new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private <E extends Enum<E>> E toEnum(Class<E> enumType, PropType type) {
		return toEnum(enumType, get(type.name(), null), type.getDefault());
	}

	/** The constant named by the value, else by the fallback, else the first constant. */
	private static <E extends Enum<E>> E toEnum(Class<E> enumType, String value, String fallback) {
		for(String name : new String[] {value, fallback}) {
			if(name == null) continue;
			try {
				return Enum.valueOf(enumType, name.trim());
			} catch (IllegalArgumentException e) {
				// not a constant name: try the next one
			}
		}
		return enumType.getEnumConstants()[0];
	}
}
