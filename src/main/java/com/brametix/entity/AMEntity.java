package com.brametix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Common base of everything the parts select, show and pass on (actors, categories, studios,
 * files, folders, timelines, ...). Every entity can name itself for part labels and carries the id
 * of the part that sent it.
 */
public abstract class AMEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Id of the part that sent this entity on; a UI hint only, never stored. */
	private transient String eventPartId;

	/** Text for part labels, gallery captions and report file names. */
	public abstract String getDisplayName();

	public String getEventPartId() {
		return eventPartId;
	}

	public void setEventPartId(String eventPartId) {
		this.eventPartId = eventPartId;
	}

	static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	static String nvl(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Reads a stored name list. Lists are written as JSON arrays ("[\"A\",\"B\"]"); the catalogue
	 * and pasted table cells use "~A~B~", older rows plain "A,B". Empty names are dropped.
	 */
	static List<String> toList(String value) {
		List<String> list = new ArrayList<>();
		if(isEmpty(value)) {
			return list;
		}
		String text = value.trim();
		String[] parts = null;
		if(text.startsWith("[")) {
			try {
				parts = new Gson().fromJson(text, String[].class);
			} catch(JsonParseException e) {
				text = text.replaceAll("^\\[|\\]$", "");
			}
		}
		if(parts == null) {
			parts = text.indexOf('~') != -1 ? text.split("~") : text.split(",");
		}
		for(String part : parts) {
			if(part != null && !part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}

	/** Writes a name list the way it is stored: a JSON array, "[]" when empty. */
	static String toJson(List<String> list) {
		return new Gson().toJson(list == null ? new ArrayList<String>() : list);
	}

	/** Shows a name list as "~A~B~" (the table and grouping format); "" when empty. */
	static String toTildeText(List<String> list) {
		if(list == null || list.isEmpty()) {
			return "";
		}
		return "~" + String.join("~", list) + "~";
	}

	/** Last segment of a path with either separator, e.g. "/a/b/c.mp4" gives "c.mp4". */
	static String lastSegment(String path) {
		if(path == null) {
			return "";
		}
		String p = path;
		while(p.length() > 1 && (p.endsWith("/") || p.endsWith("\\"))) {
			p = p.substring(0, p.length() - 1);
		}
		int idx = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
		return idx == -1 ? p : p.substring(idx + 1);
	}
}
