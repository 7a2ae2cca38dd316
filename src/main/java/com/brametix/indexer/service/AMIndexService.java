package com.brametix.indexer.service;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.Rows;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.NationGroupEntity;

/**
 * The index: what the program knew before, to give it back to things that show up again.
 * <ul>
 * <li>files, actors and categories that left the library are kept in the tables idx_movie_file,
 * idx_actor and idx_category of AMDB (the library's delete operations fill them);</li>
 * <li>the catalogue (MediaDB) knows actors and categories the library does not hold;</li>
 * <li>a nation grouped for one media type gives the group for another.</li>
 * </ul>
 */
public class AMIndexService {

	private static final AMIndexService INSTANCE = new AMIndexService();

	private static final String NOT_VIRTUAL = "filePath NOT LIKE 'Virtual:%'";
	/** A file row holding catalogue information. */
	private static final String SYNCED = "(director <> '' OR (cover IS NOT NULL AND title <> ''))";

	private AMIndexService() {
	}

	public static AMIndexService getInstance() {
		return INSTANCE;
	}

	/**
	 * The known information of a file: the indexed copy with the same content id (fileUUID), the
	 * same path, or the same name and size; else, for a file with a part number, a synced file of
	 * the same part number and media type (in the library or the index). Null if none.
	 */
	public MovieFileEntity searchIndexedEntity(MovieFileEntity file) {
		if(file == null) {
			return null;
		}
		String select = "SELECT * FROM idx_movie_file WHERE ";
		MovieFileEntity found = null;
		if(!Rows.isEmpty(file.getFileUUID())) {
			found = Jdbc.queryOne(DBType.AMDB, select + "fileUUID = ? ORDER BY filePath", Rows::file, file.getFileUUID());
			if(found == null) {
				found = Jdbc.queryOne(DBType.AMDB, "SELECT * FROM movie_file WHERE fileUUID = ? AND filePath <> ? AND " + SYNCED
						+ " ORDER BY filePath", Rows::file, file.getFileUUID(), Rows.nvl(file.getFilePath()));
			}
		}
		if(found == null && !Rows.isEmpty(file.getFilePath())) {
			found = Jdbc.queryOne(DBType.AMDB, select + "filePath = ?", Rows::file, file.getFilePath());
		}
		long size = file.getFileSize();
		if(found == null && size > 0 && !Rows.isEmpty(file.getFileName())) {
			found = Jdbc.queryOne(DBType.AMDB, select + "fileName = ? AND fileSize = ? ORDER BY filePath", Rows::file,
					file.getFileName(), size);
		}
		if(found == null && !Rows.isEmpty(file.getPartNo())) {
			String cond = "partNo = ? AND mediaType = ? AND " + SYNCED + " AND " + NOT_VIRTUAL;
			found = Jdbc.queryOne(DBType.AMDB, "SELECT * FROM movie_file WHERE " + cond + " AND filePath <> ? ORDER BY filePath",
					Rows::file, file.getPartNo(), Rows.nvl(file.getMediaType()), Rows.nvl(file.getFilePath()));
			if(found == null) {
				found = Jdbc.queryOne(DBType.AMDB, select + cond + " ORDER BY filePath", Rows::file, file.getPartNo(),
						Rows.nvl(file.getMediaType()));
			}
		}
		return found;
	}

	/**
	 * The known actor of a name: one removed from the library (by name or id), else the
	 * catalogue's actor of that name (or Korean or Japanese name). Null if none.
	 */
	public ActorEntity searchActorEntity(String entName) {
		if(Rows.isEmpty(entName)) {
			return null;
		}
		String name = entName.trim();
		ActorEntity actor = Jdbc.queryOne(DBType.AMDB, "SELECT * FROM idx_actor WHERE entName = ? OR entId = ?"
				+ " ORDER BY CASE WHEN entName = ? THEN 0 ELSE 1 END", Rows::actor, name, name, name);
		if(actor == null) {
			actor = Jdbc.queryOne(DBType.MediaDB, "SELECT * FROM actor WHERE entName = ? OR entNameKor = ? OR entNameJap = ?"
					+ " OR entId = ? ORDER BY CASE WHEN entName = ? THEN 0 ELSE 1 END", Rows::actor, name, name, name, name, name);
		}
		return actor;
	}

	/**
	 * The known category of a media type and name (tag or not, as asked): one removed from the
	 * library, else for a category the catalogue's one (also by Korean or Japanese name). Null if
	 * none.
	 */
	public CategoryEntity searchCategory(CategoryEntity category) {
		if(category == null || Rows.isEmpty(category.getCategoryName())) {
			return null;
		}
		String type = Rows.nvl(category.getCategoryType());
		String name = category.getCategoryName();
		CategoryEntity found = Jdbc.queryOne(DBType.AMDB, "SELECT * FROM idx_category WHERE categoryType = ? AND categoryName = ?"
				+ " AND myTagType = ?", Rows::category, type, name, category.isMyTagType());
		if(found == null && !category.isMyTagType()) {
			found = Jdbc.queryOne(DBType.MediaDB, "SELECT * FROM category WHERE categoryType = ? AND myTagType = FALSE"
					+ " AND (categoryName = ? OR categoryNameKor = ? OR categoryNameJap = ?)"
					+ " ORDER BY CASE WHEN categoryName = ? THEN 0 ELSE 1 END", Rows::category, type, name, name, name, name);
		}
		return found;
	}

	/**
	 * The group a nation has for another media type, as a row for the asked media type (same
	 * nation, group, sort number, icon); null when no media type groups the nation yet.
	 */
	public NationGroupEntity searchNationGroupEntity(NationGroupEntity nationGroup) {
		if(nationGroup == null || Rows.isEmpty(nationGroup.getNationName())) {
			return null;
		}
		NationGroupEntity found = Jdbc.queryOne(DBType.AMDB, "SELECT * FROM nation_group WHERE nationName = ? AND mediaType <> ?"
				+ " AND nationGroup <> '' ORDER BY mediaType", Rows::nationGroup, nationGroup.getNationName(),
				Rows.nvl(nationGroup.getMediaType()));
		if(found != null) {
			found.setMediaType(Rows.nvl(nationGroup.getMediaType()));
		}
		return found;
	}

	/** Forgets what the index knows of the file (by path and content id), e.g. after its data was reset. */
	public void deleteIndex(MovieFileEntity file) {
		if(file == null) {
			return;
		}
		if(Rows.isEmpty(file.getFileUUID())) {
			Jdbc.update(DBType.AMDB, "DELETE FROM idx_movie_file WHERE filePath = ?", Rows.nvl(file.getFilePath()));
		} else {
			Jdbc.update(DBType.AMDB, "DELETE FROM idx_movie_file WHERE filePath = ? OR fileUUID = ?", Rows.nvl(file.getFilePath()),
					file.getFileUUID());
		}
	}

	/** Drops the index entries of the file's path that do not carry its current content id (older entries). */
	public void deleteOldIndex(MovieFileEntity file) {
		if(file == null) {
			return;
		}
		Jdbc.update(DBType.AMDB, "DELETE FROM idx_movie_file WHERE filePath = ? AND fileUUID <> ?", Rows.nvl(file.getFilePath()),
				Rows.nvl(file.getFileUUID()));
	}
}
