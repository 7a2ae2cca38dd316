package com.brametix.dbs;

import java.util.List;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.NameList;
import com.brametix.dbs.impl.Rows;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyGroupEntity;

/**
 * The user's collections (table my_group of AMDB). A file lists the ids of its collections in
 * its myGroup column.
 */
public class MyGroupDB {

	MyGroupDB() {
	}

	/** The collection with the id, or null. */
	public MyGroupEntity getMyGroup(int groupId) {
		return Jdbc.queryOne(DBType.AMDB, "SELECT * FROM my_group WHERE groupId = ?", rs -> {
			MyGroupEntity group = new MyGroupEntity();
			group.setGroupId(rs.getInt("groupId"));
			group.setGroupName(rs.getString("groupName"));
			group.setMediaType(rs.getString("mediaType"));
			return group;
		}, groupId);
	}

	/** Takes a collection id off the file and stores the file's list; the list left. */
	public List<String> removeMyGroup(MovieFileEntity file, String groupKey) {
		String text = NameList.remove(file.getMyGroup(), groupKey);
		Jdbc.update(DBType.AMDB, "UPDATE " + MovieFileDB.TABLE + " SET myGroup = ? WHERE filePath = ?", text, Rows.nvl(file.getFilePath()));
		return NameList.parse(text);
	}
}
