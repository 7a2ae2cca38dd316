package com.brametix.dbs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.NameList;
import com.brametix.dbs.impl.Rows;
import com.brametix.dbs.impl.Where;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.AutoCompEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.DateEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyGroupEntity;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.entity.SearchEntity;
import com.brametix.entity.SeriesEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.ReportDataType;
import com.brametix.model.type.SubTitleType;
import com.brametix.util.FileUtil;
import com.github.pagehelper.PageInfo;

/**
 * The library's media files (table movie_file of AMDB): lists by folder, actor, category, studio,
 * series, group, search and other entities, paged; part groups; duplicates; auto-completion; the
 * updates of the info, rate, thumbnail, label and nation; deletion. A file is named by its path;
 * a wish-list entry without a file has the path "Virtual:" plus its part number.
 */
public class MovieFileDB {

	static final String TABLE = "movie_file";
	static final String VIRTUAL_PREFIX = "Virtual:";

	private static final String SELECT = "SELECT * FROM " + TABLE;
	private static final String NOT_VIRTUAL = "filePath NOT LIKE 'Virtual:%'";
	/** A file the catalogue sync has not filled: no sync mark and no cover, part number or title. */
	private static final String NOT_SYNCED = "director = '' AND (cover IS NULL OR partNo = '' OR title = '')";
	private static final int AUTO_COMPLETE_MAX = 30;

	/** Search and auto-completion fields (entity property names) and their columns. */
	private static final Map<String, String> FIELDS = new HashMap<>();
	/** Columns holding name lists. */
	private static final Set<String> LIST_COLUMNS = Set.of("entName", "category", "myTag");

	static {
		for(String column : new String[] { "partNo", "entName", "category", "myTag", "maker", "region", "releasedDate", "title",
				"label", "fileName", "mediaGroup", "director" }) {
			FIELDS.put(column.toLowerCase(Locale.ROOT), column);
		}
		FIELDS.put("year", "releasedDate");
	}

	MovieFileDB() {
	}

	// ------------------------------------------------------------------ single files

	/** The file stored under the path, or null. */
	public MovieFileEntity getMovieFile(String filePath) {
		return Jdbc.queryOne(DBType.AMDB, SELECT + " WHERE filePath = ?", Rows::file, filePath);
	}

	/** The file with the document id (the key timelines and other records of the file use), or null. */
	public MovieFileEntity getMovieFileByDocId(String docId) {
		if(Rows.isEmpty(docId)) {
			return null;
		}
		return Jdbc.queryOne(DBType.AMDB, SELECT + " WHERE docId = ?", Rows::file, docId);
	}

	/** A file (or wish-list entry) with the part number, real files first; null if none. */
	public MovieFileEntity getMovieFileFromPartNo(String partNo) {
		if(Rows.isEmpty(partNo)) {
			return null;
		}
		return Jdbc.queryOne(DBType.AMDB, SELECT + " WHERE partNo = ? ORDER BY CASE WHEN " + NOT_VIRTUAL
				+ " THEN 0 ELSE 1 END, filePath", Rows::file, partNo);
	}

	// ------------------------------------------------------------------ whole lists

	/** Every file and wish-list entry of the media type. */
	public List<MovieFileEntity> getMovieFileAll(MediaType mediaType) {
		Where where = typeWhere(name(mediaType));
		return Jdbc.query(DBType.AMDB, SELECT + where.sql() + " ORDER BY fileName, filePath", Rows::file, where.params());
	}

	/** The real files of the media type that are no image files. */
	public List<MovieFileEntity> getMovieFileAllExceptImage(MediaType mediaType) {
		Where where = typeWhere(name(mediaType)).and(NOT_VIRTUAL);
		List<MovieFileEntity> list = Jdbc.query(DBType.AMDB, SELECT + where.sql() + " ORDER BY fileName, filePath", Rows::file,
				where.params());
		list.removeIf(f -> FileUtil.isCoverImageFile(f.getFilePath()));
		return list;
	}

	/** Part number and path of every adult file that has a part number; wish-list entries are left out. */
	public List<MovieFileEntity> getAdultMovieFilePartNoAndFilePathList() {
		return Jdbc.query(DBType.AMDB, "SELECT partNo, filePath FROM " + TABLE + " WHERE mediaType = ? AND partNo <> '' AND " + NOT_VIRTUAL, rs -> {
			MovieFileEntity f = new MovieFileEntity();
			f.setFilePath(rs.getString("filePath"));
			f.setPartNo(rs.getString("partNo"));
			f.setMediaType(MediaType.Adult.name());
			return f;
		}, MediaType.Adult.name());
	}

	/** The stored files of a folder, with those of its sub-folders when {@code subOpen}; one page. */
	public PageInfo<MovieFileEntity> getMovieFileByDirPath(String dirPath, boolean subOpen) {
		Where where = new Where();
		dirCondition(where, dirPath, subOpen);
		List<MovieFileEntity> list = Jdbc.query(DBType.AMDB, SELECT + where.sql() + " ORDER BY filePath", Rows::file,
				where.params());
		return Jdbc.page(list, -1, -1, list.size());
	}

	/**
	 * Files meeting a given SQL condition over the columns (named like the entity properties, e.g.
	 * "partNo like 'ABC%'"), in the given order, at most {@code limit} rows (all below 1).
	 */
	public List<MovieFileEntity> getMovieFileByCond(String whereCond, String orderCond, int limit) {
		StringBuilder sql = new StringBuilder(SELECT);
		if(!Rows.isEmpty(whereCond)) {
			sql.append(" WHERE ").append(whereCond);
		}
		if(!Rows.isEmpty(orderCond)) {
			sql.append(" ORDER BY ").append(orderCond);
		}
		if(limit > 0) {
			sql.append(" LIMIT ?");
			return Jdbc.query(DBType.AMDB, sql.toString(), Rows::file, limit);
		}
		return Jdbc.query(DBType.AMDB, sql.toString(), Rows::file);
	}

	/** The files of the media type whose part number has a subtitle in the catalogue, by path. */
	public Map<String, MovieFileEntity> getMovieFileBySubTitle(MediaType mediaType) {
		Set<String> partNos = new HashSet<>(Jdbc.strings(DBType.MediaDB, "SELECT DISTINCT partNo FROM subtitle WHERE partNo <> ''"));
		Map<String, MovieFileEntity> map = new LinkedHashMap<>();
		if(partNos.isEmpty()) {
			return map;
		}
		Where where = typeWhere(name(mediaType)).and("partNo <> ''");
		for(MovieFileEntity f : Jdbc.query(DBType.AMDB, SELECT + where.sql() + " ORDER BY partNo, filePath", Rows::file,
				where.params())) {
			if(partNos.contains(f.getPartNo())) {
				map.put(f.getFilePath(), f);
			}
		}
		return map;
	}

	// ------------------------------------------------------------------ part groups

	/**
	 * The files that belong together with the file: the same part number (and media type), or,
	 * without a part number, the files of its folder with the same group name (the name in front of
	 * a CD or episode mark). The file itself when nothing else is stored.
	 */
	public List<MovieFileEntity> getMovieFileGroupList(MovieFileEntity file) {
		List<MovieFileEntity> list;
		if(!Rows.isEmpty(file.getPartNo())) {
			Where where = new Where().and("partNo = ?", file.getPartNo());
			if(!Rows.isEmpty(file.getMediaType())) {
				where.and("mediaType = ?", file.getMediaType());
			}
			if(!file.isVirtual()) {
				where.and(NOT_VIRTUAL);
			}
			list = Jdbc.query(DBType.AMDB, SELECT + where.sql() + " ORDER BY partGubun, fileName, filePath", Rows::file,
					where.params());
		} else {
			list = getMovieFileListByEp(file.getDirPath(), CDEPNoManager.getGroupStrCanLikeQuery(file));
			list.removeIf(f -> !Rows.isEmpty(f.getPartNo()));
		}
		if(list.isEmpty()) {
			list.add(file);
		}
		return list;
	}

	/** The files of a folder whose group name (see CDEPNoManager) is {@code groupName}. */
	public List<MovieFileEntity> getMovieFileListByEp(String dirPath, String groupName) {
		List<MovieFileEntity> list = new ArrayList<>();
		if(Rows.isEmpty(groupName)) {
			return list;
		}
		String like = Jdbc.likeEscape(groupName.trim()) + "%";
		for(MovieFileEntity f : Jdbc.query(DBType.AMDB, SELECT + " WHERE dirPath = ? AND fileName LIKE ? ESCAPE '\\'"
				+ " ORDER BY fileName, filePath", Rows::file, Rows.nvl(dirPath), like)) {
			if(groupName.trim().equals(CDEPNoManager.getGroupStrCanLikeQuery(f))) {
				list.add(f);
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ lists by entity

	/** All files of an entity (actor, category, studio, folder, search, ...), by file name. */
	public PageInfo<MovieFileEntity> getMovieFileList(String mediaType, AMEntity entity) {
		return getMovieFileList(mediaType, entity, -1, -1, SortType.FileName, false, false);
	}

	/** All files of a studio (maker). */
	public PageInfo<MovieFileEntity> getMovieFileList(String mediaType, String maker) {
		return getMovieFileList(mediaType, new StudioEntity(maker));
	}

	/** One page of the files of an entity; -1 for page and size gives all. */
	public PageInfo<MovieFileEntity> getMovieFileList(String mediaType, AMEntity entity, int pageNo, int pageSize,
			SortType sortType) {
		return getMovieFileList(mediaType, entity, pageNo, pageSize, sortType, false, false);
	}

	/**
	 * One page of the files of an entity. {@code mediaInfoSync} keeps only files the catalogue
	 * sync has not filled, {@code thumbSync} only files without a thumbnail. An entity this class
	 * cannot list gives an empty page.
	 * <p>
	 * Entities: a folder (its files; Total: all files of the type; Virtual: the wish list), an
	 * actor, a category or my-tag, a studio, a series (label), a collection (MyGroupEntity), a
	 * search, a tree node (actor, category or maker; all files with subtitles) and a release date.
	 */
	public PageInfo<MovieFileEntity> getMovieFileList(String mediaType, AMEntity entity, int pageNo, int pageSize,
			SortType sortType, boolean mediaInfoSync, boolean thumbSync) {
		Where where = listWhere(mediaType, entity, mediaInfoSync, thumbSync);
		if(where == null) {
			return Jdbc.page(new ArrayList<>(), pageNo, pageSize, 0);
		}
		List<MovieFileEntity> list = Jdbc.query(DBType.AMDB, SELECT + where.sql() + orderBy(sortType)
				+ Jdbc.limitSql(pageNo, pageSize), Rows::file, Jdbc.pageParams(where.params(), pageNo, pageSize));
		long total = Jdbc.isPaged(pageNo, pageSize) ? count(where) : list.size();
		return Jdbc.page(list, pageNo, pageSize, total);
	}

	/** The number of files {@link #getMovieFileList(String, AMEntity, int, int, SortType, boolean, boolean)} pages through. */
	public long getMovieFileListCount(String mediaType, AMEntity entity, int pageNo, int pageSize, SortType sortType,
			boolean mediaInfoSync, boolean thumbSync) {
		Where where = listWhere(mediaType, entity, mediaInfoSync, thumbSync);
		return where == null ? 0 : count(where);
	}

	private long count(Where where) {
		return Jdbc.count(DBType.AMDB, "SELECT COUNT(*) FROM " + TABLE + where.sql(), where.params());
	}

	private static String orderBy(SortType sortType) {
		if(sortType == SortType.FileSize) {
			return " ORDER BY fileSize DESC, fileName, filePath";
		}
		return " ORDER BY fileName, filePath";
	}

	private Where listWhere(String mediaType, AMEntity entity, boolean mediaInfoSync, boolean thumbSync) {
		Where where = new Where();
		if(!entityCondition(where, mediaType, entity)) {
			return null;
		}
		if(mediaInfoSync) {
			where.and(NOT_VIRTUAL).and(NOT_SYNCED);
		}
		if(thumbSync) {
			where.and(NOT_VIRTUAL).and("thumb IS NULL");
		}
		return where;
	}

	/** Adds the conditions naming the files of the entity; false for an entity it cannot list. */
	private boolean entityCondition(Where where, String mediaType, AMEntity entity) {
		if(entity instanceof MyFileFolder) {
			MyFileFolder folder = (MyFileFolder) entity;
			DriveStatus status = folder.getDriveStatus();
			if(status == DriveStatus.Virtual) {
				where.and("filePath LIKE 'Virtual:%'");
				if(!Rows.isEmpty(mediaType)) {
					where.and("mediaType = ? OR mediaType = ''", mediaType);
				}
				return true;
			}
			where.andAll(typeWhere(mediaType));
			if(status == DriveStatus.Total) {
				where.and(NOT_VIRTUAL);
			} else {
				dirCondition(where, folder.getPath(), folder.isSubOpen());
			}
			return true;
		}
		where.andAll(typeWhere(mediaType));
		if(entity instanceof EntEntity) {
			where.and(NameList.containsSql("entName"), NameList.containsParams(((EntEntity) entity).getEntName()));
		} else if(entity instanceof CategoryEntity) {
			CategoryEntity cate = (CategoryEntity) entity;
			String column = cate.isMyTagType() ? "myTag" : "category";
			where.and(NameList.containsSql(column), NameList.containsParams(cate.getCategoryName()));
		} else if(entity instanceof StudioEntity) {
			where.and("maker = ?", Rows.nvl(((StudioEntity) entity).getStudioName()));
		} else if(entity instanceof SeriesEntity) {
			where.and("label = ?", Rows.nvl(((SeriesEntity) entity).getSeries()));
		} else if(entity instanceof MyGroupEntity) {
			where.and(NameList.containsSql("myGroup"), NameList.containsParams(String.valueOf(((MyGroupEntity) entity).getGroupId())));
		} else if(entity instanceof SearchEntity) {
			return searchCondition(where, (SearchEntity) entity, FIELDS);
		} else if(entity instanceof MyTreeNodeEntity) {
			return treeNodeCondition(where, (MyTreeNodeEntity) entity);
		} else if(entity instanceof DateEntity) {
			where.and("releasedDate LIKE ? ESCAPE '\\'", Jdbc.likeEscape(((DateEntity) entity).getFullValue()) + "%");
		} else {
			return false;
		}
		return true;
	}

	private static boolean treeNodeCondition(Where where, MyTreeNodeEntity node) {
		if(node.isSubTitleAllType()) {
			where.and("subTitle = ?", SubTitleType.Has.name());
			return true;
		}
		ReportDataType type = node.getDataType();
		String value = node.getSubDataType();
		if(type == ReportDataType.Actor) {
			where.and(NameList.containsSql("entName"), NameList.containsParams(value));
		} else if(type == ReportDataType.Category) {
			where.and(NameList.containsSql("category"), NameList.containsParams(value));
		} else if(type == ReportDataType.Maker) {
			where.and("maker = ?", Rows.nvl(value));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The terms of a search (field to LIKE pattern, case-insensitive), joined with OR for a search
	 * over all fields, else with AND. Fields without a column here are left out; a search with no
	 * usable field finds nothing.
	 */
	static boolean searchCondition(Where where, SearchEntity search, Map<String, String> fields) {
		Where terms = new Where();
		for(Map.Entry<String, String> entry : search.getSearchMap().entrySet()) {
			String column = entry.getKey() == null ? null : fields.get(entry.getKey().toLowerCase(Locale.ROOT));
			if(column != null && !Rows.isEmpty(entry.getValue())) {
				terms.and(column + " ILIKE ?", entry.getValue());
			}
		}
		if(terms.isEmpty()) {
			return false;
		}
		if(search.isOr()) {
			where.andAny(terms);
		} else {
			where.andAll(terms);
		}
		return true;
	}

	private static Where typeWhere(String mediaType) {
		Where where = new Where();
		if(!Rows.isEmpty(mediaType)) {
			where.and("mediaType = ?", mediaType);
		}
		return where;
	}

	/** Files directly in the folder, or anywhere below it with {@code sub}. */
	private static void dirCondition(Where where, String dirPath, boolean sub) {
		String dir = Rows.nvl(dirPath);
		String trimmed = dir;
		while(trimmed.length() > 1 && (trimmed.endsWith("/") || trimmed.endsWith("\\"))) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		if(!sub) {
			where.and("dirPath = ?", trimmed);
			return;
		}
		String prefix = trimmed.endsWith(File.separator) ? trimmed : trimmed + File.separator;
		where.and("dirPath = ? OR dirPath LIKE ? ESCAPE '\\'", trimmed, Jdbc.likeEscape(prefix) + "%");
	}

	// ------------------------------------------------------------------ duplicates

	/**
	 * Real files of equal size (above 0) whose content hashes (fileHash) are equal or not yet
	 * known, ordered by size: the candidates for identical files.
	 */
	public List<MovieFileEntity> getDuplicateFileSizeList() {
		return Jdbc.query(DBType.AMDB, SELECT + " f WHERE " + NOT_VIRTUAL + " AND fileSize > 0 AND EXISTS (SELECT 1 FROM " + TABLE
				+ " g WHERE g.filePath <> f.filePath AND g.fileSize = f.fileSize AND g.filePath NOT LIKE 'Virtual:%'"
				+ " AND (f.fileHash = '' OR g.fileHash = '' OR g.fileHash = f.fileHash)) ORDER BY fileSize DESC, fileHash, filePath",
				Rows::file);
	}

	/** Real files sharing part number and part with another file, ordered by part number. */
	public List<MovieFileEntity> getDuplicatePartNoList() {
		return Jdbc.query(DBType.AMDB, SELECT + " f WHERE " + NOT_VIRTUAL + " AND partNo <> '' AND EXISTS (SELECT 1 FROM " + TABLE
				+ " g WHERE g.filePath <> f.filePath AND g.partNo = f.partNo AND g.partGubun = f.partGubun"
				+ " AND g.filePath NOT LIKE 'Virtual:%') ORDER BY partNo, partGubun, fileSize, filePath", Rows::file);
	}

	/** The same as {@link #getDuplicatePartNoList()}: files whose part number and part repeat. */
	public List<MovieFileEntity> getDuplicatedPartNoList() {
		return getDuplicatePartNoList();
	}

	/** Files of the media type whose content id (fileUUID) another file shares. */
	public List<MovieFileEntity> getDuplicatedFileList(MediaType mediaType) {
		Where where = typeWhere(name(mediaType));
		Object[] params = Rows.concat(where.params(), where.params());
		String typeCond = where.isEmpty() ? "" : " AND mediaType = ?";
		return Jdbc.query(DBType.AMDB, SELECT + " WHERE fileUUID <> ''" + typeCond + " AND fileUUID IN (SELECT fileUUID FROM "
				+ TABLE + " WHERE fileUUID <> ''" + typeCond + " GROUP BY fileUUID HAVING COUNT(*) > 1) ORDER BY fileUUID, filePath",
				Rows::file, params);
	}

	// ------------------------------------------------------------------ actors of the files

	/**
	 * Every actor name found on the files of the media type, in name order, as an actor whose
	 * group (entGubun) and nation are those of the first file naming it and whose work count is
	 * the number of files naming it.
	 */
	public Map<String, ActorEntity> getMovieFileActorMap(MediaType mediaType) {
		Where where = typeWhere(name(mediaType));
		Map<String, ActorEntity> map = new LinkedHashMap<>();
		for(String[] row : Jdbc.query(DBType.AMDB, "SELECT entName, mediaGroup, region FROM " + TABLE + where.sql()
				+ " ORDER BY filePath", rs -> new String[] { rs.getString(1), rs.getString(2), rs.getString(3) }, where.params())) {
			for(String name : NameList.parse(row[0])) {
				ActorEntity actor = map.get(name);
				if(actor == null) {
					actor = new ActorEntity(name);
					actor.setEntType(name(mediaType));
					actor.setEntGubun(Rows.nvl(row[1]));
					actor.setEntNation(Rows.nvl(row[2]));
					map.put(name, actor);
				}
				actor.setWorkCnt(actor.getWorkCnt() + 1);
			}
		}
		return map;
	}

	/** For each name in the list column of the files of a media type (all when null), the number of files naming it. */
	static Map<String, Integer> countNames(String column, String mediaType) {
		Where where = typeWhere(mediaType).and(NOT_VIRTUAL);
		Map<String, Integer> counts = new HashMap<>();
		for(String text : Jdbc.strings(DBType.AMDB, "SELECT " + column + " FROM " + TABLE + where.sql(), where.params())) {
			for(String name : new LinkedHashSet<>(NameList.parse(text))) {
				counts.merge(name, 1, Integer::sum);
			}
		}
		return counts;
	}

	// ------------------------------------------------------------------ auto-completion

	/**
	 * Values of a field (entity property name, e.g. "partNo", "entName") matching a LIKE pattern,
	 * case-insensitive, at most 30, in order. For name lists the single names are offered.
	 */
	public List<AutoCompEntity> getAutoComplete(String fieldName, String pattern) {
		return autoComplete(DBType.AMDB, TABLE, FIELDS, fieldName, pattern);
	}

	static List<AutoCompEntity> autoComplete(DBType db, String table, Map<String, String> fields, String fieldName,
			String pattern) {
		List<AutoCompEntity> list = new ArrayList<>();
		String column = fieldName == null ? null : fields.get(fieldName.toLowerCase(Locale.ROOT));
		if(column == null || Rows.isEmpty(pattern)) {
			return list;
		}
		if(!LIST_COLUMNS.contains(column)) {
			for(String value : Jdbc.strings(db, "SELECT DISTINCT " + column + " FROM " + table + " WHERE " + column
					+ " ILIKE ? ORDER BY " + column + " LIMIT ?", pattern, AUTO_COMPLETE_MAX)) {
				list.add(new AutoCompEntity(value));
			}
			return list;
		}
		Pattern regex = likeToRegex(pattern);
		Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for(String text : Jdbc.strings(db, "SELECT DISTINCT " + column + " FROM " + table + " WHERE " + column + " ILIKE ?",
				"%" + pattern + "%")) {
			for(String name : NameList.parse(text)) {
				if(regex.matcher(name).matches()) {
					names.add(name);
				}
			}
		}
		for(String name : names) {
			if(list.size() >= AUTO_COMPLETE_MAX) {
				break;
			}
			list.add(new AutoCompEntity(name));
		}
		return list;
	}

	/** A LIKE pattern as a case-insensitive regular expression ("%" any text, "_" one character). */
	private static Pattern likeToRegex(String like) {
		StringBuilder sb = new StringBuilder();
		for(char c : like.toCharArray()) {
			if(c == '%') {
				sb.append(".*");
			} else if(c == '_') {
				sb.append('.');
			} else {
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}

	// ------------------------------------------------------------------ updates

	private static final String UPDATE_COLUMNS = Rows.FILE_COLUMNS.substring(Rows.FILE_COLUMNS.indexOf(',') + 1);

	/**
	 * Writes all information of the file (including cover and thumbnail) to its row. A file
	 * without document id keeps the row's one.
	 */
	public void updateMovieInfoByMovieFile(MovieFileEntity file) {
		assignDocId(file);
		Object[] values = Rows.fileValues(file);
		Object[] params = new Object[values.length];
		System.arraycopy(values, 1, params, 0, values.length - 1);
		params[values.length - 1] = file.getFilePath();
		Jdbc.update(DBType.AMDB, "UPDATE " + TABLE + " SET " + Rows.assignments(UPDATE_COLUMNS) + " WHERE filePath = ?", params);
	}

	public void updateMovieFileRate(MovieFileEntity file) {
		Jdbc.update(DBType.AMDB, "UPDATE " + TABLE + " SET myRate = ? WHERE filePath = ?", file.getMyRate(), file.getFilePath());
	}

	public void updateMovieFileThumb(MovieFileEntity file) {
		Jdbc.update(DBType.AMDB, "UPDATE " + TABLE + " SET thumb = ? WHERE filePath = ?", file.getThumb(), file.getFilePath());
	}

	/** Clears every label that holds a date ("yyyy-MM-dd"), which a wrong sync put there. */
	public void updateLabelClean() {
		Jdbc.update(DBType.AMDB, "UPDATE " + TABLE + " SET label = '' WHERE REGEXP_LIKE(label, '[0-9]{4}-[0-9]{2}-[0-9]{2}')");
	}

	/** Gives every file of the actor the actor's nation as region. */
	public void updateMovieFileNationByActor(ActorEntity actor) {
		Where where = new Where().and(NameList.containsSql("entName"), NameList.containsParams(actor.getEntName()));
		Jdbc.update(DBType.AMDB, "UPDATE " + TABLE + " SET region = ?" + where.sql(),
				Rows.concat(new Object[] { Rows.nvl(actor.getEntNation()) }, where.params()));
	}

	/**
	 * Deletes the file's row. What was known of a real file is kept in the index, so the file gets
	 * its information back when it shows up again (see AMIndexService).
	 */
	public void deleteMovieFile(String filePath) {
		Jdbc.inTransaction(DBType.AMDB, con -> {
			if(filePath != null && !filePath.startsWith(VIRTUAL_PREFIX)) {
				Jdbc.update(con, "MERGE INTO idx_movie_file (" + Rows.FILE_COLUMNS + ") KEY (filePath) SELECT " + Rows.FILE_COLUMNS
						+ " FROM " + TABLE + " WHERE filePath = ?", filePath);
			}
			return Jdbc.update(con, "DELETE FROM " + TABLE + " WHERE filePath = ?", filePath);
		});
	}

	/**
	 * Gives a file without document id the id stored for its path, else a new one. Every stored
	 * file has one; it stays with the file through renames and moves.
	 */
	static void assignDocId(MovieFileEntity file) {
		if(!Rows.isEmpty(file.getDocId())) {
			return;
		}
		String stored = Jdbc.queryOne(DBType.AMDB, "SELECT docId FROM " + TABLE + " WHERE filePath = ?", rs -> rs.getString(1),
				Rows.nvl(file.getFilePath()));
		file.setDocId(Rows.isEmpty(stored) ? UUID.randomUUID().toString() : stored);
	}

	private static String name(MediaType mediaType) {
		return mediaType == null ? null : mediaType.name();
	}
}
