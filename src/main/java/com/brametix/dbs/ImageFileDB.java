package com.brametix.dbs;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.NameList;
import com.brametix.dbs.impl.Rows;
import com.brametix.entity.ImageFileEntity;

/**
 * The image library: image files stored like all media files (table movie_file of AMDB, media
 * type Image or AdultImage).
 */
public class ImageFileDB {

	ImageFileDB() {
	}

	/** Writes the image's catalogue information (titles, names, tags, cover) to its row. */
	public void updateImageFile(ImageFileEntity image) {
		Jdbc.update(DBType.AMDB, "UPDATE " + MovieFileDB.TABLE + " SET partNo = ?, title = ?, entName = ?, category = ?, myTag = ?,"
				+ " maker = ?, label = ?, mediaGroup = ?, region = ?, releasedDate = ?, director = ?, description = ?, refUrl = ?,"
				+ " coverUrl = ?, cover = ? WHERE filePath = ?", Rows.nvl(image.getPartNo()), Rows.nvl(image.getTitle()),
				NameList.normalize(image.getEntName()), NameList.normalize(image.getCategory()), NameList.normalize(image.getMyTag()),
				Rows.nvl(image.getMaker()), Rows.nvl(image.getLabel()), Rows.nvl(image.getMediaGroup()), Rows.nvl(image.getRegion()),
				Rows.nvl(image.getReleasedDate()), Rows.nvl(image.getDirector()), Rows.nvl(image.getDesc()),
				Rows.nvl(image.getRefUrl()), Rows.nvl(image.getCoverUrl()), image.getCover(), Rows.nvl(image.getFilePath()));
	}
}
