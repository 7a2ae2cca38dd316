package com.brametix.dbs;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.NameList;
import com.brametix.dbs.impl.Rows;
import com.brametix.dbs.impl.Where;
import com.brametix.entity.AMEntity;
import com.brametix.entity.AutoCompEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.DateEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.entity.SearchEntity;
import com.brametix.entity.SeriesEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.entity.SubTitleEntity;
import com.brametix.model.type.ReportDataType;
import com.github.pagehelper.PageInfo;

/**
 * The catalogue of titles (table movie of MediaDB) and the subtitles offered for them (table
 * subtitle): titles by actor, category, studio, series, release date, search or given condition;
 * titles with subtitles; titles for a sync; auto-completion. Lists come newest first.
 */
public class MediaDB {

	private static final String SELECT = "SELECT * FROM movie";
	private static final String ORDER = " ORDER BY releasedDate DESC, partNo DESC, title";
	private static final String HAS_SUBTITLE = "partNo <> '' AND partNo IN (SELECT partNo FROM subtitle)";

	/** Search and auto-completion fields (entity property names) and their columns. */
	private static final Map<String, String> FIELDS = new HashMap<>();

	static {
		for(String column : new String[] { "partNo", "entName", "category", "maker", "region", "releasedDate", "title", "label",
				"mediaGroup", "director" }) {
			FIELDS.put(column.toLowerCase(Locale.ROOT), column);
		}
		FIELDS.put("year", "releasedDate");
	}

	MediaDB() {
	}

	/** Values of a field (entity property name) matching a LIKE pattern, case-insensitive, at most 30. */
	public List<AutoCompEntity> getAutoComplete(String fieldName, String pattern) {
		return MovieFileDB.autoComplete(DBType.MediaDB, "movie", FIELDS, fieldName, pattern);
	}

	/** Every title that has a subtitle. */
	public List<MovieEntity> getMovieAllHasSubTitle() {
		return Jdbc.query(DBType.MediaDB, SELECT + " WHERE " + HAS_SUBTITLE + ORDER, Rows::movie);
	}

	/** The titles that have a subtitle from row {@code start} (0 is the first), at most {@code limit} (all below 1). */
	public List<MovieEntity> getMovieAllHasSubTitle(int start, int limit) {
		return Jdbc.query(DBType.MediaDB, SELECT + " WHERE " + HAS_SUBTITLE + ORDER + range(start, limit), Rows::movie,
				rangeParams(new Object[0], start, limit));
	}

	/**
	 * One page of the titles meeting a given SQL condition over the columns (named like the
	 * entity properties, e.g. "partNo like 'ABC%'"), in the given order.
	 */
	public PageInfo<MovieEntity> getMovieByCond(String whereCond, String orderCond, int pageNo, int pageSize) {
		String where = Rows.isEmpty(whereCond) ? "" : " WHERE " + whereCond;
		String order = Rows.isEmpty(orderCond) ? ORDER : " ORDER BY " + orderCond;
		List<MovieEntity> list = Jdbc.query(DBType.MediaDB, SELECT + where + order + Jdbc.limitSql(pageNo, pageSize), Rows::movie,
				Jdbc.pageParams(new Object[0], pageNo, pageSize));
		long total = Jdbc.isPaged(pageNo, pageSize) ? Jdbc.count(DBType.MediaDB, "SELECT COUNT(*) FROM movie" + where) : list.size();
		return Jdbc.page(list, pageNo, pageSize, total);
	}

	/** The titles with the part number (case-insensitive), fully read ones first. */
	public List<MovieEntity> getMovieForSync(String partNo) {
		if(Rows.isEmpty(partNo)) {
			return new java.util.ArrayList<>();
		}
		return Jdbc.query(DBType.MediaDB, SELECT + " WHERE UPPER(partNo) = UPPER(?) ORDER BY detail DESC, CASE WHEN cover IS NULL"
				+ " THEN 1 ELSE 0 END, id", Rows::movie, partNo.trim());
	}

	/**
	 * The titles of an entity from row {@code start} (0 is the first), at most {@code limit} (all
	 * below 1): an actor, a category, a studio, a series, a release-date node, a search or a tree
	 * node. Null for anything else.
	 */
	public List<MovieEntity> getMovieListByEntity(Object entity, int start, int limit) {
		Where where = entityWhere(entity);
		if(where == null) {
			return null;
		}
		return Jdbc.query(DBType.MediaDB, SELECT + where.sql() + ORDER + range(start, limit), Rows::movie,
				rangeParams(where.params(), start, limit));
	}

	/** The number of titles {@link #getMovieListByEntity} lists for the entity; 0 for an entity it cannot list. */
	public int getMovieListCntByEntity(AMEntity entity) {
		Where where = entityWhere(entity);
		if(where == null) {
			return 0;
		}
		return (int) Jdbc.count(DBType.MediaDB, "SELECT COUNT(*) FROM movie" + where.sql(), where.params());
	}

	private static Where entityWhere(Object entity) {
		Where where = new Where();
		if(entity instanceof EntEntity) {
			where.and(NameList.containsSql("entName"), NameList.containsParams(((EntEntity) entity).getEntName()));
		} else if(entity instanceof CategoryEntity) {
			where.and(NameList.containsSql("category"), NameList.containsParams(((CategoryEntity) entity).getCategoryName()));
		} else if(entity instanceof StudioEntity) {
			where.and("maker = ?", Rows.nvl(((StudioEntity) entity).getStudioName()));
		} else if(entity instanceof SeriesEntity) {
			where.and("label = ?", Rows.nvl(((SeriesEntity) entity).getSeries()));
		} else if(entity instanceof DateEntity) {
			DateEntity date = (DateEntity) entity;
			where.and("mediaGroup = ?", date.getCategory().name());
			where.and("releasedDate LIKE ? ESCAPE '\\'", Jdbc.likeEscape(date.getFullValue()) + "%");
		} else if(entity instanceof SearchEntity) {
			if(!MovieFileDB.searchCondition(where, (SearchEntity) entity, FIELDS)) {
				return null;
			}
		} else if(entity instanceof MyTreeNodeEntity) {
			MyTreeNodeEntity node = (MyTreeNodeEntity) entity;
			ReportDataType type = node.getDataType();
			if(node.isSubTitleAllType()) {
				where.and(HAS_SUBTITLE);
			} else if(type == ReportDataType.Actor) {
				where.and(NameList.containsSql("entName"), NameList.containsParams(node.getSubDataType()));
			} else if(type == ReportDataType.Category) {
				where.and(NameList.containsSql("category"), NameList.containsParams(node.getSubDataType()));
			} else if(type == ReportDataType.Maker) {
				where.and("maker = ?", Rows.nvl(node.getSubDataType()));
			} else {
				return null;
			}
		} else {
			return null;
		}
		return where;
	}

	private static String range(int start, int limit) {
		return limit > 0 ? " LIMIT ? OFFSET ?" : "";
	}

	private static Object[] rangeParams(Object[] params, int start, int limit) {
		return limit > 0 ? Rows.concat(params, limit, Math.max(start, 0)) : params;
	}

	/** Every subtitle of the catalogue. */
	public List<SubTitleEntity> getSubTitleList() {
		return Jdbc.query(DBType.MediaDB, "SELECT * FROM subtitle ORDER BY partNo, fileName, fileExt", Rows::subTitle);
	}

	/** The subtitles of a part number (case-insensitive). */
	public List<SubTitleEntity> getSubTitleListByPartNo(String partNo) {
		return Jdbc.query(DBType.MediaDB, "SELECT * FROM subtitle WHERE UPPER(partNo) = UPPER(?) ORDER BY fileName, fileExt",
				Rows::subTitle, Rows.nvl(partNo).trim());
	}

	/**
	 * Writes the title's data (e.g. a downloaded cover) to its row: the row of its media type,
	 * part number (its title when it has none), season and episode.
	 */
	public void updateMovieDB(MovieEntity movie) {
		Object[] values = Rows.movieValues(movie);
		String key = Rows.isEmpty(movie.getPartNo()) ? "partNo = '' AND title = ?" : "partNo = ?";
		String keyValue = Rows.isEmpty(movie.getPartNo()) ? Rows.nvl(movie.getTitle()) : movie.getPartNo();
		Jdbc.update(DBType.MediaDB, "UPDATE movie SET " + Rows.assignments(Rows.MOVIE_COLUMNS) + " WHERE " + key
				+ " AND mediaType = ? AND seasonNo = ? AND episodeNo = ?", Rows.concat(values, keyValue, Rows.nvl(movie.getMediaType()),
				movie.getSeasonNo(), movie.getEpisodeNo()));
	}
}
