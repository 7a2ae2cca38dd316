/*
 * Builds and runs background synchronization jobs over a set of media files keyed by file path.
 * The files come from either a folder list, which is scanned when the job runs, or an explicit
 * file list given up front. run always scans folders first and then hands control to the
 * subclass's runSync, which works on the merged file map. Shared helpers decide whether a file is
 * already synced, fill files and actors from the search index, and download missing actor
 * thumbnails.
 */
package com.brametix.movie.job.sync;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.model.beans.BeansHelper;
import com.brametix.model.type.MediaType;
import com.brametix.movie.helper.MovieFolderLoader;
import com.brametix.nls.AMMessages;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Subclasses supply runSync; the static factories pick the concrete job for Adult, Movie and TV
 * and return null for any other media type.
 */
public abstract class AbstractSyncJob extends Job {
	
	protected MediaType mediaType;
	
	/**
	 * Defaults to empty, so jobs built from a file list skip folder scanning entirely.
	 */
	private List<MyFileFolder> folderList = new ArrayList<>();
	
	/**
	 * Holds every file this job will process, keyed by file path, so later folders overwrite
	 * earlier entries with the same path.
	 */
	private Map<String, MovieFileEntity> movieFileHash = new HashMap<String, MovieFileEntity>();
	
	public static AbstractSyncJob getFolderSyncJob(MediaType mediaType, List<MyFileFolder> folderList) {
		AbstractSyncJob syncJob = null;
		if(mediaType == MediaType.Adult) {
			syncJob = new AdultSyncJob(folderList);
		} else if(mediaType == MediaType.Movie) {
			syncJob = new MovieSyncJob(folderList);
		} else if(mediaType == MediaType.TV) {
			syncJob = new TVSyncJob(folderList);
		}
		return syncJob;
	}

	/**
	 * Unlike the folder factory, this loads the target files immediately, before the job is
	 * scheduled.
	 */
	public static AbstractSyncJob getMediaSyncJob(MediaType mediaType, List<MovieFileEntity> movieFileList) {
		AbstractSyncJob syncJob = null;
		if(mediaType == MediaType.Adult) {
			syncJob = new AdultSyncJob();
		} else if(mediaType == MediaType.Movie) {
			syncJob = new MovieSyncJob();
		} else if(mediaType == MediaType.TV) {
			syncJob = new TVSyncJob();
		}

		if(syncJob != null) {
			syncJob.setSyncTargetList(movieFileList);
		}
		return syncJob;
	}


	public AbstractSyncJob(MediaType mediaType) {
		super("Sync"); //$NON-NLS-1$
		this.mediaType = mediaType;
	}

	public AbstractSyncJob(MediaType mediaType, List<MyFileFolder> folderList) {
		super("Sync"); //$NON-NLS-1$
		this.mediaType = mediaType;
		this.folderList = folderList;
	}

	protected void setSyncTargetList(List<MovieFileEntity> movieFileList) {
		// Collectors.toMap throws IllegalStateException if two entities share a file path, so the
		// input list must not contain duplicate paths.
		movieFileHash = movieFileList.stream().collect(Collectors.toMap(FileTypeEntity::getFilePath, Function.identity()));
	}
	
	@Override
	public IStatus run(IProgressMonitor monitor) {		
		monitor.setTaskName(AMMessages.Extracting_work_file);
		// The loader receives no progress monitor during extraction; only the task name above is
		// shown.
		extractFolderFileList(null);
		
		return runSync(monitor);
	}
	
	protected void extractFolderFileList(IProgressMonitor monitor) {
		if(folderList.isEmpty()) {
			return;
		}
		
		for(MyFileFolder folder : folderList) {
			try {
				// When the job has no media type, the first folder's type is adopted and then kept
				// for every later folder.
				if(mediaType == null) {
					mediaType = folder.getMediaType();
				}
				
				MovieFolderLoader movieFileLoader = new MovieFolderLoader(folder, mediaType, true, false);
				
				Map<String, MovieFileEntity> fileMap = movieFileLoader.folderDataLoading(monitor, false);
				movieFileHash.putAll(fileMap);
				
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected abstract IStatus runSync(IProgressMonitor monitor);

	protected void indexedFileProcessing(Collection<MovieFileEntity> movieFileList) {
		for(MovieFileEntity myFile : movieFileList) {
			boolean isSync = isSynced(myFile);
			if(!isSync) {
				// Only files not yet synced are looked up in the index; a hit copies its metadata
				// onto the file and flags it for a database update.
				MovieFileEntity indexedEntity = AMIndexService.getInstance().searchIndexedEntity(myFile);
				System.out.println("1111:");
				if(indexedEntity != null) {
					BeansHelper.setMovieFileInfo(indexedEntity, myFile);
					myFile.setUpdatable(true);
				}
			}
		}
	}

	/**
	 * For each entity name: a stored actor that already has an image is left alone; an unknown
	 * name is inserted from the index if found; a stored actor without an image is updated only
	 * when the indexed copy has an image.
	 */
	public void indexedActorProcessiong(MovieFileEntity movieFile) {
		for(String entName : movieFile.getEntNameList()) {
			ActorEntity dbActor = AMDB.getActorDB().getActorByName(entName, IDBConnection.DBType.AMDB);
			if(dbActor != null) {
				if(dbActor.getEntImage() != null) {
					continue;
				}
			} else {
				ActorEntity indexedActor = AMIndexService.getInstance().searchActorEntity(entName);
				if(indexedActor != null) {
					AMDB.getEntDB().insertEntity(indexedActor, IDBConnection.DBType.AMDB);
				}
				continue;
			}


			ActorEntity indexedActor = AMIndexService.getInstance().searchActorEntity(entName);
			if(indexedActor != null && indexedActor.getEntImage() != null) {
				BeansHelper.updateActorInfo(indexedActor, dbActor);
				AMDB.getEntDB().updateEntityById(dbActor);
			}
			
		}
	}

	/**
	 * Adult files need part number, cover and maker; other types accept either maker or release
	 * date alongside part number and cover.
	 */
	public boolean isSynced(MovieFileEntity myFile) {
		boolean isSync = false;
		if(MediaType.Adult == mediaType) {
			isSync = (Utils.isNotEmpty(myFile.getPartNo()) && myFile.getCover() != null && Utils.isNotEmpty(myFile.getMaker()));				
		} else {
			isSync = Utils.isNotEmpty(myFile.getPartNo()) && myFile.getCover() != null && (Utils.isNotEmpty(myFile.getMaker()) || Utils.isNotEmpty(myFile.getReleasedDate()));
		}
		return isSync;
	}

	protected Collection<MovieFileEntity> getMediaFileList() {
		return movieFileHash.values();
	}
	
	public MovieFileEntity getMovieFileEntity(String filePath) {
		return movieFileHash.get(filePath);
	}

	protected void addListCategory(List<String> categoryList, MovieFileEntity myFile) {
		// Only files listing at least one entity name contribute categories; the contains check
		// keeps each category once in first-seen order.
		if(Utils.isEmpty(myFile.getEntNameList())) {
	    	return;
	    }
		
		List<String> cateList = myFile.getCategoryList();
		for(String cate : cateList) {
			if(!categoryList.contains(cate)) {
				categoryList.add(cate);
			}
		}
	}

	/**
	 * Downloads a thumbnail only when the image is missing and a URL exists; returns true only if
	 * the download succeeded, and a failed download returns false.
	 */
	public static boolean actorImageCheckAndGenerate(ActorEntity actorEntity) {

		if(actorEntity.getEntImage() == null && Utils.isNotEmpty(actorEntity.getEntImageUrl())) {
			try {
				byte[] imgData = ImageUtil.getActorThumbImage(actorEntity.getEntImageUrl());
				actorEntity.setEntImage(imgData);
				return true;
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
