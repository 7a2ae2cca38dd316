package com.brametix.model.sort;

import java.util.Comparator;

import com.brametix.entity.MovieFileEntity;

/**
 * Orders media files by last view date, most recent first; files never viewed come last.
 * View dates are the program's "yyyy-MM-dd HH:mm:ss" strings, so they compare as text.
 */
public class SeeDateDesc implements Comparator<MovieFileEntity> {

	@Override
	public int compare(MovieFileEntity o1, MovieFileEntity o2){
		String d1 = o1.getViewDate();
		String d2 = o2.getViewDate();
		boolean empty1 = d1 == null || d1.isEmpty();
		boolean empty2 = d2 == null || d2.isEmpty();
		if(empty1 || empty2){
			return Boolean.compare(empty1, empty2);
		}
		return d2.compareTo(d1);
	}
}
