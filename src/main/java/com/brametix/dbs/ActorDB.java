package com.brametix.dbs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.NameList;
import com.brametix.dbs.impl.Rows;
import com.brametix.dbs.impl.Where;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.model.sort.type.ActorSortType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;
import com.github.pagehelper.PageInfo;

/**
 * Actors (table actor, in AMDB for the library and in MediaDB for the catalogue) and the nation
 * groups of the actor gallery (table nation_group of AMDB). An actor is stored under its id; an
 * actor without an id takes its name as id. Work counts are counted on the library's files. An
 * actor is counted under its nation as stored (an actor without one under the empty nation), the
 * name the actor gallery groups it by.
 */
public class ActorDB {

	static final String TABLE = "actor";
	private static final String SELECT = "SELECT * FROM " + TABLE;
	private static final String UPDATE_COLUMNS = Rows.ACTOR_COLUMNS.substring(Rows.ACTOR_COLUMNS.indexOf(',') + 1);
	/** Tab groups that stand for all nations. */
	private static final Set<String> ALL_GROUPS = Set.of("All", "ALL", "Fav");

	ActorDB() {
	}

	// ------------------------------------------------------------------ reading

	/** Every actor of the database, by name. */
	public List<ActorEntity> getActorAll(DBType dbType) {
		return Jdbc.query(dbType, SELECT + " ORDER BY entName, entId", Rows::actor);
	}

	/** The actor with the name (or, failing that, with the name as id); null if none. */
	public ActorEntity getActorByName(String entName, DBType dbType) {
		if(Rows.isEmpty(entName)) {
			return null;
		}
		return Jdbc.queryOne(dbType, SELECT + " WHERE entName = ? OR entId = ? ORDER BY CASE WHEN entName = ? THEN 0 ELSE 1 END",
				Rows::actor, entName, entName, entName);
	}

	/** The stored actors of the names, by name; names without a row are left out. */
	public Map<String, ActorEntity> getActorInfoList(List<String> entNames, DBType dbType) {
		Map<String, ActorEntity> map = new LinkedHashMap<>();
		if(entNames != null) {
			for(String name : entNames) {
				ActorEntity actor = getActorByName(name, dbType);
				if(actor != null) {
					map.put(name, actor);
				}
			}
		}
		return map;
	}

	/** The actors of the media type, by name, with their work counts. */
	public List<EntEntity> getActorList(MediaType mediaType, DBType dbType) {
		return new ArrayList<>(actorsOfType(mediaType, dbType));
	}

	/**
	 * One page of the actors of the media type in a nation, or, without a nation, in the nations
	 * of a nation group (all nations for the group "All" or none). Sorted by name (the Korean name
	 * when the language is Korean) or by work count, most works first.
	 */
	public PageInfo<ActorEntity> getActorList(MediaType mediaType, String nation, ActorSortType sortType, String nationGroup,
			int pageNo, int pageSize, String entLanguage) {
		List<ActorEntity> list = actorsOfType(mediaType, DBType.AMDB);
		if(!Rows.isEmpty(nation)) {
			list.removeIf(a -> !nation.equals(nationOf(a)));
		} else if(!Rows.isEmpty(nationGroup) && !ALL_GROUPS.contains(nationGroup)) {
			Set<String> nations = new HashSet<>(Jdbc.strings(DBType.AMDB,
					"SELECT nationName FROM nation_group WHERE mediaType = ? AND nationGroup = ?", name(mediaType), nationGroup));
			list.removeIf(a -> !nations.contains(nationOf(a)));
		}
		list.sort(order(sortType, entLanguage));
		return Jdbc.pageOf(list, pageNo, pageSize);
	}

	/** One page of the favourite (rated) actors of the media type. */
	public PageInfo<ActorEntity> getFavActorList(MediaType mediaType, ActorSortType sortType, int pageNo, int pageSize,
			String entLanguage) {
		List<ActorEntity> list = actorsOfType(mediaType, DBType.AMDB);
		list.removeIf(a -> a.getMyRate() <= 0);
		list.sort(order(sortType, entLanguage));
		return Jdbc.pageOf(list, pageNo, pageSize);
	}

	/**
	 * One page of the tagged actors of the media type, one entry per actor and tag (the tag in
	 * tagEach), ordered by tag; only the given tag unless it is empty.
	 */
	public PageInfo<ActorEntity> getActorListByTag(String mediaType, ActorSortType sortType, int pageNo, int pageSize,
			String tag, String entLanguage) {
		Map<String, Integer> counts = MovieFileDB.countNames("entName", mediaType);
		List<ActorEntity> list = new ArrayList<>();
		Jdbc.query(DBType.AMDB, SELECT + " WHERE entType = ? AND tag <> '[]' AND tag <> ''", rs -> {
			for(String each : NameList.parse(rs.getString("tag"))) {
				if(Rows.isEmpty(tag) || tag.equals(each)) {
					ActorEntity actor = Rows.actor(rs);
					actor.setTagEach(each);
					actor.setWorkCnt(counts.getOrDefault(actor.getEntName(), 0));
					list.add(actor);
				}
			}
			return null;
		}, Rows.nvl(mediaType));
		list.sort(Comparator.comparing(ActorEntity::getTagEach).thenComparing(order(sortType, entLanguage)));
		return Jdbc.pageOf(list, pageNo, pageSize);
	}

	/** The actors of a media type with their work counts, by name. */
	static List<ActorEntity> actorsOfType(MediaType mediaType, DBType dbType) {
		List<ActorEntity> list = Jdbc.query(dbType, SELECT + " WHERE entType = ? ORDER BY entName, entId", Rows::actor,
				name(mediaType));
		if(dbType == DBType.AMDB) {
			Map<String, Integer> counts = MovieFileDB.countNames("entName", name(mediaType));
			for(ActorEntity actor : list) {
				actor.setWorkCnt(counts.getOrDefault(actor.getEntName(), 0));
			}
		}
		return list;
	}

	private static Comparator<ActorEntity> order(ActorSortType sortType, String entLanguage) {
		boolean korean = entLanguage != null && LanguageType.isKorean(entLanguage);
		Comparator<ActorEntity> byName = Comparator.comparing(a -> displayName(a, korean), String.CASE_INSENSITIVE_ORDER);
		if(sortType == ActorSortType.EntName) {
			return byName;
		}
		return Comparator.comparing(ActorEntity::getWorkCnt, Comparator.reverseOrder()).thenComparing(byName);
	}

	private static String displayName(ActorEntity actor, boolean korean) {
		if(korean && !Rows.isEmpty(actor.getEntNameKor())) {
			return actor.getEntNameKor();
		}
		return Rows.nvl(actor.getEntName());
	}

	/** The actor's nation as stored, the empty nation when none is set. */
	static String nationOf(EntEntity actor) {
		return Rows.nvl(actor.getEntNation());
	}

	// ------------------------------------------------------------------ writing actors

	/** Stores the actor; an actor already stored under its id is replaced. */
	public void insertActor(ActorEntity actor, DBType dbType) {
		merge(actor, dbType);
	}

	static void merge(ActorEntity actor, DBType dbType) {
		Jdbc.update(dbType, "MERGE INTO " + TABLE + " (" + Rows.ACTOR_COLUMNS + ") KEY (entId) VALUES (" + Rows.marks(Rows.ACTOR_COLUMNS)
				+ ")", Rows.actorValues(actor));
	}

	/** Writes all of the actor's data to the row with its id. */
	public void updateActorById(ActorEntity actor, DBType dbType) {
		update(actor, dbType, "entId", Rows.entId(actor));
	}

	/** Writes the actor's data (all but the id) to the row with its name. */
	public void updateActorByName(ActorEntity actor, DBType dbType) {
		Object[] values = Rows.actorValues(actor);
		Object[] params = new Object[values.length];
		System.arraycopy(values, 1, params, 0, values.length - 1);
		params[values.length - 1] = actor.getEntName();
		Jdbc.update(dbType, "UPDATE " + TABLE + " SET " + Rows.assignments(UPDATE_COLUMNS) + " WHERE entName = ?", params);
	}

	/**
	 * Writes the actor's data to the row with its id and gives the row the new id (newEntId) as id
	 * and name. A row already under the new id takes the data instead, and the old row goes to the
	 * index.
	 */
	public void updateActorAndChangeID(ActorEntity actor, DBType dbType) {
		String oldId = Rows.entId(actor);
		String newId = actor.getNewEntId();
		if(Rows.isEmpty(newId) || newId.equals(oldId)) {
			updateActorById(actor, dbType);
			return;
		}
		Jdbc.inTransaction(dbType, con -> {
			boolean oldExists = exists(con, oldId);
			boolean newExists = exists(con, newId);
			if(oldExists && newExists) {
				removeRow(con, dbType, "entId", oldId);
			} else if(oldExists) {
				Jdbc.update(con, "UPDATE " + TABLE + " SET entId = ? WHERE entId = ?", newId, oldId);
			}
			actor.setEntId(newId);
			actor.setEntName(newId);
			Object[] values = Rows.actorValues(actor);
			Jdbc.update(con, "UPDATE " + TABLE + " SET " + Rows.assignments(Rows.ACTOR_COLUMNS) + " WHERE entId = ?",
					Rows.concat(values, newId));
			return null;
		});
	}

	public void updateActorImage(ActorEntity actor, DBType dbType) {
		updateColumns(dbType, actor, "entImage = ?, entImageUrl = ?", actor.getEntImage(), Rows.nvl(actor.getEntImageUrl()));
	}

	public void updateActorRate(ActorEntity actor) {
		updateActorRate(actor, false);
	}

	/** Stores the actor's rate; with {@code insertMissing} an actor not stored yet is inserted. */
	public void updateActorRate(ActorEntity actor, boolean insertMissing) {
		int rows = updateColumns(DBType.AMDB, actor, "myRate = ?", actor.getMyRate());
		if(rows == 0 && insertMissing) {
			merge(actor, DBType.AMDB);
		}
	}

	/** Updates the row of the actor's id (else of its name); the number of rows changed. */
	static int updateColumns(DBType dbType, EntEntity actor, String assignments, Object... values) {
		int rows = Jdbc.update(dbType, "UPDATE " + TABLE + " SET " + assignments + " WHERE entId = ?",
				Rows.concat(values, Rows.entId(actor)));
		if(rows == 0 && !Rows.isEmpty(actor.getEntName())) {
			rows = Jdbc.update(dbType, "UPDATE " + TABLE + " SET " + assignments + " WHERE entName = ?",
					Rows.concat(values, actor.getEntName()));
		}
		return rows;
	}

	/** Writes all data of the actor (only the entertainer columns for a plain EntEntity) by key column. */
	static int update(EntEntity actor, DBType dbType, String keyColumn, String key) {
		String columns = actor instanceof ActorEntity ? UPDATE_COLUMNS
				: Rows.ENT_COLUMNS.substring(Rows.ENT_COLUMNS.indexOf(',') + 1);
		Object[] all = actor instanceof ActorEntity ? Rows.actorValues((ActorEntity) actor) : Rows.entValues(actor);
		Object[] values = new Object[all.length - 1];
		System.arraycopy(all, 1, values, 0, values.length);
		return Jdbc.update(dbType, "UPDATE " + TABLE + " SET " + Rows.assignments(columns) + " WHERE " + keyColumn + " = ?",
				Rows.concat(values, key));
	}

	/**
	 * Renames an actor: in the actor lists of all files and in the actor table. When an actor
	 * with the new name exists already, the old row is dropped (kept in the index) and the two
	 * become one.
	 */
	public void reNameActor(String oldName, String newName) {
		if(Rows.isEmpty(oldName) || Rows.isEmpty(newName) || oldName.equals(newName)) {
			return;
		}
		Jdbc.inTransaction(DBType.AMDB, con -> {
			NameList.rewrite(con, MovieFileDB.TABLE, "filePath", "entName", null, oldName,
					text -> NameList.replace(text, oldName, newName));
			List<String> oldIds = Jdbc.query(con, "SELECT entId FROM " + TABLE + " WHERE entName = ?", rs -> rs.getString(1), oldName);
			boolean newExists = !Jdbc.query(con, "SELECT entId FROM " + TABLE + " WHERE entName = ? OR entId = ?",
					rs -> rs.getString(1), newName, newName).isEmpty();
			for(String id : oldIds) {
				if(newExists) {
					removeRow(con, DBType.AMDB, "entId", id);
				} else {
					Jdbc.update(con, "UPDATE " + TABLE + " SET entId = ?, entName = ? WHERE entId = ?", newName, newName, id);
					newExists = true;
				}
			}
			return null;
		});
	}

	/** Deletes the actors with the name (kept in the index). */
	public void deleteActor(String entName) {
		Jdbc.inTransaction(DBType.AMDB, con -> removeRow(con, DBType.AMDB, "entName", entName));
	}

	/** Deletes the actor with the id; the library's actors are kept in the index. */
	public void deleteActorById(String entId, DBType dbType) {
		Jdbc.inTransaction(dbType, con -> removeRow(con, dbType, "entId", entId));
	}

	/** Takes the name out of the actor list of every file. */
	public void deleteActorFromMovieFile(String entName) {
		Jdbc.inTransaction(DBType.AMDB, con -> NameList.rewrite(con, MovieFileDB.TABLE, "filePath", "entName", null, entName,
				text -> NameList.remove(text, entName)));
	}

	private static boolean exists(Connection con, String entId) throws SQLException {
		return !Jdbc.query(con, "SELECT 1 FROM " + TABLE + " WHERE entId = ?", rs -> 1, entId).isEmpty();
	}

	/** Deletes rows; in AMDB they are copied to the index first. */
	private static int removeRow(Connection con, DBType dbType, String keyColumn, String key) throws SQLException {
		if(dbType == DBType.AMDB) {
			Jdbc.update(con, "MERGE INTO idx_actor (" + Rows.ACTOR_COLUMNS + ") KEY (entId) SELECT " + Rows.ACTOR_COLUMNS + " FROM "
					+ TABLE + " WHERE " + keyColumn + " = ?", key);
		}
		return Jdbc.update(con, "DELETE FROM " + TABLE + " WHERE " + keyColumn + " = ?", key);
	}

	// ------------------------------------------------------------------ tags

	/** Renames a tag on every actor. */
	public void updateTagName(String oldTag, String newTag) {
		if(Rows.isEmpty(oldTag) || Rows.isEmpty(newTag)) {
			return;
		}
		Jdbc.inTransaction(DBType.AMDB, con -> NameList.rewrite(con, TABLE, "entId", "tag", null, oldTag,
				text -> NameList.replace(text, oldTag, newTag.trim())));
	}

	/** Takes a tag off every actor of the media type. */
	public void removeTagName(String mediaType, String tag) {
		Where extra = new Where().and("entType = ?", Rows.nvl(mediaType));
		Jdbc.inTransaction(DBType.AMDB, con -> NameList.rewrite(con, TABLE, "entId", "tag", extra, tag,
				text -> NameList.remove(text, tag)));
	}

	// ------------------------------------------------------------------ nation groups

	/** The nation groups of the media type, in sort order, each with its number of actors. */
	public List<NationGroupEntity> getNationGroupList(String mediaType) {
		Map<String, Integer> counts = nationCounts(mediaType);
		List<NationGroupEntity> list = Jdbc.query(DBType.AMDB,
				"SELECT * FROM nation_group WHERE mediaType = ? ORDER BY sortNo, nationGroup, nationName", Rows::nationGroup,
				Rows.nvl(mediaType));
		for(NationGroupEntity group : list) {
			group.setCountNo(counts.getOrDefault(group.getNationName(), 0));
		}
		return list;
	}

	/** The nations of the media type's actors that no nation group row holds yet. */
	public List<NationGroupEntity> getReqInsertListToNationGroup(String mediaType) {
		Set<String> known = new HashSet<>(Jdbc.strings(DBType.AMDB, "SELECT nationName FROM nation_group WHERE mediaType = ?",
				Rows.nvl(mediaType)));
		List<NationGroupEntity> list = new ArrayList<>();
		for(Map.Entry<String, Integer> entry : nationCounts(mediaType).entrySet()) {
			if(!known.contains(entry.getKey())) {
				NationGroupEntity group = new NationGroupEntity();
				group.setMediaType(Rows.nvl(mediaType));
				group.setNationName(entry.getKey());
				group.setCountNo(entry.getValue());
				list.add(group);
			}
		}
		return list;
	}

	/** Stores a nation group row; a row of the same media type and nation is replaced. */
	public void insertNationGroup(NationGroupEntity group) {
		Jdbc.update(DBType.AMDB, "MERGE INTO nation_group (mediaType, nationName, nationGroup, sortNo, icon, description)"
				+ " KEY (mediaType, nationName) VALUES (?, ?, ?, ?, ?, ?)", Rows.nvl(group.getMediaType()),
				Rows.nvl(group.getNationName()), Rows.nvl(group.getNationGroup()), group.getSortNo(), Rows.nvl(group.getIcon()),
				Rows.nvl(group.getDescription()));
	}

	public void updateNationGroup(NationGroupEntity group) {
		Jdbc.update(DBType.AMDB, "UPDATE nation_group SET nationGroup = ?, sortNo = ?, icon = ?, description = ?"
				+ " WHERE mediaType = ? AND nationName = ?", Rows.nvl(group.getNationGroup()), group.getSortNo(),
				Rows.nvl(group.getIcon()), Rows.nvl(group.getDescription()), Rows.nvl(group.getMediaType()),
				Rows.nvl(group.getNationName()));
	}

	/** Number of actors of the media type per nation, by nation name. */
	private static Map<String, Integer> nationCounts(String mediaType) {
		Map<String, Integer> counts = new TreeMap<>();
		for(String nation : Jdbc.strings(DBType.AMDB, "SELECT entNation FROM " + TABLE + " WHERE entType = ?", Rows.nvl(mediaType))) {
			EntEntity probe = new EntEntity();
			probe.setEntNation(nation);
			counts.merge(nationOf(probe), 1, Integer::sum);
		}
		return counts;
	}

	private static String name(MediaType mediaType) {
		return mediaType == null ? "" : mediaType.name();
	}
}
