/*
 * Small working replacement for the actor profile cache filled from an actor database site:
 * only the members this program calls. load() reads the actor profiles of the made-up catalogue
 * of StandInCatalogue (kind ACTOR); getActor finds one by name or, on request, by any of its
 * other names (Korean, Japanese, aliases) and gives it under its main name.
 */
package com.brametix.ws.helper;

import com.brametix.entity.ActorEntity;
import com.brametix.ws.StandInCatalogue;
import com.brametix.ws.StandInCatalogue.Row;

import java.util.HashMap;
import java.util.Map;

public class ActorCacheService {

	private static final ActorCacheService instance = new ActorCacheService();

	/** Main name by normalised main name. */
	private Map<String, String> byName;
	/** Main name by normalised other name. */
	private Map<String, String> byOtherName;

	private ActorCacheService() {
	}

	public static ActorCacheService getInstance() {
		return instance;
	}

	public synchronized void load() {
		byName = new HashMap<>();
		byOtherName = new HashMap<>();
		for(Row r : StandInCatalogue.rows("ACTOR")) {
			String name = r.get("name");
			byName.put(StandInCatalogue.norm(name), name);
			for(String other : r.list("aliases")) {
				byOtherName.putIfAbsent(StandInCatalogue.norm(other), name);
			}
			for(String col : new String[] { "nameKor", "nameJap" }) {
				if(!r.get(col).isEmpty()) byOtherName.putIfAbsent(StandInCatalogue.norm(r.get(col)), name);
			}
		}
	}

	public synchronized void unLoad() {
		byName = null;
		byOtherName = null;
	}

	/**
	 * The cached profile of the actor (loading the cache when needed); with byOtherName a
	 * Korean or Japanese name or an alias finds it too, and the profile then has the main name.
	 * Null when unknown.
	 */
	public synchronized ActorEntity getActor(String entName, boolean byOtherNames) {
		if(entName == null || entName.trim().isEmpty()) return null;
		if(byName == null) load();
		String key = StandInCatalogue.norm(entName);
		String name = byName.get(key);
		if(name == null && byOtherNames) {
			name = byOtherName.get(key);
		}
		return name == null ? null : StandInCatalogue.toActor(name);
	}
}
