/*
 * Reconciles the actor table with the actor names parsed from movie files of one media type.
 * update runs the steps in a fixed order under a 100-unit progress monitor: it loads the name map
 * into a field the later steps read, restores missing actors from the search index and deletes
 * unreferenced ones, and for Adult media also creates, renames or enriches each actor from the
 * actor cache. The database is vacuumed last and the cache is unloaded in every case.
 */
package com.brametix.movie.job;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.AMDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.logger.Log;
import com.brametix.model.type.MediaGroupType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.nls.AMMessages;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.ws.helper.ActorCacheService;
import com.brametix.ws.helper.EntNameCleaner;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/** 배우만 따로 업데이트하기 위한 처리 클래스  1) 배우 정보 업데이트   2) 미사용 배우 정리   3) Index 배우 등록되면 연동  */

public class ActorUpdater {
	MediaType mediaType;
	IProgressMonitor monitor;
	/**
	 * Keyed by actor name as parsed from movie files; set only by update, so the private steps
	 * must not run before it.
	 */
	Map<String, ActorEntity> movieFileEntNameMap;

	public ActorUpdater(MediaType mediaType, IProgressMonitor reporter) {
		this.mediaType = mediaType;
		this.monitor = reporter;
	}

	public void update() {
		try {
			// 배우정보 업데이트 : 100
			// 준비 (10), 색인 배우 확인 (35), movieFileTab 확인 후 actorTab 업데이트 (50), DB 정리 (5)
			SubMonitor rootProgress = SubMonitor.convert(monitor, 100);
			rootProgress.setTaskName(AMMessages.Updated_actor);

			// 1. 준비 : 10
			// (1) : movieFileDB에 파싱된 배우들 Map
			// (1) : 배우 캐시 로드
			SubMonitor indexProgress = rootProgress.split(10);
			// Two units, one for the name map and one for the actor cache; the non-Adult branch
			// reports the second unit without loading anything.
			indexProgress.setWorkRemaining(2);
			indexProgress.setTaskName("작업을 위해 준비 데이타를 처리중입니다.. ");

			movieFileEntNameMap = AMDB.getMovieFileDB().getMovieFileActorMap(mediaType);
			indexProgress.worked(1);

			// Adult media split 35 units to the index step and 50 to the cache-driven step, while
			// other types give all 85 to the index step; with 10 and 5 both total 100.
			if (mediaType == MediaType.Adult) {
				ActorCacheService.getInstance().load();

				indexProgress.worked(1);
				indexProgress.done();

				// 2. 색인된 배우 사용 및 관리 : 35
				SubMonitor indexActorProgress = rootProgress.split(35);
				indexActorCheck(indexActorProgress);
				indexActorProgress.done();

				// 3. movieFileDB에 기록된 배우들 정보
				SubMonitor writeActorProgress = rootProgress.split(50);
				movieFileEntNameVerify(writeActorProgress);
				writeActorProgress.done();

			} else {
				indexProgress.worked(1);
				indexProgress.done();

				SubMonitor indexActorProgress = rootProgress.split(85);
				indexActorCheck(indexActorProgress);
				indexActorProgress.done();
			}

			// 4. db 정리
			SubMonitor vacuumProgress = rootProgress.split(5);
			vacuumProgress.setTaskName("DB 최적화 중..");
			AMDBConnection.getInstance().vacuum();
			vacuumProgress.done();
		} finally {
			// Being in finally, the cache is released also when the run is cancelled or fails; it
			// runs for non-Adult types too, where nothing was loaded.
			ActorCacheService.getInstance().unLoad();
		}
	}


	/**
	 * 색인된 배우 사용 및 관리
	 * @param indexActorProgress
	 */
	private void indexActorCheck(SubMonitor indexActorProgress) {
		indexActorProgress.setTaskName("복원 가능한 배우 체크 및 구성중.. ");
		List<ActorEntity> actList = AMDB.getActorDB().getActorAll(DBType.AMDB);
		List<String> dbActNameList = actList.stream().map(a -> a.getEntName()).collect(Collectors.toList());
        Set<String> keys = movieFileEntNameMap.keySet();
        for(String entName : keys) {
            // For example, a parsed name "Aya" missing from the actor table is looked up in the
            // index and, if found, inserted through the entity store; names absent from both are
            // left alone.
            if (!dbActNameList.contains(entName)) {
            	// 실제 배우목록에 등록되지 않은 배우이름, 색인되어있을 수 있음. 만약 색인되어있으면 해당 색인기록을 배우리스트에 등록 해줌
            	ActorEntity indexActEntity = AMIndexService.getInstance().searchActorEntity(entName);
        		if (indexActEntity != null) {
        			// 일단 독립된 배우로 등록해줌
                    AMDB.getEntDB().insertEntity(indexActEntity, DBType.AMDB);
        			Log.sendInfo("더이상 사용되지 않는 배우 정리 : " + entName);
        		}
			}
		}

		// 더 이상 사용되지 않는 배우 삭제
		indexActorProgress.setTaskName("사용하지 않는 배우 정리중..");
		for (ActorEntity actor : actList) {
			// An actor is deleted only when no movie file names it and its type is empty or equals
			// the current media type, so actors of other types survive this run.
			if (!movieFileEntNameMap.containsKey(actor.getEntName()) &&
					(Utils.isEmpty(actor.getEntType()) || mediaType.name().equals(actor.getEntType()))) {
				AMDB.getActorDB().deleteActor(actor.getEntName());
			}
		}
	}


	/**
	 * [1] movieFileTab에서 배우정보 등록 처리
	 * @param writeActorProgress
	 */
	private void movieFileEntNameVerify(SubMonitor writeActorProgress) {
		// One unit per map entry; skipped or failing entries report nothing, so the bar may end
		// short.
		writeActorProgress.setWorkRemaining(movieFileEntNameMap.size());
		int x = 0;
		Set<String> keys = movieFileEntNameMap.keySet();

		for(String entName : keys) {
			try {
				// The cancel exception is rethrown by its own catch below, ahead of the generic
				// catch that would otherwise swallow it and continue.
				if (writeActorProgress.isCanceled())
					throw new OperationCanceledException();

				x++;
				// Taken by the original key, so its group and nation still apply after the name is
				// corrected.
				ActorEntity fileActor = movieFileEntNameMap.get(entName);

				// 배우 이름 보정하기
				String checkName = EntNameCleaner.cleanEntName(entName);
				// A name that cleans to empty is skipped, before any rename, and reports no progress.
				if (Utils.isEmpty(checkName))
					continue;
				if (!entName.equals(checkName)) {
					AMDB.getActorDB().reNameActor(entName, checkName); // 후속 actor 정보 보정은 아래 actor Cache에서 다시 진행
					Log.sendInfo("교정된 이름으로 변경 - " + entName + " -> " + checkName);
					entName = checkName;
				}


                // 배우명으로 검색
                ActorEntity entity = AMDB.getActorDB().getActorByName(entName, DBType.AMDB);
                // The cache entry may carry a different name than the table; that difference
                // decides between a plain insert or update and a rename.
                ActorEntity mediaEntity = ActorCacheService.getInstance().getActor(entName, true);
                if (entity == null) {
                    writeActorProgress.setTaskName(x+"/"+movieFileEntNameMap.size() +  " - " + AMMessages.Added_actor + " : " +entName);
                    entity = new ActorEntity();
                    entity.setEntId(entName);
                    entity.setEntName(entName);
                    // Fixed to Adult because this method is called only from the Adult branch of
                    // update.
                    entity.setEntType(MediaType.Adult.name());
    				// Group and nation come from the parsed file when present, else Censored and
    				// JP; actInfoCopy may later replace the JP default with the cache's nation.
    				if (Utils.isNotEmpty(fileActor.getEntGubun())) {
    					entity.setEntGubun(fileActor.getEntGubun());
    				}else {
    					entity.setEntGubun(MediaGroupType.Censored.name());
    				}

    				if (Utils.isNotEmpty(fileActor.getEntNation())){
    					entity.setEntNation(fileActor.getEntNation());
    				}else {
    					//TODO 기본국가 설정은 대안 필요
    					entity.setEntNation(NationType.JP.toString());
    				}

                    if(mediaEntity != null) {
                    	if (mediaEntity.getEntName().equals(entity.getEntName())) {
                    		entity = actInfoCopy(entity, mediaEntity);
                    		AMDB.getActorDB().insertActor(entity, DBType.AMDB);
                    	} else {
                            // reNameActor moves the parsed name to the cache's name before the
                            // copied entity is inserted under that name.
                            String oldEntName = entity.getEntName();
                            String newEntName = mediaEntity.getEntName();
                            AMDB.getActorDB().reNameActor(oldEntName, newEntName);
                            entity = actInfoCopy(entity, mediaEntity);
                            AMDB.getActorDB().insertActor(entity, DBType.AMDB);
                    	}
                    }
                    String addEntName =  (mediaEntity==null) ? entName:mediaEntity.getEntName();
                    Log.sendInfo("Add actor : " + addEntName);
                }else {
                    writeActorProgress.setTaskName(x+"/"+movieFileEntNameMap.size() +  " - " + AMMessages.Updated_actor + " : " +entName);
                    entity.setEntType(MediaType.Adult.name());
                    // For an existing actor, file values only fill an empty group or nation;
                    // stored values are not overwritten here.
                    if (Utils.isNotEmpty(fileActor.getEntGubun()) &&  Utils.isEmpty(entity.getEntGubun()))
                    	entity.setEntGubun(fileActor.getEntGubun());
                    if (Utils.isNotEmpty(fileActor.getEntNation()) &&  Utils.isEmpty(entity.getEntNation()))
                    	entity.setEntNation(fileActor.getEntNation());

                    if(mediaEntity != null) {
                    	if (mediaEntity.getEntName().equals(entity.getEntName())) {
                    		entity = actInfoCopy(entity, mediaEntity);
                    		AMDB.getActorDB().updateActorById(entity, DBType.AMDB);
                    	} else {
                            String oldEntName = entity.getEntName();
                            String newEntName = mediaEntity.getEntName();
                            Log.sendInfo("Rename actor : " + oldEntName + "->" + newEntName);
                            AMDB.getActorDB().reNameActor(oldEntName, newEntName);
                            entity = actInfoCopy(entity, mediaEntity);
							// actInfoCopy set id and name to the new name, so they are put back to
							// the old one for the row lookup, with the new id carried separately;
							// for example table "Aya" and cache "Aya Sato" locate the row by "Aya"
							// and move it to "Aya Sato".
							entity.setEntName(oldEntName);  // 기존 이름/ID로 찾아서
							entity.setEntId(oldEntName);
							entity.setNewEntId(newEntName);	// 새 ID로 변경
                    		AMDB.getActorDB().updateActorAndChangeID(entity, DBType.AMDB);
                    	}
                    }else {
	                    AMDB.getActorDB().updateActorById(entity, DBType.AMDB);
                    }
                }
                writeActorProgress.worked(1);

			}catch(OperationCanceledException ex) {
				throw ex;
			}catch(Exception ex) {
				// Any other failure is printed and the loop moves on to the next name without
				// reporting progress.
				ex.printStackTrace();
			}
		}
	}


	/**
	 * 캐시된 배우 정보를 대상 배우 정보에 복사
	 * @param actEntity
	 * @param mediaActEntity
	 * @return
	 */
	private ActorEntity actInfoCopy(ActorEntity actEntity, ActorEntity mediaActEntity) {
		// Id, name and type always come from the cache entry; every other field is copied only
		// when the cache holds a non-empty value, otherwise the stored value stays.
		actEntity.setEntId(mediaActEntity.getEntName());
		actEntity.setEntName(mediaActEntity.getEntName());
		actEntity.setEntType(mediaActEntity.getEntType());
		if (Utils.isNotEmpty(mediaActEntity.getEntNameJap()))
			actEntity.setEntNameJap(mediaActEntity.getEntNameJap());
		if (Utils.isNotEmpty(mediaActEntity.getEntNameKor()))
			actEntity.setEntNameKor(mediaActEntity.getEntNameKor());
		if (Utils.isNotEmpty(mediaActEntity.getBodySize()))
			actEntity.setBodySize(mediaActEntity.getBodySize());
		if (Utils.isNotEmpty(mediaActEntity.getCupSize()))
			actEntity.setCupSize(mediaActEntity.getCupSize());
		if (Utils.isNotEmpty(mediaActEntity.getDebut()))
			actEntity.setDebut(mediaActEntity.getDebut());
		if (Utils.isNotEmpty(mediaActEntity.getBirthDate()))
			actEntity.setBirthDate(mediaActEntity.getBirthDate());
		if (Utils.isNotEmpty(mediaActEntity.getRefUrl()))
			actEntity.setRefUrl(mediaActEntity.getRefUrl());
		// Nation is replaced only when the target has none or holds JP, the default given to new
		// actors, so any other nation stays.
		if (Utils.isNotEmpty(mediaActEntity.getEntNation()) &&
				(Utils.isEmpty(actEntity.getEntNation()) ||
						NationType.JP.toString().equals(actEntity.getEntNation())))  // 국가가 없거나 JP인 경우만 변경
		actEntity.setEntNation(mediaActEntity.getEntNation());

		// The thumbnail is downloaded only when the target has no image and the cache has a URL; a
		// failed download is printed and the actor is returned without an image.
		if (actEntity.getEntImage() == null) {
			try {
				if (Utils.isNotEmpty(mediaActEntity.getEntImageUrl())) {
					byte[] actorImg = ImageUtil.getActorThumbImage(mediaActEntity.getEntImageUrl());
					actEntity.setEntImage(actorImg);
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		// Returns the same instance it was given, changed in place.
		return actEntity;
	}
}
