/*
 * Supplies suggestion lists to the search field's text assist, keeping the media type it was built
 * with, which setMediaType can replace.
 */
package com.brametix.movie.parts.related;

import com.brametix.model.type.MediaType;
import com.brametix.nebula.textassist.TextAssistContentProvider;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RelatedAutoCompleteProvider extends TextAssistContentProvider {
	
	MediaType mediaType;
	
	public RelatedAutoCompleteProvider(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}
	
	@Override
	public List<String> getContent(String entry) {
		
		// An entry that Utils.isEmpty rejects gets a new empty list; otherwise the entry is
		// trimmed and a fresh list is returned.
		if (Utils.isEmpty(entry)) {
			return new ArrayList<>();
		}
		
		entry = entry.trim();
		
		List<String> retList = new ArrayList<>();
		if (entry.length() >= 1) {

			MediaType type = MediaType.Adult;
		}
		return retList;
	};

}
