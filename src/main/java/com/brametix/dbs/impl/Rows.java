/*
 * Maps entities to and from table rows. Each column-list constant fixes an order, and the matching
 * values method returns an array in that same order for positional binding through Jdbc. Each row
 * mapper reads a ResultSet row back by column label. The SQL text helpers turn a column list into
 * placeholder and assignment strings, so an INSERT or UPDATE built from a list lines up with its
 * values array. Null strings are written as empty strings. The name-list fields of files and
 * entertainers are normalized into the JSON-array form on the way in but read back as the stored
 * text.
 */
package com.brametix.dbs.impl;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.entity.SubTitleEntity;

/**
 * Column lists, row mappers and value lists of the tables, one set per entity. Values are given
 * in the order of the column list.
 */
public final class Rows {

	private Rows() {
	}

	// ---------------------------------------------------------------- movie_file, idx_movie_file

	public static final String FILE_COLUMNS = "filePath, dirPath, fileName, fileSize, fileUUID, docId, mediaType, partNo, title, "
			+ "entName, category, myTag, maker, label, mediaGroup, region, releasedDate, director, description, refUrl, "
			+ "coverUrl, cover, myRate, netRate, thumb, subTitle, partGubun, seasonNo, videoLength, videoLengthFile, viewCnt, "
			+ "viewDate, regDate, fileDate, fileHash, folderPath, volumeSN, makerUrl, myGroup, metaTitle, metaComment, "
			+ "metaEncoder, metaAudioCodec, metaVideoCodec, metaScreenSize, metaCreationTime";

	/** The values of {@link #FILE_COLUMNS}; name lists are written in their stored form. */
	public static Object[] fileValues(MovieFileEntity f) {
		// The order must follow FILE_COLUMNS exactly because binding is positional: a new column
		// needs its value at the same index here. cover and thumb go in as byte arrays, which
		// Jdbc.bind sets with setBytes, and numbers are passed boxed as they are. A null name list
		// becomes "[]" through NameList.normalize, while any other null string becomes "".
		return new Object[] { f.getFilePath(), nvl(f.getDirPath()), nvl(f.getFileName()), f.getFileSize(), nvl(f.getFileUUID()),
				nvl(f.getDocId()), nvl(f.getMediaType()), nvl(f.getPartNo()), nvl(f.getTitle()), NameList.normalize(f.getEntName()),
				NameList.normalize(f.getCategory()), NameList.normalize(f.getMyTag()), nvl(f.getMaker()), nvl(f.getLabel()),
				nvl(f.getMediaGroup()), nvl(f.getRegion()), nvl(f.getReleasedDate()), nvl(f.getDirector()), nvl(f.getDesc()),
				nvl(f.getRefUrl()), nvl(f.getCoverUrl()), f.getCover(), f.getMyRate(), f.getNetRate(), f.getThumb(),
				nvl(f.getSubTitle()), nvl(f.getPartGubun()), f.getSeasonNo(), f.getVideoLength(), f.getVideoLengthFile(),
				f.getViewCnt(), nvl(f.getViewDate()), nvl(f.getRegDate()), nvl(f.getFileDate()), nvl(f.getFileHash()),
				nvl(f.getFolderPath()), nvl(f.getVolumeSN()), nvl(f.getMakerUrl()), NameList.normalize(f.getMyGroup()),
				nvl(f.getMetaTitle()), nvl(f.getMetaComment()), nvl(f.getMetaEncoder()), nvl(f.getMetaAudioCodec()),
				nvl(f.getMetaVideoCodec()), nvl(f.getMetaScreenSize()), nvl(f.getMetaCreationTime()) };
	}

	/**
	 * Columns are read by label, so this works with any SELECT that names them, whatever their
	 * order. Name-list columns come back as the stored text, JSON or an older form, which
	 * NameList.parse can read. A NULL numeric column reads as 0 through the JDBC getters, so a
	 * missing rate or length shows as 0.
	 */
	public static MovieFileEntity file(ResultSet rs) throws SQLException {
		MovieFileEntity f = new MovieFileEntity();
		f.setFilePath(rs.getString("filePath"));
		f.setFileName(rs.getString("fileName"));
		f.setFileSize(rs.getLong("fileSize"));
		f.setFileUUID(rs.getString("fileUUID"));
		f.setDocId(rs.getString("docId"));
		f.setMediaType(rs.getString("mediaType"));
		f.setPartNo(rs.getString("partNo"));
		f.setTitle(rs.getString("title"));
		f.setEntName(rs.getString("entName"));
		f.setCategory(rs.getString("category"));
		f.setMyTag(rs.getString("myTag"));
		f.setMaker(rs.getString("maker"));
		f.setLabel(rs.getString("label"));
		f.setMediaGroup(rs.getString("mediaGroup"));
		f.setRegion(rs.getString("region"));
		f.setReleasedDate(rs.getString("releasedDate"));
		f.setDirector(rs.getString("director"));
		f.setDesc(rs.getString("description"));
		f.setRefUrl(rs.getString("refUrl"));
		f.setCoverUrl(rs.getString("coverUrl"));
		f.setCover(rs.getBytes("cover"));
		f.setMyRate(rs.getInt("myRate"));
		f.setNetRate(rs.getInt("netRate"));
		f.setThumb(rs.getBytes("thumb"));
		f.setSubTitle(rs.getString("subTitle"));
		f.setPartGubun(rs.getString("partGubun"));
		f.setSeasonNo(rs.getInt("seasonNo"));
		f.setVideoLength(rs.getInt("videoLength"));
		f.setVideoLengthFile(rs.getLong("videoLengthFile"));
		f.setViewCnt(rs.getInt("viewCnt"));
		f.setViewDate(rs.getString("viewDate"));
		f.setRegDate(rs.getString("regDate"));
		f.setFileDate(rs.getString("fileDate"));
		f.setFileHash(rs.getString("fileHash"));
		f.setFolderPath(rs.getString("folderPath"));
		f.setVolumeSN(rs.getString("volumeSN"));
		f.setMakerUrl(rs.getString("makerUrl"));
		f.setMyGroup(rs.getString("myGroup"));
		f.setMetaTitle(rs.getString("metaTitle"));
		f.setMetaComment(rs.getString("metaComment"));
		f.setMetaEncoder(rs.getString("metaEncoder"));
		f.setMetaAudioCodec(rs.getString("metaAudioCodec"));
		f.setMetaVideoCodec(rs.getString("metaVideoCodec"));
		f.setMetaScreenSize(rs.getString("metaScreenSize"));
		f.setMetaCreationTime(rs.getString("metaCreationTime"));
		return f;
	}

	// ---------------------------------------------------------------- actor, idx_actor

	public static final String ACTOR_COLUMNS = "entId, entName, entNameKor, entNameJap, entType, entGubun, entNation, entImage, "
			+ "birthDate, debut, height, bodySize, cupSize, myRate, tag, description, refUrl, entImageUrl, flag";

	/** Columns every entertainer has (the first 15 of {@link #ACTOR_COLUMNS}). */
	public static final String ENT_COLUMNS = "entId, entName, entNameKor, entNameJap, entType, entGubun, entNation, entImage, "
			+ "birthDate, debut, height, bodySize, cupSize, myRate, tag";

	/** The values of {@link #ENT_COLUMNS}; an entertainer without an id takes its name as id. */
	public static Object[] entValues(EntEntity e) {
		// The array holds 15 values, matching ENT_COLUMNS. actorValues relies on that length to
		// place its four extra values right after them.
		return new Object[] { entId(e), nvl(e.getEntName()), nvl(e.getEntNameKor()), nvl(e.getEntNameJap()), nvl(e.getEntType()),
				nvl(e.getEntGubun()), nvl(e.getEntNation()), e.getEntImage(), nvl(e.getBirthDate()), nvl(e.getDebut()),
				nvl(e.getHeight()), nvl(e.getBodySize()), nvl(e.getCupSize()), e.getMyRate(), NameList.normalize(e.getTag()) };
	}

	/** The values of {@link #ACTOR_COLUMNS}. */
	public static Object[] actorValues(ActorEntity a) {
		// Builds on entValues so the 15 shared columns are written the same way for actors. The
		// array then grows by the four actor-only values, giving the 19 of ACTOR_COLUMNS, with
		// description at index 15.
		Object[] ent = entValues(a);
		Object[] all = new Object[ent.length + 4];
		System.arraycopy(ent, 0, all, 0, ent.length);
		all[ent.length] = nvl(a.getDesc());
		all[ent.length + 1] = nvl(a.getRefUrl());
		all[ent.length + 2] = nvl(a.getEntImageUrl());
		all[ent.length + 3] = nvl(a.getFlag());
		return all;
	}

	/** The id an entertainer is stored under: its id, else its name. */
	public static String entId(EntEntity e) {
		// A blank id counts as missing: id "  " with name "A" gives "A", and with both null the
		// result is "".
		return isEmpty(e.getEntId()) ? nvl(e.getEntName()) : e.getEntId();
	}

	/**
	 * Reads all 19 ACTOR_COLUMNS by label. newEntId keeps its default, since no column holds it.
	 */
	public static ActorEntity actor(ResultSet rs) throws SQLException {
		ActorEntity a = new ActorEntity();
		a.setEntId(rs.getString("entId"));
		a.setEntName(rs.getString("entName"));
		a.setEntNameKor(rs.getString("entNameKor"));
		a.setEntNameJap(rs.getString("entNameJap"));
		a.setEntType(rs.getString("entType"));
		a.setEntGubun(rs.getString("entGubun"));
		a.setEntNation(rs.getString("entNation"));
		a.setEntImage(rs.getBytes("entImage"));
		a.setBirthDate(rs.getString("birthDate"));
		a.setDebut(rs.getString("debut"));
		a.setHeight(rs.getString("height"));
		a.setBodySize(rs.getString("bodySize"));
		a.setCupSize(rs.getString("cupSize"));
		a.setMyRate(rs.getInt("myRate"));
		a.setTag(rs.getString("tag"));
		a.setDesc(rs.getString("description"));
		a.setRefUrl(rs.getString("refUrl"));
		a.setEntImageUrl(rs.getString("entImageUrl"));
		a.setFlag(rs.getString("flag"));
		return a;
	}

	// ---------------------------------------------------------------- category, idx_category

	public static final String CATEGORY_COLUMNS = "categoryType, categoryName, myTagType, categoryNameKor, categoryNameJap, "
			+ "categoryGroup, catePic, description, myRate, flag, sortNo";

	public static Object[] categoryValues(CategoryEntity c) {
		// The boolean myTagType and the int sortNo are bound as objects, and catePic as a byte
		// array. categoryName is written as given, not normalized as a name list.
		return new Object[] { nvl(c.getCategoryType()), nvl(c.getCategoryName()), c.isMyTagType(), nvl(c.getCategoryNameKor()),
				nvl(c.getCategoryNameJap()), nvl(c.getCategoryGroup()), c.getCatePic(), nvl(c.getDesc()), c.getMyRate(),
				nvl(c.getFlag()), c.getSortNo() };
	}

	public static CategoryEntity category(ResultSet rs) throws SQLException {
		CategoryEntity c = new CategoryEntity();
		c.setCategoryType(rs.getString("categoryType"));
		c.setCategoryName(rs.getString("categoryName"));
		c.setMyTagType(rs.getBoolean("myTagType"));
		c.setCategoryNameKor(rs.getString("categoryNameKor"));
		c.setCategoryNameJap(rs.getString("categoryNameJap"));
		c.setCategoryGroup(rs.getString("categoryGroup"));
		c.setCatePic(rs.getBytes("catePic"));
		c.setDesc(rs.getString("description"));
		c.setMyRate(rs.getInt("myRate"));
		c.setFlag(rs.getString("flag"));
		c.setSortNo(rs.getInt("sortNo"));
		return c;
	}

	// ---------------------------------------------------------------- studio

	public static StudioEntity studio(ResultSet rs) throws SQLException {
		// The name goes through the constructor and only three other columns are read, so a query
		// for this mapper must select at least these four by name.
		StudioEntity s = new StudioEntity(rs.getString("studioName"));
		s.setMediaType(rs.getString("mediaType"));
		s.setMediaGroup(rs.getString("mediaGroup"));
		s.setMyRate(rs.getInt("myRate"));
		return s;
	}

	// ---------------------------------------------------------------- nation_group

	public static NationGroupEntity nationGroup(ResultSet rs) throws SQLException {
		// sortNo reads 0 when its column is NULL, so rows without an order sort as 0.
		NationGroupEntity n = new NationGroupEntity();
		n.setMediaType(rs.getString("mediaType"));
		n.setNationName(rs.getString("nationName"));
		n.setNationGroup(rs.getString("nationGroup"));
		n.setSortNo(rs.getInt("sortNo"));
		n.setIcon(rs.getString("icon"));
		n.setDescription(rs.getString("description"));
		return n;
	}

	// ---------------------------------------------------------------- MediaDB movie, subtitle

	public static final String MOVIE_COLUMNS = "partNo, title, entName, category, maker, label, director, mediaType, mediaGroup, "
			+ "region, releasedDate, refUrl, coverUrl, cover, description, subTitle, myRate, seasonNo, episodeNo, videoLength, detail";

	public static Object[] movieValues(MovieEntity m) {
		// Unlike fileValues, entName and category are written here as given, with only null turned
		// into "". The count and order must match MOVIE_COLUMNS, 21 values ending with the detail
		// flag.
		return new Object[] { nvl(m.getPartNo()), nvl(m.getTitle()), nvl(m.getEntName()), nvl(m.getCategory()), nvl(m.getMaker()),
				nvl(m.getLabel()), nvl(m.getDirector()), nvl(m.getMediaType()), nvl(m.getMediaGroup()), nvl(m.getRegion()),
				nvl(m.getReleasedDate()), nvl(m.getRefUrl()), nvl(m.getCoverUrl()), m.getCover(), nvl(m.getDesc()),
				nvl(m.getSubTitle()), m.getMyRate(), m.getSeasonNo(), m.getEpisodeNo(), m.getVideoLength(), m.isDetail() };
	}

	public static MovieEntity movie(ResultSet rs) throws SQLException {
		MovieEntity m = new MovieEntity();
		m.setPartNo(rs.getString("partNo"));
		m.setTitle(rs.getString("title"));
		m.setEntName(rs.getString("entName"));
		m.setCategory(rs.getString("category"));
		m.setMaker(rs.getString("maker"));
		m.setLabel(rs.getString("label"));
		m.setDirector(rs.getString("director"));
		m.setMediaType(rs.getString("mediaType"));
		m.setMediaGroup(rs.getString("mediaGroup"));
		m.setRegion(rs.getString("region"));
		m.setReleasedDate(rs.getString("releasedDate"));
		m.setRefUrl(rs.getString("refUrl"));
		m.setCoverUrl(rs.getString("coverUrl"));
		m.setCover(rs.getBytes("cover"));
		m.setDesc(rs.getString("description"));
		m.setSubTitle(rs.getString("subTitle"));
		m.setMyRate(rs.getInt("myRate"));
		m.setSeasonNo(rs.getInt("seasonNo"));
		m.setEpisodeNo(rs.getInt("episodeNo"));
		m.setVideoLength(rs.getInt("videoLength"));
		m.setDetail(rs.getBoolean("detail"));
		return m;
	}

	/**
	 * Maps four columns only; a query feeding it must name them.
	 */
	public static SubTitleEntity subTitle(ResultSet rs) throws SQLException {
		SubTitleEntity s = new SubTitleEntity();
		s.setPartNo(rs.getString("partNo"));
		s.setFileName(rs.getString("fileName"));
		s.setFileExt(rs.getString("fileExt"));
		s.setFileSize(rs.getLong("fileSize"));
		return s;
	}

	// ---------------------------------------------------------------- SQL text helpers

	/** "?, ?, ?" for a column list. */
	public static String marks(String columns) {
		// The count is the number of comma-separated pieces: "a, b, c" splits into 3 and gives "?,
		// ?, ?". An empty list still splits into one piece and gives a single "?".
		int n = columns.split(",").length;
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	/** "a = ?, b = ?" for a column list. */
	public static String assignments(String columns) {
		// Each piece is trimmed so the space after a comma in the constants stays out of the
		// column name: "a, b" gives "a = ?, b = ?".
		StringBuilder sb = new StringBuilder();
		for(String column : columns.split(",")) {
			if(sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(column.trim()).append(" = ?");
		}
		return sb.toString();
	}

	/** The values followed by more values. */
	public static Object[] concat(Object[] values, Object... more) {
		// Returns a new array and leaves both inputs as they were. With [x, y] and one extra z the
		// result is [x, y, z], which appends a value such as a key after the column values,
		// keeping the order of the placeholders.
		Object[] all = new Object[values.length + more.length];
		System.arraycopy(values, 0, all, 0, values.length);
		System.arraycopy(more, 0, all, values.length, more.length);
		return all;
	}

	/**
	 * Every values method wraps its text fields here, so those columns get "" instead of SQL NULL.
	 */
	public static String nvl(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Whitespace-only text counts as empty, which entId relies on to fall back to the name.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}
}
