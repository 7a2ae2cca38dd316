package com.brametix.dbs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.NameList;
import com.brametix.dbs.impl.Rows;
import com.brametix.dbs.impl.Where;
import com.brametix.entity.CategoryEntity;
import com.brametix.model.type.MediaType;

/**
 * Categories (genres) and the user's own tags ("my tags") per media type (table category, in
 * AMDB for the library and in MediaDB for the catalogue). A category is named by its media type,
 * its name and whether it is a tag. Work counts are counted on the library's files.
 */
public class CategoryDB {

	private static final String TABLE = "category";
	private static final String SELECT = "SELECT * FROM " + TABLE;
	private static final String KEY = "categoryType = ? AND categoryName = ? AND myTagType = ?";
	/** Sort numbers of music categories start after this one. */
	private static final int MUSIC_SORT_START = 1000;

	CategoryDB() {
	}

	/** The category (not tag) of the media type with the name; null if none. */
	public CategoryEntity getCategory(String categoryName, String categoryType, DBType dbType) {
		return getCategory(categoryName, categoryType, false, dbType);
	}

	/** The category or tag of the media type with the name (or its Korean or Japanese name); null if none. */
	public CategoryEntity getCategory(String categoryName, String categoryType, boolean myTagType, DBType dbType) {
		if(Rows.isEmpty(categoryName)) {
			return null;
		}
		return Jdbc.queryOne(dbType, SELECT + " WHERE categoryType = ? AND myTagType = ?"
				+ " AND (categoryName = ? OR categoryNameKor = ? OR categoryNameJap = ?)"
				+ " ORDER BY CASE WHEN categoryName = ? THEN 0 ELSE 1 END", Rows::category, Rows.nvl(categoryType), myTagType,
				categoryName, categoryName, categoryName, categoryName);
	}

	/** The categories (or tags) of the media type in sort order, with their work counts in AMDB. */
	public List<CategoryEntity> getCategoryList(MediaType mediaType, boolean myTagType, DBType dbType) {
		String type = mediaType == null ? "" : mediaType.name();
		List<CategoryEntity> list = Jdbc.query(dbType, SELECT + " WHERE categoryType = ? AND myTagType = ?"
				+ " ORDER BY sortNo, categoryName", Rows::category, type, myTagType);
		if(dbType == DBType.AMDB) {
			Map<String, Integer> counts = MovieFileDB.countNames(myTagType ? "myTag" : "category", type);
			for(CategoryEntity category : list) {
				category.setWorkCnt(counts.getOrDefault(category.getCategoryName(), 0));
			}
		}
		return list;
	}

	/**
	 * The categories found on the music files that the library does not hold yet, ready to
	 * insert: group "Genre", sort numbers after the highest one in use.
	 */
	public List<CategoryEntity> getMusicCategoryUpdateData() {
		String type = MediaType.Music.name();
		List<CategoryEntity> known = getCategoryList(MediaType.Music, false, DBType.AMDB);
		int sortNo = known.stream().mapToInt(CategoryEntity::getSortNo).max().orElse(MUSIC_SORT_START);
		List<String> names = new ArrayList<>(MovieFileDB.countNames("category", type).keySet());
		names.sort(String.CASE_INSENSITIVE_ORDER);
		List<CategoryEntity> list = new ArrayList<>();
		for(String name : names) {
			CategoryEntity category = new CategoryEntity(type, name, false);
			if(!known.contains(category)) {
				category.setCategoryGroup("Genre");
				category.setSortNo(++sortNo);
				list.add(category);
			}
		}
		return list;
	}

	/** Stores a new category; a category already stored under its key is left as it is. */
	public void insertCategory(CategoryEntity category, DBType dbType) {
		Object[] values = Rows.categoryValues(category);
		Jdbc.inTransaction(dbType, con -> {
			if(exists(con, category)) {
				return 0;
			}
			return Jdbc.update(con, "INSERT INTO " + TABLE + " (" + Rows.CATEGORY_COLUMNS + ") VALUES ("
					+ Rows.marks(Rows.CATEGORY_COLUMNS) + ")", values);
		});
	}

	/** Writes the category's data to its row. */
	public void updateCategory(CategoryEntity category, DBType dbType) {
		Object[] values = Rows.categoryValues(category);
		Jdbc.update(dbType, "UPDATE " + TABLE + " SET " + Rows.assignments(Rows.CATEGORY_COLUMNS) + " WHERE " + KEY,
				Rows.concat(values, values[0], values[1], values[2]));
	}

	/**
	 * Deletes the category; the library's categories are kept in the index. A deleted tag is
	 * also taken off the files of its media type.
	 */
	public void deleteCategory(CategoryEntity category, DBType dbType) {
		Object[] key = { Rows.nvl(category.getCategoryType()), Rows.nvl(category.getCategoryName()), category.isMyTagType() };
		Jdbc.inTransaction(dbType, con -> {
			if(dbType == DBType.AMDB) {
				Jdbc.update(con, "MERGE INTO idx_category (" + Rows.CATEGORY_COLUMNS + ") KEY (categoryType, categoryName, myTagType)"
						+ " SELECT " + Rows.CATEGORY_COLUMNS + " FROM " + TABLE + " WHERE " + KEY, key);
				if(category.isMyTagType()) {
					NameList.rewrite(con, MovieFileDB.TABLE, "filePath", "myTag", typeWhere(category.getCategoryType()),
							category.getCategoryName(), text -> NameList.remove(text, category.getCategoryName()));
				}
			}
			return Jdbc.update(con, "DELETE FROM " + TABLE + " WHERE " + KEY, key);
		});
	}

	/**
	 * Renames a category or tag of a media type: its row and the name on every file of the type.
	 * When the new name exists already, the old row is dropped and the two become one.
	 */
	public void reNameCategory(String categoryType, String oldName, String newName, boolean myTagType) {
		if(Rows.isEmpty(oldName) || Rows.isEmpty(newName) || oldName.equals(newName)) {
			return;
		}
		String type = Rows.nvl(categoryType);
		Jdbc.inTransaction(DBType.AMDB, con -> {
			NameList.rewrite(con, MovieFileDB.TABLE, "filePath", myTagType ? "myTag" : "category", typeWhere(type), oldName,
					text -> NameList.replace(text, oldName, newName));
			CategoryEntity probe = new CategoryEntity(type, newName, myTagType);
			if(exists(con, probe)) {
				return Jdbc.update(con, "DELETE FROM " + TABLE + " WHERE " + KEY, type, oldName, myTagType);
			}
			return Jdbc.update(con, "UPDATE " + TABLE + " SET categoryName = ? WHERE " + KEY, newName, type, oldName, myTagType);
		});
	}

	private static boolean exists(Connection con, CategoryEntity category) throws SQLException {
		return !Jdbc.query(con, "SELECT 1 FROM " + TABLE + " WHERE " + KEY, rs -> 1, Rows.nvl(category.getCategoryType()),
				Rows.nvl(category.getCategoryName()), category.isMyTagType()).isEmpty();
	}

	private static Where typeWhere(String mediaType) {
		Where where = new Where();
		if(!Rows.isEmpty(mediaType)) {
			where.and("mediaType = ?", mediaType);
		}
		return where;
	}
}
