package com.brametix.core.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.EntEntity;
import com.brametix.model.type.MediaType;

/**
 * Cache of the actor tags of one media type: every tag used by an actor of that type, sorted.
 * The list handed out is the cache itself, so a viewer showing it sees tags added or removed here
 * after a refresh.
 */
public class CacheService {

	private static final CacheService INSTANCE = new CacheService();

	private final List<String> actorTagList = new ArrayList<>();
	/** Media type name the tags were read for; null before the first read. */
	private String tagMediaType;

	private CacheService() {
	}

	public static CacheService getInstance() {
		return INSTANCE;
	}

	/**
	 * The tags of the media type (a MediaType name). They are read from the actors of that type when
	 * reload is true, on the first call, or when another type was read last.
	 */
	public synchronized List<String> getActorTagList(String mediaType, boolean reload) {
		if(reload || tagMediaType == null || !tagMediaType.equals(mediaType)) {
			loadActorTags(mediaType);
		}
		return actorTagList;
	}

	/** The cached tags (of the media type read last). */
	public synchronized List<String> getActorTagList() {
		return actorTagList;
	}

	/** Adds a tag to the cache, keeping it sorted; a tag already there or an empty one is ignored. */
	public synchronized void addActorTag(String tag) {
		if(tag == null || tag.trim().isEmpty() || actorTagList.contains(tag)) {
			return;
		}
		actorTagList.add(tag);
		Collections.sort(actorTagList);
	}

	public synchronized void removeActorTag(String tag) {
		actorTagList.remove(tag);
	}

	private void loadActorTags(String mediaType) {
		TreeSet<String> tags = new TreeSet<>();
		MediaType type = toMediaType(mediaType);
		if(type != null) {
			List<EntEntity> actors = AMDB.getActorDB().getActorList(type, IDBConnection.DBType.AMDB);
			if(actors != null) {
				for(EntEntity actor : actors) {
					tags.addAll(actor.getTagList());
				}
			}
		}
		actorTagList.clear();
		actorTagList.addAll(tags);
		tagMediaType = mediaType;
	}

	private static MediaType toMediaType(String name) {
		if(name == null) {
			return null;
		}
		try {
			return MediaType.valueOf(name.trim());
		} catch(IllegalArgumentException e) {
			return null;
		}
	}
}
