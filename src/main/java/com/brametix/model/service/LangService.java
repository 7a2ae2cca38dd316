package com.brametix.model.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.CategoryEntity;
import com.brametix.model.type.MediaType;

/**
 * Korean names of categories and tags, as the category table of the AMDB database holds them.
 * Read once on first use; {@link #reload()} reads them again after the table was edited.
 */
public class LangService {

	/** The media types whose categories are managed (the category table part offers these). */
	private static final MediaType[] CATEGORY_MEDIA = {MediaType.Movie, MediaType.TV, MediaType.Adult, MediaType.Music};

	private static LangService instance;

	/** Category or tag name → Korean name; null until first read. */
	private Map<String, String> korNames;

	private LangService() {
	}

	public static synchronized LangService getInstance() {
		if(instance == null) {
			instance = new LangService();
		}
		return instance;
	}

	/** The Korean name of the category or tag; the name itself when none is stored. */
	public synchronized String getCategoryKorName(String category) {
		if(category == null) return null;
		if(korNames == null) {
			korNames = read();
		}
		String kor = korNames.get(category);
		return kor == null ? category : kor;
	}

	/** Reads the names again from the database. */
	public synchronized void reload() {
		korNames = read();
	}

	private static Map<String, String> read() {
		Map<String, String> map = new HashMap<>();
		for(MediaType mediaType : CATEGORY_MEDIA) {
			// false: categories, true: the user's own tags
			for(boolean myTag : new boolean[] {false, true}) {
				List<CategoryEntity> list = AMDB.getCategoryDB().getCategoryList(mediaType, myTag, IDBConnection.DBType.AMDB);
				if(list == null) continue;
				for(CategoryEntity entity : list) {
					String name = entity.getCategoryName();
					String kor = entity.getCategoryNameKor();
					if(name != null && kor != null && !kor.isBlank()) {
						map.putIfAbsent(name, kor);
					}
				}
			}
		}
		return map;
	}
}
