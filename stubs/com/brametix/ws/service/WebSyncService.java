/*
 * Small working replacement for the automatic movie lookup against a Korean portal: only the
 * members this program calls. It finds a file's title in the made-up movie catalogue of
 * StandInCatalogue, by the "MOVIE-<code>" in the file's part number or name, else by the title
 * cleaned from the file name.
 */
package com.brametix.ws.service;

import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.rule.PartNoCleaner;
import com.brametix.model.rule.PartNoManager;
import com.brametix.ws.naver.movie.NaverMovieAutoComplete;
import com.brametix.ws.naver.movie.NaverMovieSearcher;

import java.util.List;

public class WebSyncService {

	private static final WebSyncService instance = new WebSyncService();

	private WebSyncService() {
	}

	public static WebSyncService getInstance() {
		return instance;
	}

	/**
	 * The full entry for the file: the one its part number names, else the rank-th search hit
	 * for its title (1 is the best hit); null when there is none.
	 */
	public MovieEntity getNaverMovie(MovieFileEntity file, int rank) {
		if(file == null) return null;
		NaverMovieSearcher searcher = new NaverMovieSearcher();
		String partNo = file.getPartNo();
		if(!PartNoManager.getInstance().isNaverPartNoMovie(partNo)) {
			partNo = PartNoManager.getInstance().getPartNo("Movie", file.getFileName());
		}
		if(PartNoManager.getInstance().isNaverPartNoMovie(partNo)) {
			MovieEntity movie = searcher.getMovieByPartNo(partNo);
			if(movie != null) return movie;
		}
		String title = file.getTitle() == null || file.getTitle().trim().isEmpty() ? file.getFileName() : file.getTitle();
		List<MovieEntity> hits = NaverMovieAutoComplete.getAutoComplete(PartNoCleaner.cleanTitleForMovie(title));
		int index = Math.max(1, rank) - 1;
		if(index >= hits.size()) return null;
		return searcher.getMovieByPartNo(hits.get(index).getPartNo());
	}
}
