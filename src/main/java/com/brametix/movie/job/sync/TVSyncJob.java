/*
 * Syncs TV metadata as an Eclipse job, following the same collect, index, per-file sync and
 * write-back flow as the movie job. Each file name is turned into a search keyword, and a cache
 * that lives for one run maps keywords to the first search result, so files that share a keyword
 * cause only one search. Matched files are flagged updatable and written back in a final pass.
 * Each result's actors are tagged with the job's media type and merged into the actor database or
 * the search index.
 */
package com.brametix.movie.job.sync;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.model.beans.BeansHelper;
import com.brametix.model.type.MediaType;
import com.brametix.movie.helper.CategoryHelper;
import com.brametix.movie.helper.MovieFileHelper;
import com.brametix.util.Utils;
import com.brametix.ws.daum.DaumTVService;
import com.brametix.ws.util.KeywordGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TVSyncJob extends AbstractSyncJob {
	private static final Logger logger = LoggerFactory.getLogger(TVSyncJob.class);

	public TVSyncJob() {
		super(MediaType.TV);
	}

	public TVSyncJob(List<MyFileFolder> folderList) {
		super(MediaType.TV, folderList);
	}

	@Override
	protected IStatus runSync(IProgressMonitor monitor) {
		// A cancel in the loop returns CANCEL_STATUS; any other exception is logged and the job
		// reports an error status.
		try {
			Collection<MovieFileEntity> mediaList = getMediaFileList();
			indexedFileProcessing(mediaList);
			mediaSync(mediaList, monitor);
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error : refreshMedaData : " + e.getMessage());
			// The returned status message carries the same prefix as the log line.
			return new Status(IStatus.ERROR, TVSyncJob.class.getName(), "Error : refreshMedaData : " + e.getMessage(), e);
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	private void mediaSync(Collection<MovieFileEntity> mediaList, IProgressMonitor monitor)
			throws InterruptedException {
		// This cache lives only for one mediaSync call. Hashtable rejects null keys, so a null
		// keyword would throw at get.
		Hashtable<String, MovieEntity> movieCache = new Hashtable<String, MovieEntity>();
		logger.debug("syncList:" + mediaList.size());
		monitor.beginTask("TV 미디어 싱크", mediaList.size());
		List<String> categoryList = new ArrayList<String>();
		for (MovieFileEntity myFile : mediaList) {
			// Progress advances before the sync check, so skipped files still count toward the
			// total given to beginTask.
			monitor.worked(1);
			monitor.setTaskName("TV 미디어 싱크중 : " + myFile.getFileName());
			if (myFile.isSync()) {
				continue;
			}
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
			if (myFile.getCover() == null) {
				MovieFileHelper.getCoverFileLocalPath(myFile);
				if (myFile.getCover() != null) {
					myFile.setUpdatable(true);
				}
			}
			syncTV(myFile, movieCache);
			addListCategory(categoryList, myFile);
		}
		mediaList.stream().forEach(m -> {
			if (m.getUpdatable()) {
				try {
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		CategoryHelper.updateCategory(mediaType, categoryList);
		monitor.done();
	}

	private void syncTV(MovieFileEntity myFile, Hashtable<String, MovieEntity> movieCache) {
		String keyword = KeywordGenerator.getKeywordForTV(myFile.getFileName());
		// For two files that yield the same keyword, the first searches and stores the result and
		// the second reads the cache. A search with no results stores nothing, so later files with
		// that keyword search again.
		MovieEntity mEntity = movieCache.get(keyword);
		if (mEntity == null) {
			List<MovieEntity> list = DaumTVService.searchTV(keyword, true);
			if (!Utils.isEmpty(list)) {
				// Only the first search result is used; the rest of the list is ignored.
				mEntity = list.get(0);
				movieCache.put(keyword, mEntity);
			}
		}
		if (mEntity != null) {
			BeansHelper.setMovieInfo(myFile, mEntity, false);
			myFile.setUpdatable(true);
			List<ActorEntity> actList = mEntity.getActorList();
			for (ActorEntity actor : actList) {
				// Tagging happens before the lookup, so an actor inserted as new carries the job's
				// media type name.
				actor.setEntType(mediaType.name());
				ActorEntity dbActor = AMDB.getActorDB().getActorByName(actor.getEntName(), IDBConnection.DBType.AMDB);
				if (dbActor != null) {
					// An existing actor is written back only when updateActorInfo returns true.
					boolean needUpdate = BeansHelper.updateActorInfo(actor, dbActor);
					if (needUpdate) {
						AMDB.getEntDB().updateEntity(dbActor);
						logger.debug("Actor가 Update 되었습니다.:" + dbActor.toString());
					}
					continue;
				}
				// Not in the database: the index copy is inserted if one exists, otherwise the
				// remote actor is inserted as new.
				ActorEntity indexedActor = AMIndexService.getInstance().searchActorEntity(actor.getEntName());
				if (indexedActor != null) {
					AMDB.getEntDB().insertEntity(indexedActor, IDBConnection.DBType.AMDB);
					logger.debug("Actor가 복원 되었습니다.:" + actor.toString());
				} else {
					AMDB.getEntDB().insertEntity(actor, IDBConnection.DBType.AMDB);
					logger.debug("Actor가 추가 되었습니다.:" + actor.toString());
				}
			}
		}
	}

}
