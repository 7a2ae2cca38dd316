/*
 * Small helpers around movie files: whether a live thumbnail exists (asked of AppDirDescriptor),
 * collapsing files that share a group key into one entry, and finding a cover image beside a file.
 */
package com.brametix.movie.helper;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class MovieFileHelper {
	
	public boolean hasLiveThumb(MovieFileEntity entity) {
		return AppDirDescriptor.getInstance().hasLiveThumb(entity);
	}
	
	
	/**
	 * 그룹핑에 대한 기능을 제공한다.
	 * 
	 * group경우는 해당 파일정보객체의 그룹핑 속성에 대해 업데이트 함
	 */
	public static List<MovieFileEntity> partGrouping(Collection<MovieFileEntity> _list, boolean group) 
	{
		// The result is a new list, so the caller's collection keeps its members; with grouping
		// on, the entities themselves are still changed.
		List<MovieFileEntity> list =  new ArrayList<>();
		list.addAll(_list);
		// Without grouping, every file is returned and no group flags are touched.
		if (!group) return list;
		List<MovieFileEntity> loadingList = new ArrayList<>();
		Hashtable<String, MovieFileEntity> hash = new Hashtable();
		for (MovieFileEntity movie : list) {
			
			String cleanPath = movie.getPartNo();
			// Files without a part number are keyed by the string CDEPNoManager derives from the
			// entity.
			if (Utils.isEmpty(cleanPath))
				cleanPath = CDEPNoManager.getGroupStrCanLikeQuery(movie);
			
			MovieFileEntity exist = hash.get(cleanPath);
			// The first file for a key is kept, marked as not grouped, and stands for the whole
			// group in the result.
			if (exist==null) {
				movie.setGroup(false);
				hash.put(cleanPath, movie);
				loadingList.add(movie);
			} else {
				// Later files are dropped and counted on the first: three files with one part
				// number give one entry with group true and subFileCnt raised by 2 from its
				// previous value, which is not reset here.
				exist.setGroup(true);
				exist.setSubFileCnt(exist.getSubFileCnt()+1);
			}
		}
		return loadingList;
	}
	
	
	/**
	 * Tries <name>.jpg, then <name>.png, in the file's directory, and returns the canonical path,
	 * or "" when neither exists or canonicalisation fails.
	 */
	public static String getCoverFileLocalPath(MovieFileEntity myFile) {
		String imgPath = myFile.getDirPath()+File.separatorChar+myFile.getFileName()+".jpg";
		File imgFile = new File(imgPath);

		if (!imgFile.exists()) {
			imgPath = myFile.getDirPath()+File.separatorChar+myFile.getFileName()+".png";
			imgFile = new File(imgPath);
		}

		if (imgFile.exists()) {
			try {
				return imgFile.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

}
