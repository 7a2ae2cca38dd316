/*
 * Keeps the category and personal tag tables in AMDB in step with data from the media files. Music
 * copies collected update rows into AMDB. Movie, Adult and TV gather the distinct category names
 * of all files of that type and add the missing ones, then do the same for each file's tags. New
 * entries come from the index service when it knows them, else they are built locally, with
 * details from MediaDB for Adult, and take sort numbers after the current maximum.
 */
package com.brametix.movie.helper;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;
import com.brametix.util.DateUtils;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CategoryHelper {
	
	/**
	 * 카테고리 정보를 업데이트 한다.
	 */
	public static void updateCategory(MediaType mediaType) {
		
		// Media types other than Music, Movie, Adult and TV update nothing.
		if (mediaType == MediaType.Music) {
			List<CategoryEntity> list = AMDB.getCategoryDB().getMusicCategoryUpdateData(); // 데이터 취합
			
			for (CategoryEntity entity : list) {
				AMDB.getCategoryDB().insertCategory(entity, IDBConnection.DBType.AMDB);
			}
			
		} else if (mediaType == MediaType.Movie || mediaType == MediaType.Adult || mediaType == MediaType.TV) { // 영화 경우
			
			movieTypeCategoryUpdate(mediaType);
			movieTypeMyTagUpdate(mediaType);
		}
	}
	
	private static void movieTypeCategoryUpdate(MediaType mediaType) {
		
		// Builds a list of distinct category names in first-seen order across all files of this
		// type.
		List<MovieFileEntity> myFileList = AMDB.getMovieFileDB().getMovieFileAll(mediaType);
		List<String> insertList = new ArrayList<>();
		for (MovieFileEntity myFile : myFileList) {
			List<String> cateList = myFile.getCategoryList();
			for (String cate: cateList) {
				if (!insertList.contains(cate)) insertList.add(cate);
			}
		}
		
		// When no file has any category, the update and its DB reads are skipped.
		if (!insertList.isEmpty()) updateCategory(mediaType, insertList);
	}

	/**
	 * Adds each name from categoryList that AMDB does not already list for this media type; names
	 * already present are left as they are.
	 */
	public static void updateCategory(MediaType mediaType, List<String> categoryList) {
		List<CategoryEntity> cateEntityList = AMDB.getCategoryDB().getCategoryList(mediaType, false, IDBConnection.DBType.AMDB);
		List<String> existNameList = cateEntityList.stream().map(c -> c.getCategoryName()).collect(Collectors.toList());
		// Starts from the highest existing sortNo, or 1000 when none exist; it is raised before
		// use, so new categories get 1001, 1002 and so on. It is used only for entities built
		// locally.
		int sortNo = cateEntityList.stream().mapToInt(x -> x.getSortNo()).max().orElse(1000);
		for(String cateName : categoryList) {
			if (!existNameList.contains(cateName)) {
				CategoryEntity searchCate = new CategoryEntity(mediaType.name(), cateName, false);
				// An entity found by the index service is used as returned, apart from the fields
				// fixed further down.
				CategoryEntity entity = AMIndexService.getInstance().searchCategory(searchCate);
				if (entity == null) {
					entity = new CategoryEntity();
					entity.setMyTagType(false);
					sortNo++;
					entity.setSortNo(sortNo);
					entity.setCategoryType(mediaType.name());
					entity.setCategoryName(cateName);
					// Category is the default group; Adult may take the MediaDB group, and every
					// other type is set to Genre below.
					entity.setCategoryGroup("Category");
					if (mediaType == MediaType.Adult) {
						entity.setCategoryGroup("Category");
						try {
							// 분류체계는 설정된 DB값을 기본 적용함
							CategoryEntity dbCate = AMDB.getCategoryDB().getCategory(cateName, mediaType.name(), false, IDBConnection.DBType.MediaDB);
							if (dbCate!=null) {
								if (Utils.isNotEmpty(dbCate.getCategoryGroup())) 
									entity.setCategoryGroup(dbCate.getCategoryGroup());
								
								entity.setCategoryNameKor(dbCate.getCategoryNameKor());
								entity.setCategoryNameJap(dbCate.getCategoryNameJap());
								entity.setCatePic(dbCate.getCatePic());
								entity.setDesc(dbCate.getDesc());
							}
						} catch (Exception e) {
							// Any MediaDB failure shows this error and returns, so this entity and
							// all remaining names in the list are not inserted.
							AMDialog.error("최신 DB가 설치되지 않은 문제로 오류가 발생할수 있습니다. 최신 DB로 업그레이드 하세요.");
							return;
						}
					} else {
						entity.setCategoryGroup("Genre");
					}
				} else {
					// An index entity without a Korean name gets it from MediaDB; a failure there
					// is only printed, and the entity is still inserted.
					if (Utils.isEmpty(entity.getCategoryNameKor())) {
						try {
							// 분류체계는 설정된 DB값을 기본 적용함
							CategoryEntity dbCate = AMDB.getCategoryDB().getCategory(cateName, mediaType.name(), false, IDBConnection.DBType.MediaDB);
							if (dbCate !=null) {
								entity.setCategoryNameKor(dbCate.getCategoryNameKor());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Whatever the index service returned, the entry is stored as a plain category
					// of the current media type.
					entity.setMyTagType(false);
					entity.setCategoryType(mediaType.name());
				}
			
				AMDB.getCategoryDB().insertCategory(entity, IDBConnection.DBType.AMDB);
			}
		}
	}
	
	
	private static void movieTypeMyTagUpdate(MediaType mediaType) {
		
		// Tags are read with the tag flag set to true, so their sort numbers are counted apart
		// from categories.
		List<CategoryEntity> cateEntityList = AMDB.getCategoryDB().getCategoryList(mediaType, true, IDBConnection.DBType.AMDB);
		// ++sortNo increases the value before handing it out, so the first new tag gets one more
		// than the maximum, e.g. 5001 when no tags exist.
		int sortNo = cateEntityList.stream().mapToInt(x -> x.getSortNo()).max().orElse(5000);
		
		List<MovieFileEntity> myFileList = AMDB.getMovieFileDB().getMovieFileAll(mediaType);
		for (MovieFileEntity myFile : myFileList) {
			List<String> myTagList = myFile.getMyTagList();
			for (String myTag: myTagList) {
				// Trimmed before lookup and storage, so " foo" and "foo" name the same tag.
				myTag = myTag.trim();
				try {
					// Each tag is looked up in AMDB first; only tags not found there are searched
					// in the index or created.
					CategoryEntity entity = AMDB.getCategoryDB().getCategory(myTag, mediaType.name(), true, IDBConnection.DBType.AMDB);
					if (entity==null) {
						// AM web Tag 정보 검색함
						CategoryEntity searchTag = new CategoryEntity(mediaType.name(), myTag, true);
						entity = AMIndexService.getInstance().searchCategory(searchTag);
						if (entity ==null) {
							entity = new CategoryEntity();
							entity.setMyTagType(true);
							entity.setSortNo(++sortNo);
							entity.setCategoryType(mediaType.name());
							entity.setCategoryGroup("MyTag");
							entity.setCategoryName(myTag);
							// Only newly built tags get the current date as their flag.
							entity.setFlag(DateUtils.getCurrentDate());
						} else {
							entity.setMyTagType(true);
							entity.setCategoryType(mediaType.name());
						}
						AMDB.getCategoryDB().insertCategory(entity, IDBConnection.DBType.AMDB);
						
					}
				
				} catch (Exception e) {
					// A failure on one tag is printed and the loop moves on to the next tag.
					e.printStackTrace();
				}
			}
			
		}
	}

}
