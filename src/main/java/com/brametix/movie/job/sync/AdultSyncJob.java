/*
 * Synchronizes adult media files with stored movie metadata, then registers or refreshes the
 * actors they mention. runSync first fills unsynced files from the search index, then mediaSync
 * walks every file: it resolves a local cover, matches the file's part number against the media
 * database and records actors and categories. Files flagged as updatable are written back after
 * the loop, followed by actor and category updates. Cancellation surfaces as an
 * InterruptedException that runSync turns into a cancel status.
 */
package com.brametix.movie.job.sync;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.logger.Log;
import com.brametix.model.beans.BeansHelper;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.EntGubunType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.helper.CategoryHelper;
import com.brametix.movie.helper.MovieFileHelper;
import com.brametix.nls.AMMessages;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdultSyncJob extends AbstractSyncJob {
	
	private static final Logger logger = LoggerFactory.getLogger(AdultSyncJob.class);
	
	/**
	 * Not read anywhere in this class.
	 */
	Hashtable<String, MovieEntity> movieHash = new Hashtable<String, MovieEntity>();
	
	public AdultSyncJob() {
		super(MediaType.Adult);
	}

	public AdultSyncJob(List<MyFileFolder> folderList) {
		super(MediaType.Adult, folderList);
		// Folder-based jobs are marked as user jobs in the Eclipse job framework.
		setUser(true);
	}

	@Override
	protected IStatus runSync(IProgressMonitor monitor) {
		try {
			Collection<MovieFileEntity> mediaList = getMediaFileList();
			indexedFileProcessing(mediaList);
			
			mediaSync(mediaList, monitor);			
		} catch(InterruptedException e ) {
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error : refreshMedaData : "+e.getMessage()); //$NON-NLS-1$
			return new Status(IStatus.ERROR, AdultSyncJob.class.getName(), "Error : refreshMedaData : " + e.getMessage(), e);
		}finally {
			// Runs on every exit path, including cancel and error.
			monitor.done();			
		}
		return Status.OK_STATUS;
	}
	
	private void mediaSync(Collection<MovieFileEntity> mediaList, IProgressMonitor monitor) throws InterruptedException {
		monitor.beginTask(AMMessages.Media_info_sync, mediaList.size());
		Hashtable<String, MovieFileEntity> reqActorItems = new Hashtable<String, MovieFileEntity>();
		
		List<String> categoryList = new ArrayList<String>();

		for(MovieFileEntity myFile : mediaList) {
			// Progress advances before the synced check so the total set in beginTask is reached
			// even when files are skipped.
			monitor.worked(1);
			monitor.setTaskName(AMMessages.Media_info_sync+"..: "+myFile.getFileName()); //$NON-NLS-1$

			if(myFile.isSync()) {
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

			dbSync(myFile);			
			
			addListReqActor(reqActorItems, myFile);
			addListCategory(categoryList, myFile);			
		}
		
		// Writes happen only after the loop, so a cancel during the loop leaves no file updates
		// persisted; a failing write is printed and the remaining files are still saved.
		mediaList.stream().forEach(m -> {
			if(m.getUpdatable()) {
				try {
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(m);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		actorUpdate(reqActorItems, monitor); // 배우정보 업데이트
		CategoryHelper.updateCategory(mediaType, categoryList);

		monitor.done();

	}
	
	
	private void dbSync(MovieFileEntity myFile) {
		// The part number is always re-derived from the file name; an empty result logs an error
		// and leaves the file untouched.
		String partNo = PartNoManager.getInstance().getAdultPartNo(myFile.getFileName());
		if(Utils.isEmpty(partNo)) {
			Log.sendError(AMMessages.Can_not_extract_partno+":"+myFile.getFileName()  ); //$NON-NLS-1$
			return;
		}
		
		if(!partNo.equals(myFile.getPartNo())) {
			myFile.setPartNo(partNo);
			myFile.setUpdatable(true);
		}
		
		List<MovieEntity> movieList = AMDB.getMediaDB().getMovieForSync(myFile.getPartNo());
		
		if(Utils.isEmpty(movieList)) {
			return;
		}		
		
		// When several movies match, only the first returned is used.
		MovieEntity movie = movieList.get(0);
		Log.sendInfo( AMMessages.Media_info_sync+".." +":"+movie.getPartNo()); //$NON-NLS-1$ //$NON-NLS-2$
			
		// A download is attempted only when neither the file nor the matched movie has a cover and
		// the movie has a URL; the image is stored on the movie so setMovieInfo can copy it
		// across.
		if(myFile.getCover() == null) {
			byte[] coverImg = movie.getCover();
			if(coverImg == null) {
				if(Utils.isNotEmpty(movie.getCoverUrl())) {
					// image download from web
					try {
						coverImg = ImageUtil.getThumbImage(movie.getCoverUrl());
						movie.setCover(coverImg);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
		BeansHelper.setMovieInfo(myFile, movie, false);
		myFile.setUpdatable(true);
	}
	
	
	private void actorUpdate(Hashtable<String, MovieFileEntity> hash, IProgressMonitor monitor) throws InterruptedException {
		monitor.setTaskName(AMMessages.Update_actor_info);
		
		// Iterates over a snapshot of the actor names collected by addListReqActor.
		List<String> actorItems = new ArrayList<String>(hash.keySet());
		for(String actor : actorItems) {
			if(Utils.isEmpty(actor)) {
				continue;
			}
			monitor.setTaskName(AMMessages.Update_actor_info+ ": "+actor); //$NON-NLS-1$
			
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
						
			MovieFileEntity myFile = hash.get(actor);
			
			// Group and region come from the first file that named this actor.
			String entGubun = myFile.getMediaGroup();
			String nation = myFile.getRegion();
			
			// Empty or Unknown groups default to UnCensored.
			if(Utils.isEmpty(entGubun) || entGubun.equals(EntGubunType.Unknown.name())) {
				entGubun = EntGubunType.UnCensored.name();
			}
			
			try {
				ActorEntity actorEntity = AMDB.getActorDB().getActorByName(actor, IDBConnection.DBType.AMDB);
				
				// Existing actors only get a missing image downloaded, and are saved only if that
				// succeeded.
				if(actorEntity != null) {
					boolean updated = actorImageCheckAndGenerate(actorEntity);
					if(updated) {
						AMDB.getEntDB().updateEntity(actorEntity);
					}
					
				} else {
					// insert new actor
					Log.sendInfo(AMMessages.Added_actor+": "+ actor); //$NON-NLS-1$
					
					actorEntity = AMIndexService.getInstance().searchActorEntity(actor);
					
					if(actorEntity != null) {
						if(! mediaType.name().equals(actorEntity.getEntType())) {
							actorEntity.setEntType(mediaType.name());
						}
						
						if(Utils.isEmpty(actorEntity.getEntGubun())) {
							actorEntity.setEntGubun(entGubun);
						}
						
						if(Utils.isEmpty(actorEntity.getEntNation())) {
							actorEntity.setEntNation(nation);
						}
						
						actorImageCheckAndGenerate(actorEntity);
						AMDB.getEntDB().insertEntity(actorEntity, IDBConnection.DBType.AMDB);
						
					} else {
						// With no index hit, a media database record is reused if present,
						// otherwise a blank entity is created; either way ID and name are set to
						// the actor string.
						actorEntity = AMDB.getActorDB().getActorByName(actor, IDBConnection.DBType.MediaDB);
						if(actorEntity == null) {
							actorEntity = new ActorEntity();
						}
						actorEntity.setEntId(actor);
						actorEntity.setEntName(actor);
						actorEntity.setEntType(mediaType.name());
						
						actorImageCheckAndGenerate(actorEntity);
						
						if(Utils.isEmpty(actorEntity.getEntGubun())) {
							actorEntity.setEntGubun(entGubun);
						}
						
						if(Utils.isEmpty(actorEntity.getEntNation())) {
							actorEntity.setEntNation(nation);
						}
						
						AMDB.getEntDB().insertEntity(actorEntity, IDBConnection.DBType.AMDB);
					}
				}
			}catch(Exception e) {
				logger.error("Actor Update Error:"+actor +" / "+ e.getMessage());
			}
			
			
		}
	}
	
	protected void addListReqActor(Hashtable<String, MovieFileEntity> reqActorItems, MovieFileEntity myFile) {
		if(Utils.isEmpty(myFile.getEntNameList())) {
	    	return;
	    }
		
		List<String> actList = myFile.getEntNameList();
		for(String act : actList) {
			// The first file that names an actor is kept; later files naming the same actor are
			// ignored.
			if(!reqActorItems.containsKey(act)) {
				reqActorItems.put(act, myFile);
			}
		}
	}
}
