package com.brametix.dbs;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Rows;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;

/**
 * Entertainers of the library as the sync jobs and the favourite handlers save them (table actor
 * of AMDB, see {@link ActorDB}).
 */
public class EntDB {

	EntDB() {
	}

	/** Stores the entertainer; one already stored under its id is replaced. */
	public void insertEntity(ActorEntity entity, DBType dbType) {
		ActorDB.merge(entity, dbType);
	}

	/**
	 * Writes the entertainer's data to its row (found by id, else by name). A plain EntEntity
	 * leaves the actor-only columns (description, links, flag) as they are.
	 */
	public void updateEntity(EntEntity entity) {
		int rows = ActorDB.update(entity, DBType.AMDB, "entId", Rows.entId(entity));
		if(rows == 0 && !Rows.isEmpty(entity.getEntName())) {
			ActorDB.update(entity, DBType.AMDB, "entName", entity.getEntName());
		}
	}

	/** Writes the entertainer's data to the row with its id. */
	public void updateEntityById(ActorEntity entity) {
		ActorDB.update(entity, DBType.AMDB, "entId", Rows.entId(entity));
	}
}
