package com.brametix.core.service;

import java.util.List;
import java.util.Set;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

import com.brametix.entity.AMEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaDisplayType;

/**
 * Naming rules and marks of the parts.
 * <ul>
 * <li>Part ids are descriptor ids, optionally followed by ":" and a secondary name for a second
 * instance of the same descriptor, e.g. "com.brametix.movie.partdescriptor.moviefile.Gallery:info".</li>
 * <li>The file list and the catalogue list each come in one part per display type (a "display family"):
 * "...moviefile.Gallery/Table/Live/Timeline" and "...moviedb.Gallery/Table" (the catalogue has no Live
 * or Timeline view and shows its gallery then).</li>
 * <li>A fixed part keeps the entity it was given directly and takes no selections; a support sub part
 * serves another part (the files of the category chosen in the category table) and is left alone by
 * display switches and general routing; what either posts again on a display switch is theirs alone
 * ({@link #markKeptEntity}).</li>
 * </ul>
 */
public class PartsHelper {

	public static final String PART_PREFIX = "com.brametix.movie.partdescriptor.";
	/** Display family of the user's files. */
	public static final String FILE_FAMILY = PART_PREFIX + "moviefile.";
	/** Display family of the catalogue titles. */
	public static final String DB_FAMILY = PART_PREFIX + "moviedb.";
	/** Tag of a fixed part. */
	public static final String TAG_FIXED = "com.brametix.tag.fixedPart";
	/** Tag of a support sub part. */
	public static final String TAG_SUB_PART = "com.brametix.tag.supportSubPart";
	/** Prefix of the event part id of an entity a fixed or support sub part posts again. */
	private static final String KEPT_SENDER = "keptPart:";

	/**
	 * Parts that list the files or titles of a chosen container (folder, actor, category, studio,
	 * search, ...). They take container selections only; a chosen item (a file, title, timeline or
	 * similar-image hit) is for the detail parts.
	 */
	private static final Set<String> LIST_VIEW_IDS = Set.of(
			FILE_FAMILY + "Gallery",
			FILE_FAMILY + "Table",
			FILE_FAMILY + "Live",
			FILE_FAMILY + "Timeline",
			DB_FAMILY + "Gallery",
			DB_FAMILY + "Table",
			DB_FAMILY + "WebTable",
			PART_PREFIX + "SimpleFileListPart",
			PART_PREFIX + "FileVideoInfoPart");

	private PartsHelper() {
	}

	/**
	 * The id of the part of the same display family that shows the current display type (the
	 * MediaDisplayType kept by AMPropService). "...moviefile.Gallery" gives "...moviefile.Table" while
	 * the table display is chosen; the catalogue family has no Live or Timeline part and keeps its
	 * gallery for them. An id outside both families comes back unchanged.
	 */
	public static String convertDisplayPartId(String partId) {
		return displayPartId(partId, AMPropService.getInstance().getMediaDisplayType());
	}

	/** The id of the part of partId's display family for the given display type (secondary name kept). */
	public static String displayPartId(String partId, MediaDisplayType displayType) {
		String base = baseId(partId);
		String family = getFamily(base);
		if(family == null || displayType == null) {
			return partId;
		}
		String view = displayType.name();
		if(DB_FAMILY.equals(family) && (displayType == MediaDisplayType.Live || displayType == MediaDisplayType.Timeline)) {
			view = MediaDisplayType.Gallery.name();
		}
		String secondary = getSecondary(partId);
		return family + view + (secondary == null ? "" : ":" + secondary);
	}

	/** The display family ("...moviefile." or "...moviedb.") of a part id, or null. */
	public static String getFamily(String partId) {
		if(partId == null) {
			return null;
		}
		String base = baseId(partId);
		if(base.startsWith(FILE_FAMILY) && !base.equals(FILE_FAMILY)) {
			return FILE_FAMILY;
		}
		if(base.startsWith(DB_FAMILY) && !base.equals(DB_FAMILY)) {
			return DB_FAMILY;
		}
		return null;
	}

	/** The descriptor id of a part id: the id without its ":secondary" name. */
	public static String baseId(String partId) {
		if(partId == null) {
			return null;
		}
		int idx = partId.indexOf(':');
		return idx == -1 ? partId : partId.substring(0, idx);
	}

	/** The secondary name of a part id ("info" for "...Gallery:info"), or null. */
	public static String getSecondary(String partId) {
		if(partId == null) {
			return null;
		}
		int idx = partId.indexOf(':');
		return idx == -1 || idx == partId.length() - 1 ? null : partId.substring(idx + 1);
	}

	/** Marks the part as fixed: it keeps what it was given and takes no selections. */
	public static void setFixedPart(MPart part) {
		addTag(part, TAG_FIXED);
	}

	/** Takes the fixed mark away again. */
	public static void releaseFixedPart(MPart part) {
		if(part != null) {
			part.getTags().remove(TAG_FIXED);
		}
	}

	/** True for a part marked fixed; false for null or other objects. */
	public static boolean isFixedPart(Object part) {
		return part instanceof MPart && ((MPart) part).getTags().contains(TAG_FIXED);
	}

	/** Marks the part as a support sub part of the part that opened it. */
	public static void markSupportSubPart(MPart part) {
		addTag(part, TAG_SUB_PART);
	}

	public static boolean isSupportSubPart(MPart part) {
		return part != null && part.getTags().contains(TAG_SUB_PART);
	}

	/**
	 * Marks an entity that a fixed or support sub part is about to post again (when the display type
	 * changes): it belongs to that part, so the other parts do not take it.
	 */
	public static void markKeptEntity(AMEntity entity, MPart sender) {
		if(entity != null && sender != null) {
			entity.setEventPartId(KEPT_SENDER + sender.getElementId());
		}
	}

	/** True for an entity marked with markKeptEntity. */
	public static boolean isKeptEntity(AMEntity entity) {
		return entity != null && entity.getEventPartId() != null && entity.getEventPartId().startsWith(KEPT_SENDER);
	}

	/** True for a part of the file or catalogue display families. */
	public static boolean isDisplayPart(MPart part) {
		return part != null && getFamily(part.getElementId()) != null;
	}

	/** True for a part that lists the contents of a container (see LIST_VIEW_IDS). */
	public static boolean isListViewPart(MPart part) {
		return part != null && LIST_VIEW_IDS.contains(baseId(part.getElementId()));
	}

	/**
	 * True for an item entity: a file, catalogue title, timeline mark or similar-image hit. Anything
	 * else (folder, actor, category, studio, search, date, ...) is a container whose contents the list
	 * parts show. A list counts by its first element.
	 */
	public static boolean isItemEntity(Object entity) {
		Object obj = entity;
		if(obj instanceof List<?>) {
			List<?> list = (List<?>) obj;
			obj = list.isEmpty() ? null : list.get(0);
		}
		return obj instanceof FileTypeEntity || obj instanceof MovieEntity || obj instanceof TimelineEntity
				|| obj instanceof IndexEntity;
	}

	private static void addTag(MPart part, String tag) {
		if(part != null && !part.getTags().contains(tag)) {
			part.getTags().add(tag);
		}
	}
}
