/*
 * Runs the movie metadata sync as an Eclipse job over the inherited media file list. The list goes
 * through indexedFileProcessing, then each file not yet synced gets a local cover lookup, a remote
 * movie lookup through WebSyncService and actor merging, and its categories are collected. The
 * per-file updatable flag is shared state between the loop and a final pass: only flagged files
 * are written back, and after that the collected categories are applied once.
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
import com.brametix.nls.AMMessages;
import com.brametix.util.Utils;
import com.brametix.ws.service.WebSyncService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieSyncJob extends AbstractSyncJob {
	private static final Logger logger = LoggerFactory.getLogger(MovieSyncJob.class);

	public MovieSyncJob() {
		super(MediaType.Movie);
	}

	public MovieSyncJob(List<MyFileFolder> folderList) {
		super(MediaType.Movie, folderList);
	}

	@Override
	protected IStatus runSync(IProgressMonitor monitor) {
		// A cancel in the loop becomes CANCEL_STATUS. Any other exception becomes an ERROR status,
		// and String.valueOf turns a null message into the text "null".
		try {
			Collection<MovieFileEntity> mediaList = getMediaFileList();
			indexedFileProcessing(mediaList);
			mediaSync(mediaList, monitor);
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error : refreshMedaData : " + e.getMessage());
			return new Status(IStatus.ERROR, MovieSyncJob.class.getName(), String.valueOf(e.getMessage()), e);
		} finally {
			// Runs on every exit path, including after mediaSync has already called done itself.
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	private void mediaSync(Collection<MovieFileEntity> mediaList, IProgressMonitor monitor)
			throws InterruptedException {
		logger.debug("syncList:" + mediaList.size());
		// The total is the full list size because worked(1) comes before the sync check, so
		// skipped files still advance the bar; 10 files with 4 already synced still count to 10.
		monitor.beginTask(AMMessages.Media_info_sync, mediaList.size());
		List<String> categoryList = new ArrayList<String>();
		for (MovieFileEntity myFile : mediaList) {
			monitor.worked(1);
			monitor.setTaskName(AMMessages.Media_info_sync + "..: " + myFile.getFileName());
			if (myFile.isSync()) {
				continue;
			}
			// Cancellation is checked only for files that still need syncing, and nothing gathered
			// so far is persisted, because the write-back pass comes after the loop.
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
			if (myFile.getCover() == null) {
				// The helper's return value is ignored; the call counts as a success only if it
				// left a cover on the entity, which then marks the file for writing.
				MovieFileHelper.getCoverFileLocalPath(myFile);
				if (myFile.getCover() != null) {
					myFile.setUpdatable(true);
				}
			}
			webSync(myFile);
			addListCategory(categoryList, myFile);
		}
		// Persists every flagged entity in the whole list. A failed update is only printed, so the
		// other files are still written.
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

	public void webSync(MovieFileEntity movieFile) {
		MovieEntity syncEntity = WebSyncService.getInstance().getNaverMovie(movieFile, 1);
		// No match leaves the file untouched and unflagged by this call.
		if (syncEntity == null)
			return;
		BeansHelper.setMovieInfo(movieFile, syncEntity, false);
		movieFile.setUpdatable(true);
		actorSync(movieFile, syncEntity.getActorList());
	}

	/**
	 * Clears the file's actors, then resolves each remote actor in order: database, then search
	 * index, then a plain insert. A database actor that already has a reference URL and an image
	 * is skipped without changes; a null actorList throws.
	 */
	public void actorSync(MovieFileEntity movieFile, List<ActorEntity> actorList) {
		movieFile.clearActor();
		for (ActorEntity actor : actorList) {
			ActorEntity dbActor = AMDB.getActorDB().getActorByName(actor.getEntName(), IDBConnection.DBType.AMDB);
			if (dbActor != null) {
				if (Utils.isNotEmpty(dbActor.getRefUrl()) && dbActor.getEntImage() != null) {
					continue;
				}
				BeansHelper.updateActorInfo(actor, dbActor);
				dbActor.setEntName(actor.getEntName());
				// The id is set to the actor's name, so lookups by name and by id use the same
				// value.
				dbActor.setEntId(actor.getEntName());
				dbActor.setEntNation(actor.getEntNation());
				dbActor.setEntGubun(actor.getEntGubun());
				AbstractSyncJob.actorImageCheckAndGenerate(dbActor);
				AMDB.getEntDB().updateEntityById(dbActor);
				movieFile.addActor(dbActor);
				continue;
			}
			// Reached only when the database has no actor of that name; the index copy is merged
			// and inserted instead of the remote one.
			ActorEntity indexedActor = AMIndexService.getInstance().searchActorEntity(actor.getEntName());
			if (indexedActor != null) {
				BeansHelper.updateActorInfo(actor, indexedActor);
				AbstractSyncJob.actorImageCheckAndGenerate(indexedActor);
				AMDB.getEntDB().insertEntity(indexedActor, IDBConnection.DBType.AMDB);
				continue;
			}
			AMDB.getEntDB().insertEntity(actor, IDBConnection.DBType.AMDB);
		}
	}


}
