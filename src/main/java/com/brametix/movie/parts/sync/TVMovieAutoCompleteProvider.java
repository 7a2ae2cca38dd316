/*
 * Supplies autocomplete suggestions for the sync gallery's keyword field: for movies it returns
 * the titles of the Naver movie matches, and for any other media type it returns the strings from
 * the Nate lookup. The media type is set in the constructor and can be changed with setMediaType.
 */
package com.brametix.movie.parts.sync;

import com.brametix.entity.MovieEntity;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.textassist.TextAssistContentProvider;
import com.brametix.util.Utils;
import com.brametix.ws.daum.NateAutoComplete;
import com.brametix.ws.naver.movie.NaverMovieAutoComplete;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TVMovieAutoCompleteProvider extends TextAssistContentProvider {
  MediaType mediaType;

  public TVMovieAutoCompleteProvider(MediaType mediaType) {
    this.mediaType = mediaType;
  }

  public void setMediaType(MediaType mediaType) {
    this.mediaType = mediaType;
  }

  @Override
  public List<String> getContent(String entry) {
    if (Utils.isEmpty(entry)) {
      return new ArrayList<String>();
    }
    entry = entry.trim();
    List<String> retList = new ArrayList<String>();
    // Input made only of whitespace trims to an empty string and returns an empty list without a
    // lookup.
    if (entry.length() >= 1) {
      if (mediaType == MediaType.Movie) {
        List<MovieEntity> movieList = NaverMovieAutoComplete.getAutoComplete(entry);
        retList = movieList.stream().map(m -> m.getTitle()).collect(Collectors.toList());
      } else {
        retList = NateAutoComplete.autoComplete(entry);
      }
    }
    return retList;
  }

}
