/*
 * Keeps the part numbers that have subtitles, read once from the media DB when the single instance
 * is first created, and answers membership checks. The private init runs only from the
 * constructor, so later DB changes are not seen.
 */
package com.brametix.movie.helper;

import com.brametix.dbs.AMDB;
import com.brametix.entity.SubTitleEntity;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SubTitleHelper {
	
	/**
	 * init replaces this list as a whole, so the clear before it only empties the old list.
	 */
	private static List<String> ADULT_SUBTITLE_LIST = new ArrayList<>();
	
	
	private static SubTitleHelper INSTANCE;
	private SubTitleHelper() {
		init();
	}
	public static SubTitleHelper getInstance() {
		// The first call reads the subtitle list from the DB.
		if (INSTANCE==null) INSTANCE = new SubTitleHelper();
		return INSTANCE;
	}
	
	
	/**
	 * 자막 품번 목록을 DB에서 다시 읽는다.
	 */
	private synchronized void init() {
		ADULT_SUBTITLE_LIST.clear();
		
		
		List<SubTitleEntity> list = AMDB.getMediaDB().getSubTitleList();
		ADULT_SUBTITLE_LIST = list.stream().map(s -> s.getPartNo()).collect(Collectors.toCollection(ArrayList::new));
		
		
		
	}
	
	
	/**
	 * 해당 품번의 자막 파일 존재 여부를 리턴한다.
	 * 
	 * @param partNo
	 * @return
	 */
	public boolean hasSubFile(String partNo) {
		// A null or empty part number never matches.
		if (Utils.isEmpty(partNo)) return false;
		
		// Exact, case-sensitive match against the cached part numbers.
		if (ADULT_SUBTITLE_LIST.contains(partNo))  return true;
			
		
		return false;
	}

}
