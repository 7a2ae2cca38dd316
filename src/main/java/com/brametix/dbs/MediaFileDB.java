package com.brametix.dbs;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.Rows;
import com.brametix.entity.MovieFileEntity;

/**
 * Adding media files to the library and following them when they are renamed or moved on disk
 * (table movie_file of AMDB).
 */
public class MediaFileDB {

	MediaFileDB() {
	}

	/**
	 * Stores a new file (or wish-list entry); a row already stored under its path is replaced.
	 * A file without document id gets one (see MovieFileDB#getMovieFileByDocId).
	 */
	public void insertMediaFile(MovieFileEntity file) {
		MovieFileDB.assignDocId(file);
		Jdbc.update(DBType.AMDB, "MERGE INTO " + MovieFileDB.TABLE + " (" + Rows.FILE_COLUMNS + ") KEY (filePath) VALUES ("
				+ Rows.marks(Rows.FILE_COLUMNS) + ")", Rows.fileValues(file));
	}

	/**
	 * Moves the file's row to its new path ({@code newFilePath}) and stores its part number; the
	 * entity then carries the new path and name. Nothing happens without a new path.
	 * @return the entity
	 */
	public MovieFileEntity renameFilePath(MovieFileEntity file) {
		return changePath(file, true);
	}

	/** Moves the file's row to its new path ({@code newFilePath}), e.g. after moving the file to another folder. */
	public void fileMove(MovieFileEntity file) {
		changePath(file, false);
	}

	private MovieFileEntity changePath(MovieFileEntity file, boolean withPartNo) {
		String oldPath = file.getFilePath();
		String newPath = file.getNewFilePath();
		if(Rows.isEmpty(newPath) || newPath.equals(oldPath)) {
			return file;
		}
		MovieFileEntity moved = new MovieFileEntity();
		moved.setFilePath(newPath);
		String dirPath = moved.getDirPath();
		String fileName = moved.getFileName();
		Jdbc.inTransaction(DBType.AMDB, con -> {
			// a row left under the new path belongs to a file that is no longer there
			Jdbc.update(con, "DELETE FROM " + MovieFileDB.TABLE + " WHERE filePath = ?", newPath);
			if(withPartNo) {
				return Jdbc.update(con, "UPDATE " + MovieFileDB.TABLE
						+ " SET filePath = ?, dirPath = ?, fileName = ?, partNo = ? WHERE filePath = ?", newPath, dirPath, fileName,
						Rows.nvl(file.getPartNo()), oldPath);
			}
			return Jdbc.update(con, "UPDATE " + MovieFileDB.TABLE + " SET filePath = ?, dirPath = ?, fileName = ? WHERE filePath = ?",
					newPath, dirPath, fileName, oldPath);
		});
		file.setFilePath(newPath);
		return file;
	}
}
