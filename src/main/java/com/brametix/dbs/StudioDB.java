package com.brametix.dbs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.Rows;
import com.brametix.entity.StudioEntity;
import com.brametix.model.type.MediaType;

/**
 * Studios (makers). The studios of a media type are the makers of its files; the table studio of
 * AMDB keeps what the user set on a studio (the favourite rate).
 */
public class StudioDB {

	StudioDB() {
	}

	/**
	 * The makers of the media type's files, one entry per maker and media group (an empty maker
	 * included), with the number of files, most works first, and the stored rate.
	 */
	public List<StudioEntity> getMakerListByGroup(MediaType mediaType) {
		Map<String, Integer> rates = new HashMap<>();
		for(StudioEntity stored : Jdbc.query(DBType.AMDB, "SELECT * FROM studio", Rows::studio)) {
			rates.put(stored.getStudioName(), stored.getMyRate());
		}
		String type = mediaType == null ? "" : mediaType.name();
		return Jdbc.query(DBType.AMDB, "SELECT maker, mediaGroup, COUNT(*) AS cnt FROM " + MovieFileDB.TABLE
				+ " WHERE mediaType = ? AND filePath NOT LIKE 'Virtual:%' GROUP BY maker, mediaGroup ORDER BY cnt DESC, maker",
				rs -> {
					StudioEntity studio = new StudioEntity(rs.getString("maker"));
					studio.setMediaType(type);
					studio.setMediaGroup(Rows.nvl(rs.getString("mediaGroup")));
					studio.setWorkCnt(rs.getInt("cnt"));
					studio.setMyRate(rates.getOrDefault(studio.getStudioName(), 0));
					return studio;
				}, type);
	}

	/**
	 * The studio of a maker name: the stored row, else what the files tell (media type and group
	 * of most of its files), else a studio known only by name; with its number of files.
	 */
	public StudioEntity getStudioByMaker(String maker) {
		String name = Rows.nvl(maker);
		StudioEntity studio = Jdbc.queryOne(DBType.AMDB, "SELECT * FROM studio WHERE studioName = ?", Rows::studio, name);
		StudioEntity fromFiles = Jdbc.queryOne(DBType.AMDB, "SELECT mediaType, mediaGroup, COUNT(*) AS cnt FROM " + MovieFileDB.TABLE
				+ " WHERE maker = ? AND filePath NOT LIKE 'Virtual:%' GROUP BY mediaType, mediaGroup ORDER BY cnt DESC", rs -> {
					StudioEntity s = new StudioEntity(name);
					s.setMediaType(rs.getString("mediaType"));
					s.setMediaGroup(rs.getString("mediaGroup"));
					return s;
				}, name);
		if(studio == null) {
			studio = fromFiles != null ? fromFiles : new StudioEntity(name);
		} else if(fromFiles != null) {
			if(Rows.isEmpty(studio.getMediaType())) {
				studio.setMediaType(fromFiles.getMediaType());
			}
			if(Rows.isEmpty(studio.getMediaGroup())) {
				studio.setMediaGroup(fromFiles.getMediaGroup());
			}
		}
		studio.setWorkCnt((int) Jdbc.count(DBType.AMDB, "SELECT COUNT(*) FROM " + MovieFileDB.TABLE
				+ " WHERE maker = ? AND filePath NOT LIKE 'Virtual:%'", name));
		return studio;
	}

	/** Stores the studio with its rate (favourite when above 0). */
	public void updateFavStudio(StudioEntity studio) {
		Jdbc.update(DBType.AMDB, "MERGE INTO studio (studioName, mediaType, mediaGroup, myRate) KEY (studioName) VALUES (?, ?, ?, ?)",
				Rows.nvl(studio.getStudioName()), Rows.nvl(studio.getMediaType()), Rows.nvl(studio.getMediaGroup()),
				studio.getMyRate());
	}
}
