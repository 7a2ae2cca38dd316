package com.brametix.web.util;

import com.brametix.entity.IMovieEntity;
import com.brametix.entity.MovieFileEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the program hands to its local web pages: the file list of the live view and the cover
 * slide, the title list of the slide and the sync page, an image picked for the actor page and
 * keyed values (e.g. ImageEntity) a page refers to by name. One instance, shared by the parts
 * and the local web server's threads.
 * <p>
 * Besides that, {@link #keep(Object)} stores a value under a number that goes into a page's
 * URL (the entity of the timeline or table page, the list a page was opened with). Those
 * numbered values survive {@link #clear()}, because a page may still be loading them when
 * another part clears the shared lists; only the last {@value #KEEP_MAX} are held.
 */
public class ParamContext {

	private static final int KEEP_MAX = 32;

	private static final ParamContext instance = new ParamContext();

	private List<MovieFileEntity> movieFileList = new ArrayList<>();
	private List<IMovieEntity> movieList = new ArrayList<>();
	private byte[] imageData;
	private final Map<String, Object> params = new HashMap<>();

	private long lastKeepId;
	private final Map<Long, Object> kept = new LinkedHashMap<Long, Object>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
			return size() > KEEP_MAX;
		}
	};

	private ParamContext() {
	}

	public static ParamContext getInstance() {
		return instance;
	}

	/** Drops the lists, the picked image and the keyed values (not the numbered ones). */
	public synchronized void clear() {
		movieFileList = new ArrayList<>();
		movieList = new ArrayList<>();
		imageData = null;
		params.clear();
	}

	public synchronized void setMovieFileList(List<MovieFileEntity> list) {
		movieFileList = list == null ? new ArrayList<>() : new ArrayList<>(list);
	}

	/** A copy of the current file list, never null. */
	public synchronized List<MovieFileEntity> getMovieFileList() {
		return new ArrayList<>(movieFileList);
	}

	public synchronized void setMovieList(List<? extends IMovieEntity> list) {
		movieList = list == null ? new ArrayList<>() : new ArrayList<IMovieEntity>(list);
	}

	/** A copy of the current title list, never null. */
	public synchronized List<IMovieEntity> getMovieList() {
		return new ArrayList<>(movieList);
	}

	/** Image bytes the user picked for the actor image page; null when none. */
	public synchronized void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public synchronized byte[] getImageData() {
		return imageData;
	}

	public synchronized void setParam(String key, Object value) {
		params.put(key, value);
	}

	/** The value stored under key, null when there is none. */
	public synchronized Object getParam(String key) {
		return params.get(key);
	}

	/** Stores value under a new number and gives that number (1, 2, 3, ...). */
	public synchronized long keep(Object value) {
		long id = ++lastKeepId;
		kept.put(id, value);
		return id;
	}

	/** The value stored by keep(); null when unknown or already dropped. */
	public synchronized Object getKept(long id) {
		return kept.get(id);
	}

	/** A numbered file or title list as a list of the given type (other elements are left out). */
	public <T> List<T> getKeptList(long id, Class<T> type) {
		Object value = getKept(id);
		if(!(value instanceof List)) {
			return Collections.emptyList();
		}
		List<T> list = new ArrayList<>();
		for(Object o : (List<?>) value) {
			if(type.isInstance(o)) {
				list.add(type.cast(o));
			}
		}
		return list;
	}
}
