package com.brametix.core.helper;

import java.util.Comparator;
import java.util.List;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.sort.type.SortType;

/**
 * Sorting of the media file lists.
 */
public class AMSortUtils {

	/** File name, ignoring case. */
	private static final Comparator<MovieFileEntity> BY_NAME =
			Comparator.comparing(MovieFileEntity::getFileName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));

	private AMSortUtils() {
	}

	/**
	 * Sorts the list in place: FileName by file name (ignoring case), FileSize largest first and by
	 * file name among equal sizes. A null sort type sorts by file name.
	 */
	public static void mediaFileSort(SortType sortType, List<MovieFileEntity> list) {
		if(list == null || list.size() < 2) {
			return;
		}
		Comparator<MovieFileEntity> comparator = BY_NAME;
		if(sortType == SortType.FileSize) {
			comparator = Comparator.comparingLong(AMSortUtils::sizeOf).reversed().thenComparing(BY_NAME);
		}
		synchronized(list) {
			list.sort(comparator);
		}
	}

	private static long sizeOf(MovieFileEntity entity) {
		Long size = entity.getFileSize();
		return size == null ? 0 : size;
	}
}
