/*
 * Reconciles one media folder's files on disk with their stored movie-file records and keeps those
 * records current. folderDataLoading first loads the folder's records. Unless the drive is offline
 * or freezing mode is on, it drops records whose file is gone, then walks the files on disk. Each
 * unseen file gets a new record built from file, index, folder and name rules and is inserted.
 * Each known file is rechecked and written back only when a step flagged it updatable. Actor names
 * met along the way collect in entHash and are inserted or enriched after the walk, and new files
 * lacking cover or credits can then go to a media sync job.
 */
package com.brametix.movie.helper;

import com.brametix.core.file.FileGathering;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.logger.Log;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.beans.BeansHelper;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.persist.FileIDHelper;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.rule.west.AdultPattern;
import com.brametix.model.rule.west.WestFileInfo;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.FolderMediaGroupType;
import com.brametix.model.type.FolderNameType;
import com.brametix.model.type.MediaGroupType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.model.type.PartGubunType;
import com.brametix.movie.helper.internal.MovieFileLoadRuler;
import com.brametix.movie.job.sync.AbstractSyncJob;
import com.brametix.util.DateUtils;
import com.brametix.util.FileUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.PatternUtil;
import com.brametix.util.StringUtils;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieFolderLoader {
	private static final Logger logger = LoggerFactory.getLogger(MovieFolderLoader.class ) ;
	/**
	 * Folder being loaded; its path, drive status, root folder, type and per-folder rules
	 * (part-number use, nation, media group, name type) steer every step below.
	 */
	private MyFileFolder folder ;
	private MediaType mediaType ;
	/**
	 * When true, records and files are taken from subfolders too, both in the DB query and in
	 * FileGathering.
	 */
	private boolean subOpen ;
	/**
	 * When true, the folder is read from the DB only: no pruning, no disk walk, no updates.
	 */
	private boolean isFreezingMode ;
	
	/**
	 * Actor names collected across all files this loader handles, keyed by name. The map is never
	 * cleared, so each fileSyncLoading call reprocesses every actor gathered by earlier calls on
	 * the same instance.
	 */
	Hashtable<String, ActorEntity> entHash = new Hashtable<String, ActorEntity>() ;
	public MovieFolderLoader( MyFileFolder folder, MediaType mediaType, boolean subOpen, boolean isFreezingMode ) {
		this.folder = folder ;
		this.mediaType = mediaType ;
		this.subOpen = subOpen ;
		this.isFreezingMode = isFreezingMode ;
	}
	
	/**
	 * Builds the path-keyed map of stored records. Pruning runs only for an online drive outside
	 * freezing mode, so an offline drive keeps its records untouched.
	 */
	private Map<String, MovieFileEntity> getDBFileMap() {
		List<MovieFileEntity> dbFileList  = null;
		PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileByDirPath(folder.getPath(), subOpen) ;
		dbFileList = pageInfo.getList();
		if(folder.getDriveStatus() != DriveStatus.Offline && isFreezingMode == false) {
			Iterator<MovieFileEntity> iter = dbFileList.listIterator();  
			while(iter.hasNext()){  
				MovieFileEntity checkFile = iter.next();
				// Virtual entries have no physical file, so they are never checked against the
				// disk.
				if(checkFile.isVirtual()) continue ;
				String filePath = checkFile.getFilePath() ;
				File file = new File(filePath) ;
				try {
					String canonicalPath  = file.getCanonicalPath() ;
					// A record is removed when the file is missing or when the stored path differs
					// from the canonical form, for example by case or a symbolic link. Such a file
					// is found again under its canonical path by the disk walk and re-added as
					// new.
					if(!file.exists() || !canonicalPath.equals(filePath)) {
						iter.remove();
						AMDB.getMovieFileDB().deleteMovieFile(filePath) ;
						Log.sendInfo("동기화 모드 : 존재하지 않는 파일의 DB정보 삭제 ->" + filePath) ;
					}
				} catch (Exception e) {
					// If the path cannot be resolved, the record is treated as broken and deleted
					// as well.
					Log.sendError(">File Error(Name or Path) : " + filePath) ;
					iter.remove();
					AMDB.getMovieFileDB().deleteMovieFile(filePath) ;
				}
			}
		}
		// Collectors.toMap throws IllegalStateException on a duplicate key, so this relies on
		// stored file paths being unique.
		Map<String, MovieFileEntity> movieFileMap = dbFileList.stream()
				.collect(Collectors.toMap(FileTypeEntity::getFilePath, Function.identity()));
        return movieFileMap;
	}
	
	/**
	 * Entry point. Pruning must come before the disk walk so the map holds only records whose file
	 * still exists. The walk then adds or refreshes entries in that same map and returns it.
	 */
	public Map<String, MovieFileEntity> folderDataLoading( IProgressMonitor monitor, boolean autoSync ) {
		Map<String, MovieFileEntity> dbFileMap = getDBFileMap();
		if(folder.getDriveStatus() != DriveStatus.Offline && isFreezingMode == false) {
			dbFileMap = fileSyncLoading(monitor, dbFileMap, autoSync);
		}
		return dbFileMap;
	}
	
	/**
	 * 물리 디스크의 파일 경로정보와 DB에 저장된 파일정보가 같은지 체크
	 */
	private Map<String, MovieFileEntity> fileSyncLoading(IProgressMonitor monitor, Map<String, MovieFileEntity> dbFileMap, boolean autoSync) {
		// A null monitor is replaced so the progress calls below need no null checks.
		if( monitor == null ) monitor = new NullProgressMonitor() ;
		try{
			monitor.setTaskName("폴더 파일 로딩중..");
			// Passes -1 when subfolders are included and 1 otherwise, matching the subOpen flag
			// used for the DB query.
			FileGathering fileGather = new FileGathering((subOpen?-1:1)) ;
			List<File> fileList = fileGather.gathering(folder.getPath() , mediaType) ;
			monitor.beginTask("폴더 파일 처리중..", fileList.size());
			// Collected by the same gathering pass; verifySubTitle uses it to flag files that have
			// subtitles.
			List<String> fileSubtitleList = fileGather.getFileNameListHasSubTitle();
			String rootFolderPath = folder.getRootFolder().getPath();
			List<MovieFileEntity> syncFileList = new ArrayList<> () ;
			for ( File file : fileList ) {
				monitor.setTaskName(file.getName().toString());
				// Canonical path is the map key, matching the canonical check done while pruning.
				String filePath = file.getCanonicalPath() ;
				MovieFileEntity dbFile = dbFileMap.get(filePath) ;
				////////////////////////////////////////////////////// 기존에 없던 파일이면?
				if ( dbFile ==  null ) {
					MovieFileEntity myFile = new MovieFileEntity() ;
					myFile.setFilePath(filePath);
					myFile.setRegDate(DateUtils.getBRAMETIXDateTime(System.currentTimeMillis()));
					// File-system facts are filled in first, because the index search below is
					// given the partly built entity.
					MovieFileLoadRuler.checkNewFileSystem(myFile, file, folder.isNetworkDrive()) ;
					
					// Reuses stored index data for a file seen before, and registers its actor
					// names for the actor pass after the loop.
					MovieFileEntity indexedEntity = AMIndexService.getInstance().searchIndexedEntity(myFile) ;
					if(indexedEntity != null) {
						BeansHelper.setMovieFileInfo(indexedEntity, myFile) ;
						for(String entName : myFile.getEntNameList()) {
							if(entHash.get(entName) == null) {
								entHash.put(entName, new ActorEntity(entName));
							}
						}
					}
					myFile.setVolumeSN(folder.getVolumeSN());
					myFile.setMediaType(folder.getType());
					myFile.setFolderPath(rootFolderPath);
					MovieFileLoadRuler.verifySubTitle(mediaType, fileSubtitleList, myFile) ;
					MovieFileLoadRuler.updateVideoMetaInfo(myFile) ;
					fileInfoCheckFromRootFolder(myFile) ;
					verifyPartNo(myFile, true);
					verifyPartGubun(myFile);
					updateWestInfoFromFile(myFile) ;
					// A local cover image is only a fallback when the index supplied none.
					if(myFile.getCover() == null){
						setCoverImageFromLocal(myFile) ;
					}
					// Inserted before it enters the map, so the map and DB agree. Updatable is
					// then cleared because the insert already saved everything.
					AMDB.getMediaFileDB().insertMediaFile(myFile) ;
					dbFileMap.put(myFile.getFilePath(), myFile) ;
					// Queued for auto sync when the cover is missing, or when there are neither
					// actors nor maker. Adult files qualify only with a part number; TV and Movie
					// files always do; other types never.
					if(myFile.getCover() == null 
							|| (Utils.isEmpty(myFile.getEntNameList()) && Utils.isEmpty(myFile.getMaker()))) {
						if(mediaType == MediaType.Adult){
							if(Utils.isNotEmpty(myFile.getPartNo())){
								syncFileList.add(myFile) ;
							}
						}else if(mediaType == MediaType.TV || mediaType == MediaType.Movie){
							syncFileList.add(myFile) ;
						}
					}
					myFile.setUpdatable(false);
				////////////////////////////////////////////////////// 기존에 등록된 파일이면	
				} else {
					MovieFileLoadRuler.checkNewFileSystem(dbFile, file
							, folder.isNetworkDrive()) ;
					MovieFileLoadRuler.verifySubTitle(mediaType, fileSubtitleList, dbFile) ;
					// Each check below sets updatable only on a real change, so unchanged files
					// cost no DB write.
					if(!rootFolderPath.equals(dbFile.getFolderPath())){
						logger.debug("루트 폴더 경로 업데이트 : " + dbFile.getFolderPath() 
								+ "->" + rootFolderPath + " - " + dbFile.getFilePath());
						dbFile.setFolderPath(rootFolderPath);
						dbFile.setUpdatable(true);
					}
					if(!folder.getType().equals(dbFile.getMediaType())){
						dbFile.setMediaType(folder.getType());
						dbFile.setUpdatable(true);
					}
					MovieFileLoadRuler.updateVideoMetaInfo(dbFile) ;
					fileInfoCheckFromRootFolder(dbFile) ;
					verifyPartNo(dbFile, false);
					// A file date shorter than 13 characters, or an empty registration date, is
					// treated as incomplete. Both are then reset from the file's last-modified
					// time.
					if(dbFile.getFileDate().length() < 13 || Utils.isEmpty(dbFile.getRegDate())){
						String lastModifiedDate = DateUtils.getBRAMETIXDateTime(file.lastModified()) ;
						dbFile.setFileDate(lastModifiedDate);
						dbFile.setRegDate(lastModifiedDate);
						dbFile.setUpdatable(true);
					}
					updateWestInfoFromFile(dbFile);
					if(dbFile.getUpdatable()){
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(dbFile) ;
						logger.debug("데이타 보완 : " + dbFile.getFilePath());
					}
					dbFile.setUpdatable(false);
				}
				monitor.worked(1) ;
			}
			// Runs once after the walk. A name missing from the actor DB is inserted from the
			// index copy when one exists, else as the bare entity. A stored actor without an image
			// is enriched from the index, and saved only when updateActorInfo reports a change.
			for(ActorEntity actor : entHash.values()){
				monitor.setTaskName("배우 업데이트:" + actor.getEntName());
				actor.setEntType(mediaType.name());
				ActorEntity dbActor = AMDB.getActorDB().getActorByName(actor.getEntName(), IDBConnection.DBType.AMDB);
				if(dbActor == null) {
					ActorEntity indexedActor = AMIndexService.getInstance().searchActorEntity(actor.getEntName()) ;
					if(indexedActor == null) {
						AMDB.getEntDB().insertEntity(actor, IDBConnection.DBType.AMDB) ;
					}else{
						AMDB.getEntDB().insertEntity(indexedActor, IDBConnection.DBType.AMDB) ;
					}
				}else {
					if(dbActor.getEntImage() == null){
						ActorEntity indexedActor = AMIndexService.getInstance().searchActorEntity(actor.getEntName()) ;
						if(indexedActor != null && BeansHelper.updateActorInfo(indexedActor, dbActor)) {
							AMDB.getEntDB().updateEntity(dbActor);
						}
					}
					
				}
			}
			// Sync runs only when the caller asked for it and at least one new file qualified.
			if(autoSync && !syncFileList.isEmpty()) {
				syncFile(monitor, syncFileList, dbFileMap);	
			}
			monitor.done();
		}catch ( IOException ioe ) {
			ioe.printStackTrace();
		}catch ( Exception e ) {
			e.printStackTrace();
		}
		return dbFileMap;
	}
	
	private void syncFile(IProgressMonitor monitor, List<MovieFileEntity> syncFileList, Map<String, MovieFileEntity> dbFileMap) {
		// Folders with part-number use set to -1 never sync, the same switch that turns off
		// verifyPartNo.
		if(folder.getUsePartNo() == -1) {
			return ;
		}
		String accessMsg = AuthService.getInstance().checkAccessMsg(mediaType, BRAMETIXFunction.MediaSync);
		// A non-empty access message means the licence blocks media sync for this type. It is
		// logged and the job is skipped.
		if(Utils.isNotEmpty(accessMsg)) {
			Log.sendError("현재 라이센스의 기능 제한 (자동 싱크): " + accessMsg);
		}else {
			AbstractSyncJob syncJob = AbstractSyncJob.getMediaSyncJob(mediaType, syncFileList);
			syncJob.run(monitor);	
		}
	}
	
	/**
	 * Derives or repairs the part number and media group. isFirst is true for new files and only
	 * silences change logs. Force-synced entities and folders with part-number use -1 are left
	 * alone.
	 */
	private void verifyPartNo(MovieFileEntity entity, boolean isFirst){
		if(entity.isForceSync() || folder.getUsePartNo() == -1){
			return ;
		}
		if(mediaType == MediaType.Adult){
			String checkPartNo = PartNoManager.getInstance().getAdultPartNo(entity.getFileName()) ;
			// No code in the file name: a code parsed from the meta title is tried. With no meta
			// title, a different stored part number is replaced by the empty result.
			if(Utils.isEmpty(checkPartNo)){
				if(Utils.isNotEmpty(entity.getMetaTitle())){
					String westPartNo = PartNoManager.getInstance().getWestAdultPartNo(entity.getMetaTitle()) ;
					if(Utils.isNotEmpty(westPartNo) && !westPartNo.equals(entity.getPartNo())){
						Log.sendInfo("PartNo(서양) 갱신:" + entity.getPartNo() + "->" + westPartNo);
						entity.setPartNo(westPartNo);
						// Clears the force-sync mark set elsewhere, so later loads keep applying
						// name rules.
						entity.resetForceSync();
						entity.setUpdatable(true);
					}
				}else if(!checkPartNo.equals(entity.getPartNo())){
					if(!isFirst){
						Log.sendInfo("PartNo 갱신:" + entity.getPartNo() + "->" + checkPartNo);	
					}
					entity.setPartNo(checkPartNo);
					entity.setUpdatable(true);
				}		
			}else{
				// Suffixes _RM, -RM, _UN or -UN are ignored in the comparison. Stored "ABC-123-UN"
				// against code "ABC-123" gives censored "ABC-123", so the number is kept.
				String censoredPartNo = entity.getPartNo().replaceAll("(_|-)(RM|UN)$", "");
				if(!checkPartNo.equals(entity.getPartNo()) && !checkPartNo.equals(censoredPartNo)){
					if(!isFirst){
						Log.sendInfo("PartNo 갱신:" + entity.getPartNo() + "->" + checkPartNo);	
					}
					entity.setPartNo(checkPartNo);
					entity.setUpdatable(true);
				}		
			}
			boolean isUnCensoredLeakMediaGroup = MediaGroupType.UnCensoredLeaked.name().equals(entity.getMediaGroup());
			boolean isMosicRemovedMediaGroup = MediaGroupType.MosaicRemoved.name().equals(entity.getMediaGroup());
			
			// Files already in either special group keep it. Otherwise a leak check wins over a
			// mosaic-removed check.
			if( !isUnCensoredLeakMediaGroup && !isMosicRemovedMediaGroup ){
				boolean isUnCensoredLeakPart = PartNoManager.isUnCensoredLeak(entity);
				boolean isMosicRemovedPart = PartNoManager.isMosicRemoved(entity);
				if(isUnCensoredLeakPart){
					if(!isUnCensoredLeakMediaGroup){
						entity.setMediaGroup(MediaGroupType.UnCensoredLeaked.name());
						entity.setUpdatable(true);
						Log.sendInfo("파일의 미디어 그룹 자동 변경 :" + entity.getPartNo() + "-> UnCensoredLeaked");
						
					}
				}else if(isMosicRemovedPart){
					if(!isMosicRemovedMediaGroup){
						entity.setMediaGroup(MediaGroupType.MosaicRemoved.name());
						entity.setUpdatable(true);
						Log.sendInfo("파일의 미디어 그룹 자동 변경 :" + entity.getPartNo() + "-> MosaicRemoved");
					}
				}
			}
		}else{
			if(mediaType == MediaType.Movie){
				// Only restores a missing part number from the reference URL. "...?code=12345"
				// matches "code=12345" and becomes "MOVIE-12345". Without it, "tt0123456" becomes
				// "IMDB-TT0123456". Fewer than two or four digits, respectively, match nothing.
				if(!Utils.isEmpty(entity.getRefUrl()) && Utils.isEmpty(entity.getPartNo())){
			        Pattern p = Pattern.compile("(code=)[0-9]{2,}");
			        Matcher m = p.matcher(entity.getRefUrl());
			        if (m.find()) {
			            String partNo = m.group() ;
			            partNo = partNo.replace("code=", "MOVIE-") ;
			        	Log.sendInfo("PartNo 복원:" + entity.getPartNo() + "->" + partNo);
			        	entity.setPartNo(partNo);
			        	entity.setUpdatable(true);
			        }else{
			        	Pattern p2 = Pattern.compile("(tt)[0-9]{4,}");
			            Matcher m2 = p2.matcher(entity.getRefUrl());
			            if (m2.find()) {
				            String partNo = m2.group() ;
				            partNo = "IMDB-" + partNo.toUpperCase();
				        	Log.sendInfo("PartNo 복원:" + entity.getPartNo() + "->" + partNo);
				        	entity.setPartNo(partNo);
				        	entity.setUpdatable(true);
				        }
			        }
				}
			}else if(mediaType == MediaType.TV){
				// TV numbers are rebuilt as maker plus title, e.g. maker "ABC", title "Show" gives
				// "ABC-Show", but only when a reference URL exists.
				if(!Utils.isEmpty(entity.getRefUrl()) && Utils.isEmpty(entity.getPartNo())
						&& Utils.isNotEmpty(entity.getMaker()) && Utils.isNotEmpty(entity.getTitle())){
		            String partNo = entity.getMaker() + "-" + entity.getTitle();
		            Log.sendInfo("PartNo 복원:" + entity.getPartNo() + "->" + partNo);
		        	entity.setPartNo(partNo);
		        	entity.setUpdatable(true);
				}
			}
			MediaType  type = MediaType.TV ;
			// An empty or General group is replaced by the media type's name for non-adult files.
			if(Utils.isEmpty(entity.getMediaGroup()) || MediaGroupType.General.name().equals(entity.getMediaGroup()) ){
				if(!isFirst){
					Log.sendInfo("Media Group 오류 정정 : " + entity.getMediaGroup() + "->" + mediaType.name());
				}
				entity.setMediaGroup(mediaType.name());
				entity.setUpdatable(true);
			}
		}
	}
	/**
	 * Called only for new files. An empty value is filled from CDEPNoManager. An existing value is
	 * overwritten only when it is Full and the computed value differs, so other stored values are
	 * kept.
	 */
	private void verifyPartGubun(MovieFileEntity dbFile){
		String partGubun = CDEPNoManager.getCDEPStr(mediaType, dbFile) ;
		if(Utils.isEmpty(dbFile.getPartGubun())){
			dbFile.setPartGubun(partGubun);
			dbFile.setUpdatable(true);
		}else if(PartGubunType.Full.name().equals(dbFile.getPartGubun())
					&& !partGubun.equals(dbFile.getPartGubun())){
			Log.sendInfo("Part 구분값 갱신:" + dbFile.getPartGubun() + "->" + partGubun + " - " + dbFile.getFilePath());
			dbFile.setPartGubun(partGubun);
			dbFile.setUpdatable(true);
		}
	}
	/**
	 * Applies folder-level settings over per-file values. The folder nation is forced only when
	 * the folder does not use part numbers, and only when it is set and not Unknown.
	 */
	private void fileInfoCheckFromRootFolder( MovieFileEntity dbFile ) {
		if(folder.getUsePartNo() == -1){
			String folderNationType = folder.getFolderNationType() ;
			if(Utils.isNotEmpty(folderNationType) 
					&& !NationType.Unknown.toString().equals(folderNationType)){
				String orgRegion = dbFile.getRegion();
				if(!folderNationType.equals(orgRegion)){
					dbFile.setRegion(folderNationType);
					dbFile.setUpdatable(true);
					Log.sendInfo("폴더에 국가가 지정된 상태 - 미디어의 국가 불일치로 자동 교정 : " + orgRegion + " -> " + folderNationType) ;
				}
			}
		}
		
		String folderMediaGroupType = folder.getFolderMediaGroupType() ;
		if(Utils.isNotEmpty(folderMediaGroupType) 
				&& !FolderMediaGroupType.None.name().equals(folderMediaGroupType)){
			String orgMediaGroup = dbFile.getMediaGroup();
			if(!folderMediaGroupType.equals(orgMediaGroup)){
				dbFile.setMediaGroup(folderMediaGroupType);
				dbFile.setUpdatable(true);
				Log.sendInfo("폴더에 미디어의 그룹값이 지정된 상태 - 미디어의 그룹의 불일치로 자동 교정 : " + orgMediaGroup + " -> " + folderMediaGroupType) ;
			}
		}
		
		String folderNameType =  folder.getFolderNameType();
		if(FolderNameType.Actor.name().equals(folderNameType)){
			// For actor-named folders, the file's directory name is split on commas and stored as
			// a JSON list. It is compared as a whole string, so unchanged names trigger nothing.
			String folderName = FileUtil.getFileName(dbFile.getDirPath(), true) ;
			List<String> entNameList = StringUtils.convertCapitalizeList(folderName,",");
			String entDelimName =  AMJsonHelper.toJson(entNameList);
			if(!entDelimName.equals(dbFile.getEntName())){
				dbFile.setEntName(entDelimName);
				dbFile.setUpdatable(true);
				Log.sendInfo("폴더이름 타입이 배우로 지정된 상태 - 배우 미존재로 추가 : " + folderName + "->" + entNameList) ;
				for(String entName : entNameList){
					if(!entHash.containsKey(entName)){
						// Only names absent from both entHash and the actor DB are queued, with
						// folder nation and group. Names already stored are not added to entHash.
						ActorEntity actorEntity = AMDB.getActorDB().getActorByName(entName, IDBConnection.DBType.AMDB) ;
						if(actorEntity == null){
							actorEntity = new ActorEntity() ;
							actorEntity.setEntId(entName);
							actorEntity.setEntName(entName);
							actorEntity.setEntNation(folder.getFolderNationType());
							actorEntity.setEntGubun(folderMediaGroupType);
							actorEntity.setEntType(MediaType.Adult.name());
							entHash.put(actorEntity.getEntName(), actorEntity);
						}
					}else{
						Log.sendInfo("폴더이름 타입이 배우로 지정된 상태 - 배우 정보 적용 : " + dbFile.getFileName() + " -> "  + entNameList) ;
					}
				}
			}
		}
	}
	
	/**
	 * Fills maker, actors and release date for adult files from a release-style name. It skips
	 * files whose meta comment already equals WestFileInfo.VERSION, and files that already have
	 * both a release date and a maker.
	 */
	public void updateWestInfoFromFile(MovieFileEntity entity){
		if(mediaType != MediaType.Adult){
			return ;
		}
		if(WestFileInfo.VERSION.equals(entity.getMetaComment())){
			return ;
		}
		if(Utils.isNotEmpty(entity.getReleasedDate()) && Utils.isNotEmpty(entity.getMaker())){
			return ;
		}
		boolean reqUpdate = false ;
		// The file name is tried first and the meta title only when the name does not parse.
		WestFileInfo info = AdultPattern.parseWestFileInfo(entity.getFileName());
		if(info != null){
			info.copyInfo(folder, entity);
			Log.sendInfo("파일 이름으로 부터 메이커/배우/릴리즈 날짜 적용:"+ entity.getMaker() + "," + entity.getReleasedDate() + " - " + entity.getFilePath());
			reqUpdate = true;
		}else{
			info = AdultPattern.parseWestFileInfo(entity.getMetaTitle());
			if(info != null){
				info.copyInfo(folder, entity);
				Log.sendInfo("메타 정보로부터 메이커/배우/릴리즈 날짜 적용:"+ info.getMaker() + "," + info.getReleasedDate() + " - " + entity.getFileName());
				reqUpdate = true;
			}
		}
		if(reqUpdate){
			String folderNameType =  folder.getFolderNameType();
			// Actor-named folders already set actors in fileInfoCheckFromRootFolder, so parsed
			// names are skipped there.
			if(!FolderNameType.Actor.name().equals(folderNameType)){
				List<String> entList = info.getEntNameList() ;
				for(String entName : entList){
					if(!entHash.containsKey(entName)){
						// New names are inserted at once, from the index copy when found, forced
						// to WestETC nation and UnCensored group. Existing actors with JP nation
						// are switched to WestETC. Actors already stored are not cached in
						// entHash, so each later file looks them up again.
						ActorEntity actorEntity = AMDB.getActorDB().getActorByName(entName, IDBConnection.DBType.AMDB) ;
						if(actorEntity == null){
							actorEntity = AMIndexService.getInstance().searchActorEntity(entName) ;
							if(actorEntity == null){
								actorEntity = new ActorEntity() ;
							}
							actorEntity.setEntId(entName);
							actorEntity.setEntName(entName);
							actorEntity.setEntNation(NationType.WestETC.toString());
							actorEntity.setEntGubun(MediaGroupType.UnCensored.name());
							actorEntity.setEntType(MediaType.Adult.name());
							// Inserted here as well as cached, so the later actor pass finds them
							// stored and only tries image enrichment.
							AMDB.getActorDB().insertActor(actorEntity, IDBConnection.DBType.AMDB);
							entHash.put(entName, actorEntity);
							Log.sendInfo("서양파일 메타 정보 분석 - 배우 미존재로 추가 : " + entName) ;
						}else{
							if(actorEntity.getEntNation().equals(NationType.JP.toString())){
								actorEntity.setEntNation(NationType.WestETC.toString());
								AMDB.getActorDB().updateActorByName(actorEntity, IDBConnection.DBType.AMDB);
								Log.sendInfo("서양파일 메타 정보 분석 - 배우 국적을 일본에서 서양으로 변경: " + entName);
							}
						}
					}
				}
			}
			entity.setUpdatable(true);
		}else{
			// When nothing parsed, only a missing release date is filled, from a date pattern
			// found in the file name.
			if(Utils.isEmpty(entity.getReleasedDate())){
				String releasedDate = PatternUtil.getDateStr(entity.getFileName()) ;
				if(Utils.isNotEmpty(releasedDate)){
					entity.setReleasedDate(releasedDate);
					entity.setUpdatable(true);
				}
			}
		}
	}
	/**
	 * Static so other loaders can reuse it. With no local cover path the cover stays null, and the
	 * image is stored as MovieFile thumbnail bytes.
	 */
	public static void setCoverImageFromLocal(MovieFileEntity myFile){
		String coverFilePath = MovieFileHelper.getCoverFileLocalPath(myFile) ;
		if(Utils.isNotEmpty(coverFilePath)){
			File imageFile = new File(coverFilePath) ;
			byte[] coverImg = ImageUtil.toImageByte(imageFile, ImageUtil.ImageThumbType.MovieFile) ;
			myFile.setCover(coverImg);
		}
	}
	
	/**
	 * Reads the file's stored ID and creates one when absent. With an ID, the entity gets it, its
	 * old index entry is deleted, and the record is rewritten. A DB failure is logged after the
	 * index entry is already gone.
	 */
	public void newFileUUIDApply(MovieFileEntity entity) {
		String filePath = entity.getFilePath() ;
		String uuid = FileIDHelper.getId(filePath) ;
		if(Utils.isEmpty(uuid)) {
			uuid = FileIDHelper.setId(filePath) ;
		}
		if(Utils.isNotEmpty(uuid)) {
			entity.setFileUUID(uuid);
			AMIndexService.getInstance().deleteOldIndex(entity) ;
			try {
				AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
				Log.sendInfo("버전업된 파일 관리 체계 적용 성공.:" + entity.getFileFullName());
			} catch (Exception e) {
				e.printStackTrace();
				Log.sendError("새로운 파일 체계 적용 실패 - DB 갱신 오류 : " + filePath);
			}
		}else {
			Log.sendError("새로운 파일 체계 적용 실패 - 파일의 접근 권한을 확인 및 개발자에 문의주세요 : " + filePath);
		}
	}
	/**
	 * Prints the date string PatternUtil extracts from a fixed digit string.
	 */
	public static void main(String[] args) {
		MovieFileEntity entity = new MovieFileEntity();
		String title = "RARBG - FallInLovia.18.08.01.Tulum.XXX.1080p.MP4-KTR";
		entity.setFileName(title);
		entity.setMetaTitle(title);
		
		
		String dateStr = PatternUtil.getDateStr("2037121") ;
		System.out.println(dateStr);
	}
}
