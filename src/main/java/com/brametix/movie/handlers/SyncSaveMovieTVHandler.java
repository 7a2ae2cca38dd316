/*
 * Syncs media details from the first selected MovieEntity onto the gallery part's target files.
 * execute checks the selection and part, announces the change, logs license limits, confirms with
 * the user, and runs the work in a progress dialog. Inside the dialog, the media-type preference
 * picks syncTV or syncMovie, and a refresh event is posted afterwards. Both sync methods fetch
 * full details, copy them onto each file entity, persist each file, and pass the actors to
 * actorProcess, which updates or inserts each one.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.logger.Log;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.beans.BeansHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.sync.SyncGalleryPart;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;
import com.brametix.ws.daum.DaumTVService;
import com.brametix.ws.imdb.IMDBService;
import com.brametix.ws.naver.movie.NaverMovieSearcher;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncSaveMovieTVHandler {
	private static final Logger logger = LoggerFactory.getLogger(SyncSaveMovieTVHandler.class);

	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, @Named("e4ActivePart") MPart aPart,
			@Named("org.eclipse.ui.selection") List<MovieEntity> selList) {

		if (Utils.isEmpty(selList)) {
			AMDialog.inform("싱크 시킬 미디어를 선택하세요.");
			return;
		}

		if (!(aPart.getObject() instanceof SyncGalleryPart))
			return;

		// send is synchronous, so listeners have handled this event before the confirm dialog. The
		// refresh later is posted asynchronously.
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForSync");

		final MediaType mediaType = AMPropService.getInstance().getMediaType();

		// A non-empty access message is only logged, and the sync still proceeds.
		String accessMsg = AuthService.getInstance().checkAccessMsg(mediaType, BRAMETIXFunction.ManualMediaSync);
		if (Utils.isNotEmpty(accessMsg)) {
			Log.sendError("현재 라이센스의 기능 제한 (수동 싱크): " + accessMsg);
		}

		if (!AMDialog.isConfirmed("미디어 정보 싱크를 수행하시겠습니까 ?"))
			return;

		// Every element is later cast to MovieFileEntity, so the part must return only file
		// entities.
		final List<Object> movieFileList = ((SyncGalleryPart) aPart.getObject()).getSyncTargetFileList();
		if (movieFileList == null)
			return;

		final ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);

		try {
			// The first flag forks the work off the UI thread, and the second allows cancelling.
			lDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
					// The 100 units split as follows: syncTV reports 20+40+20+20 = 100, and
					// syncMovie reports 20+40+20 = 80, or 60 when the lookup fails.
					SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
					subMonitor.setTaskName("싱크 진행중..");

					MovieEntity movie = selList.get(0);

					// For any other media type no sync happens, but the refresh event is still
					// posted.
					if (mediaType == MediaType.TV) {
						syncTV(subMonitor, movieFileList, movie, mediaType);
						subMonitor.done();
					} else if (mediaType == MediaType.Movie) {
						syncMovie(subMonitor, movieFileList, movie, mediaType);
					}

					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", movieFileList);
				}
			});
		} catch (InvocationTargetException | InterruptedException ex) {
			ex.printStackTrace();
		} finally {
			// The dialog is closed in finally, so it closes even after a failure.
			lDialog.close();
		}
	}

	public static void syncMovie(IProgressMonitor monitor, List<Object> movieFileList, MovieEntity movie,
			MediaType mediaType) {

		monitor.worked(20);

		final String partNo = movie.getPartNo();

		// The part number decides which lookup service supplies the details.
		boolean isIMDB = PartNoManager.getInstance().isIMDBPartNoMovie(partNo);

		if (isIMDB) {
			// movie now holds the fetched record. A failed lookup leaves it null, which stops the
			// method before any file or actor is touched.
			movie = IMDBService.getMovie(movie.getPartNo());
		} else {
			NaverMovieSearcher movieSearcher = new NaverMovieSearcher();
			movie = movieSearcher.getMovieByPartNo(movie.getPartNo());
		}

		monitor.worked(40);

		if (movie == null) {
			Log.sendError(" 상세 영화 정보를 구성하는데 실패하였습니다. 다시 시도하시거나, 문의 해주세요.");
			return;
		}
		// An empty region skips every file, but actors are still processed below.
		for (Object obj : movieFileList) {
			// Region 정보를 포함하고 있지 않다면 업데이트하지 않는다.
			if (Utils.isEmpty(movie.getRegion()))
				continue;

			MovieFileEntity movieFile = (MovieFileEntity) obj;
			BeansHelper.setMovieInfo(movieFile, movie, true);
			try {
				// A failed update is printed, and the loop continues with the next file.
				AMDB.getMovieFileDB().updateMovieInfoByMovieFile(movieFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		monitor.worked(20);

		actorProcess(mediaType, movie);
	}

	public static void syncTV(IProgressMonitor monitor, List<Object> movieFileList, MovieEntity movie,
			MediaType mediaType) {
		// The first target file anchors the episode-group query below, so the list must not be
		// empty.
		MovieFileEntity movieFile = (MovieFileEntity) movieFileList.get(0);

		monitor.worked(20);

		// An already detailed record is used as-is. Otherwise details come from its reference URL,
		// and a null result skips every update.
		if (!movie.isDetail())
			movie = DaumTVService.getMovieInfo(movie.getRefUrl());

		monitor.worked(40);

		if (movie != null) {
			System.out.println(movie);

			actorProcess(mediaType, movie);

			monitor.worked(20);

			for (Object file : movieFileList) {
				MovieFileEntity mFile = (MovieFileEntity) file;
				// 다음에서 검색된 정보를 가지고 현재 Category의 TV 들을 Update 한다.
				BeansHelper.setMovieInfo(mFile, movie, true);
				try {
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(mFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 같은 디렉토리의 같은 그룹 에피소드들도 갱신
			String cleanName = CDEPNoManager.getGroupStrCanLikeQuery(movieFile);
			List<MovieFileEntity> list = AMDB.getMovieFileDB().getMovieFileListByEp(movieFile.getDirPath(), cleanName);
			for (MovieFileEntity entity : list) {
				System.out.println(entity.getFilePath());
				BeansHelper.setMovieInfo(entity, movie, true);
				try {
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		monitor.worked(20);
	}

	/**
	 * Each actor is tagged with the media type name and looked up by name. An existing actor is
	 * written back only when updateActorInfo reports a change, and a new name is inserted. A null
	 * actor list would fail here.
	 */
	private static void actorProcess(final MediaType mediaType, MovieEntity movie) {
		List<ActorEntity> actList = movie.getActorList();
		for (ActorEntity actor : actList) {
			actor.setEntType(mediaType.name());
			ActorEntity dbActor = AMDB.getActorDB().getActorByName(actor.getEntName(), IDBConnection.DBType.AMDB);
			if (dbActor != null) {
				boolean needUpdate = BeansHelper.updateActorInfo(actor, dbActor);
				if (needUpdate) {
					AMDB.getEntDB().updateEntity(dbActor);
					logger.debug("Actor가 Update 되었습니다.:" + dbActor.toString());
				}
				continue;
			}

			AMDB.getEntDB().insertEntity(actor, IDBConnection.DBType.AMDB);
			logger.debug("Actor가 추가 되었습니다.:" + actor.toString());
		}
	}

	/**
	 * Same rule as the manual sync handler: the selection must be a non-empty list whose first
	 * element is a MovieEntity.
	 */
	@CanExecute
	public boolean canExecute(@Named("org.eclipse.ui.selection") Object selection) {
		if (selection instanceof List<?>) {

			if (Utils.isEmpty((List) selection))
				return false;

			if (((List) selection).get(0) instanceof MovieEntity)
				return true;
		}
		return false;
	}

}
