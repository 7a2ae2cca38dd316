/*
 * Supplies suggestion strings to a text-assist field by querying one of two databases for values
 * of the configured field. The typed text becomes a SQL-style LIKE pattern. Long results are
 * shortened for display.
 */
package com.brametix.movie.autocomplete;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.AutoCompEntity;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.textassist.TextAssistContentProvider;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LocalAutoCompleteProvider extends TextAssistContentProvider {
	MediaType mediaType;
	String fieldName = "";
	IDBConnection.DBType dbType = IDBConnection.DBType.AMDB;
	public LocalAutoCompleteProvider(MediaType mediaType, IDBConnection.DBType dbType, String fieldName) {
		this.mediaType = mediaType;
		this.fieldName = fieldName;
		this.dbType = dbType;
	}
	@Override
	public List<String> getContent(String entry) {
		// Empty input and input that is blank after trimming both give an empty list, and no query
		// is made.
		if (Utils.isEmpty(entry)) {return new ArrayList<>();}
		
		entry = entry.trim();
		List<String> retList = new ArrayList<>();
		if (entry.length() >= 1) {
			List<AutoCompEntity> list = new ArrayList<>();
			// Without a field name no query runs, and the empty list is returned.
			if (!Utils.isEmpty(fieldName)) {
				// For partno and maker, the query matches by prefix, with "*" as a user wildcard.
				// For example, "ab*c" becomes "ab%c%", and "ab*" becomes "ab%%" and then collapses
				// to "ab%". Any other field matches anywhere, so "ab" becomes "%ab%".
				if (fieldName.toLowerCase().equals("partno") || 
						fieldName.toLowerCase().equals("maker")) {
					entry = entry.replace("*", "%");
					entry = entry+"%";
					entry = entry.replace("%%", "%");
				} else {
					entry = "%"+entry+"%";
				}
				
				// AMDB selects the movie-file database; every other DBType goes to the media
				// database.
				if (dbType == IDBConnection.DBType.AMDB) {
					list = AMDB.getMovieFileDB(	).getAutoComplete(fieldName, entry);
				} else {
					list = AMDB.getMediaDB().getAutoComplete(fieldName, entry); 
				}
			}
			
			for (AutoCompEntity entity : list) {
				String _value = entity.getValue();
				if (Utils.isNotEmpty(_value)) {
					// A 60-character value is cut to its first 49 characters plus "..", giving 51
					// characters. Empty values are dropped.
					if (_value.length() > 50) {
						_value = _value.substring(0, 49) + "..";
					}
					retList.add(_value);
				}
			}
			
			return retList;
		}
		return retList;
	}

}
