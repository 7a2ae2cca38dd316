/*
 * Checks MovieFileHelper.partGrouping, which collapses the parts of one work into a single entry.
 * Files sharing a part number, or sharing the name before a CD or episode mark, become one group
 * headed by their first file. A file with no partner stays as a plain entry. A second case turns
 * grouping off and expects every file back.
 */
package com.brametix.movie.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.brametix.entity.MovieFileEntity;

/**
 * The gallery's grouping of the parts of one work: by part number, else by the name in front of its
 * CD or episode mark.
 */
class MovieFileHelperTest {

	/**
	 * Builds an unsaved entity with only a file name and a part number set, leaving every other
	 * field at its default.
	 */
	private static MovieFileEntity file(String name, String partNo){
		MovieFileEntity file = new MovieFileEntity();
		file.setFileName(name);
		file.setPartNo(partNo);
		return file;
	}

	@Test
	void partsOfOneWorkMakeOneGroup(){
		// The lowercase cd2 is expected to join CD1, so the CD mark is matched whatever its case.
		List<MovieFileEntity> files = new ArrayList<>(List.of(file("Great Movie CD1", null), file("Great Movie cd2", null),
				file("Show.S01E01.720p", null), file("Show.S01E02.720p", null), file("ABC-123 first", "ABC-123"),
				file("ABC-123 second", "ABC-123"), file("Alone", null)));
		List<MovieFileEntity> groups = MovieFileHelper.partGrouping(files, true);

		// Seven files become four entries, each named after the first file of its group in input
		// order: the two CD parts, the two season 1 episodes, the two ABC-123 files, and the lone
		// file.
		assertEquals(List.of("Great Movie CD1", "Show.S01E01.720p", "ABC-123 first", "Alone"),
				groups.stream().map(MovieFileEntity::getFileName).toList());
		for(int i = 0; i < 3; i++){
			assertTrue(groups.get(i).isGroup());
			assertEquals(2, groups.get(i).getSubFileCnt());
		}
		assertFalse(groups.get(3).isGroup());
		assertEquals(1, groups.get(3).getSubFileCnt());
		// The argument list still holds all seven files, so the grouped result is built apart from
		// the list passed in.
		assertEquals(7, files.size());
	}

	@Test
	void withoutGroupingEveryFileStays(){
		List<MovieFileEntity> files = List.of(file("Great Movie CD1", null), file("Great Movie CD2", null));
		// With the flag false both CD parts come back as separate entries.
		assertEquals(2, MovieFileHelper.partGrouping(files, false).size());
	}
}
