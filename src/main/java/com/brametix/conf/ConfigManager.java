package com.brametix.conf;

import java.io.UncheckedIOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.graphics.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.sort.type.ActorSortType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;

/**
 * Typed view of the settings, as objects with public fields ({@link #appConfig()}, {@link #videoConfig()}).
 * The values live in the preferences file of {@link AMPropService} (data folder), under the same keys that
 * AMPropService's callers use, so both views always agree.
 * <p>
 * Callers assign the fields directly. Each call of {@link #instance()} first stores the fields changed
 * since the last call, then reads all fields again; {@link #save()} and the end of the program store them too.
 */
public class ConfigManager {

	private static final Logger LOG = LoggerFactory.getLogger(ConfigManager.class);
	private static ConfigManager instance;

	/** Settings of the main window. */
	public static class AppConfig {
		/** How the media list is shown (gallery, table, ...). */
		public MediaDisplayType mediaDisplayType;
		/** Translate titles and descriptions when they are shown. */
		public boolean useAutoTranslate;
		/** The tab the cover-change part opens with: "Local" or "Web". */
		public String linkCoverChangeType;
	}

	/** Settings of the video library views. */
	public static class VideoConfig {
		/** Language in which category names are shown. */
		public LanguageType categoryLang;
		/** Language in which actor names are shown. */
		public LanguageType entNameLang;
		/** Actor image size (x width, y height). */
		public Point actorImageSize;
		/** Actor sort of the general actor tabs. */
		public ActorSortType actorSortType;
		/** Actor sort of the favourite-actor tab. */
		public ActorSortType favActorSortType;
		/** Actor sort of the tag tab; null when none is stored. */
		public ActorSortType tagActorSortType;
	}

	private final AMPropService prefs;
	private final AppConfig app = new AppConfig();
	private final VideoConfig video = new VideoConfig();
	/** Text of each field as last read, to find the fields callers changed. */
	private final Map<PropType, String> lastRead = new EnumMap<>(PropType.class);

	private ConfigManager(AMPropService prefs) {
		this.prefs = prefs;
		read();
		Runtime.getRuntime().addShutdownHook(new Thread(this::saveQuietly, "config-save"));
	}

	/** The one instance, with the fields brought up to date. */
	public static synchronized ConfigManager instance() {
		if(instance == null) {
			instance = new ConfigManager(AMPropService.getInstance());
		} else {
			instance.storeChanges();
			instance.read();
		}
		return instance;
	}

	public AppConfig appConfig() {
		return app;
	}

	public VideoConfig videoConfig() {
		return video;
	}

	/** The media type the window shows now. */
	public MediaType getMediaType() {
		return prefs.getMediaType();
	}

	/** Stores the changed fields and writes the preferences file. */
	public void save() {
		synchronized (ConfigManager.class) {
			storeChanges();
		}
		prefs.save();
	}

	private void saveQuietly() {
		boolean changed;
		synchronized (ConfigManager.class) {
			changed = storeChanges();
		}
		if(!changed) return;
		try {
			prefs.save();
		} catch (UncheckedIOException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	/** Reads every field from the preferences. */
	private void read() {
		app.mediaDisplayType = prefs.getMediaDisplayType();
		app.useAutoTranslate = prefs.isAutoTranslate();
		app.linkCoverChangeType = prefs.getString(PropType.Link_Cover_Change_Type);
		video.categoryLang = toLanguage(prefs.getString(PropType.Lang_Category));
		video.entNameLang = toLanguage(prefs.getString(PropType.Lang_EntName));
		int[] size = prefs.getActorSize();
		video.actorImageSize = new Point(size[0], size[1]);
		video.actorSortType = toSortType(prefs.getString(PropType.OtherActorSortType));
		video.favActorSortType = toSortType(prefs.getString(PropType.FavActorSortType));
		video.tagActorSortType = toSortType(prefs.getString(PropType.TagActorSortType));
		for(Map.Entry<PropType, String> e : texts().entrySet()) {
			lastRead.put(e.getKey(), e.getValue());
		}
	}

	/** Puts the fields changed since the last read into the preferences; true if there were any. */
	private boolean storeChanges() {
		boolean changed = false;
		for(Map.Entry<PropType, String> e : texts().entrySet()) {
			if(!Objects.equals(e.getValue(), lastRead.get(e.getKey()))) {
				prefs.setProp(e.getKey(), e.getValue());
				lastRead.put(e.getKey(), e.getValue());
				changed = true;
			}
		}
		return changed;
	}

	/** The stored text of each field. */
	private Map<PropType, String> texts() {
		Map<PropType, String> map = new EnumMap<>(PropType.class);
		map.put(PropType.Media_Display_Type, app.mediaDisplayType == null ? null : app.mediaDisplayType.name());
		map.put(PropType.Auto_Translate, String.valueOf(app.useAutoTranslate));
		map.put(PropType.Link_Cover_Change_Type, app.linkCoverChangeType);
		map.put(PropType.Lang_Category, video.categoryLang == null ? null : String.valueOf(video.categoryLang.getCode()));
		map.put(PropType.Lang_EntName, video.entNameLang == null ? null : String.valueOf(video.entNameLang.getCode()));
		map.put(PropType.Actor_Size, video.actorImageSize == null ? null : video.actorImageSize.x + "x" + video.actorImageSize.y);
		map.put(PropType.OtherActorSortType, video.actorSortType == null ? null : video.actorSortType.name());
		map.put(PropType.FavActorSortType, video.favActorSortType == null ? null : video.favActorSortType.name());
		map.put(PropType.TagActorSortType, video.tagActorSortType == null ? null : video.tagActorSortType.name());
		return map;
	}

	/** The language whose code (or name) is the text; an unknown text gives a language other than Korean. */
	private static LanguageType toLanguage(String code) {
		String text = code.trim();
		for(LanguageType type : LanguageType.values()) {
			if(text.equalsIgnoreCase(String.valueOf(type.getCode())) || text.equalsIgnoreCase(type.name())) {
				return type;
			}
		}
		if(LanguageType.isKorean(text)) {
			return LanguageType.Korean;
		}
		for(LanguageType type : LanguageType.values()) {
			if(type != LanguageType.Korean) return type;
		}
		return LanguageType.Korean;
	}

	private static ActorSortType toSortType(String name) {
		if(name.isBlank()) return null;
		try {
			return ActorSortType.valueOf(name.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
