/*
 * Plays one movie file taken from the active part: a selected row in the movie table, an injected
 * file, or the first selected gallery item, with movie entities resolved to their file by part
 * number. play records the view time and count in the database, then hands the file to the in-app
 * player or to the operating system's default program. For the in-app player, the gallery's list
 * becomes the playlist when it holds files. canExecute checks the gallery selection or the table
 * selection and enables only when the first entry has a real file.
 */
package com.brametix.movie.handlers;

import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.PlayerType;
import com.brametix.movie.parts.moviedb.MovieTablePart;
import com.brametix.ui.AMDialog;
import com.brametix.util.DateUtils;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.BRAMETIXPlayer;
import com.brametix.vlcplayer.IAMRCPPlayer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class PlayHandler {

	@Inject IEclipseContext context;
	
	@Inject
	private IEventBroker eventBroker;

	@Execute
	public void execute(Shell shell, 
			@Named(IServiceConstants.ACTIVE_PART) MPart aPart , 
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional GalleryItem[] items,
			@Optional MovieFileEntity chosen) {
				
		// Posted on every run, before it is known whether anything will play.
		eventBroker.post("TOPIC_BRAMETIX/PLAYER_LAUNCH",null);

		// Sources are tried in order: table part, then the injected file, then the gallery
		// selection, and only the first entry plays.
		if (aPart.getObject() instanceof MovieTablePart) {
			MovieTablePart part = (MovieTablePart)aPart.getObject();
			List<MovieEntity> list = part.getSelectedEntity();
			if (!list.isEmpty()) {
				String partNo = list.get(0).getPartNo();
				MovieFileEntity file = AMDB.getMovieFileDB().getMovieFileFromPartNo(partNo);
				if (file != null) {
					play(aPart,file);
				}
			}
		} else if (chosen != null) {
			// A gallery that names the file, such as a group's member seen last, plays that file.
			play(aPart,chosen);
		} else {
			if (items == null || items.length < 1) return ;
			if (items[0].getData() instanceof MovieFileEntity) {
				
				MovieFileEntity file = (MovieFileEntity)items[0].getData();
				
				if (file != null) {
					play(aPart,file);
				}
			}  else if (items[0].getData() instanceof MovieEntity) {
				MovieEntity movie = (MovieEntity)items[0].getData();
				MovieFileEntity file = AMDB.getMovieFileDB().getMovieFileFromPartNo(movie.getPartNo());
				if (file != null) {
					play(aPart,file);
				}
			}
		}
	}

	private void play(MPart mPart, MovieFileEntity entity) {
		
		// A virtual entity has no file, so an error dialog shows and no view is recorded.
		if (entity.isVirtual()) {
			AMDialog.error("아직 파일을 보유하고 있지 않은 작품입니다.");
		} else {
			String filePath = entity.getFilePath();

			// With an empty path nothing happens: no dialog, no view counted.
			if (!Utils.isEmpty(filePath)) {
				entity.setViewDate(DateUtils.getCurrentDateTime());
				int viewCnt = entity.getViewCnt() + 1;
				entity.setViewCnt(viewCnt);

				try {
					// A database failure is only printed and playback still goes ahead, so the
					// in-memory count can differ from the stored one.
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
				} catch(Exception ex) {
					ex.printStackTrace();
				}

				if (AMPropService.getInstance().getPlayerType() == PlayerType.BRAMETIX) {

					// The in-app player starts only from a gallery part; from any other part this
					// branch plays nothing.
					if (mPart.getObject() instanceof AbstractGalleryPart) {
						AbstractGalleryPart<AMEntity> galleryPart = (AbstractGalleryPart<AMEntity>)mPart.getObject();

						List<? extends AMEntity> list = galleryPart.getList();

						// Returns on an empty list after the view was already recorded.
						if (list.isEmpty()) return;

						IAMRCPPlayer player = BRAMETIXPlayer.getInstance(context);

						// The first element's type picks the playlist: a file list is passed whole
						// along with entity, while a movie list gives a one-item list holding only
						// entity.
						if (list.get(0) instanceof MovieFileEntity) {
							player.play((List<MovieFileEntity>)list,entity);
						} else if (list.get(0) instanceof MovieEntity) {
							List<MovieFileEntity> mList = new ArrayList<MovieFileEntity>();
							mList.add(entity);
							player.play(mList,entity);
						}

						player.open();
					}
				} else {
					// Opens the path with the application the operating system associates with it.
					Program.launch(filePath);	
				}
			}
		}
	}

	@CanExecute
	public boolean canExecute(@Optional MMenuItem menuItem, 
			@Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION)  Object selection) {
		// Only the first gallery item is checked: a file must not be virtual, a movie must have a
		// file, and any other data disables the command.
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[])selection;
			if (items.length < 1) return false;
			
			if (items[0].getData() instanceof MovieFileEntity) {
				MovieFileEntity entity = (MovieFileEntity)items[0].getData();
				if (entity.isVirtual()) {
					return false;
				}
				return true;
			}  else if (items[0].getData() instanceof MovieEntity) {
				MovieEntity movie = (MovieEntity)items[0].getData();
				if (movie.isHasFile()) {
					return true;
				}
			}
		} else if (aPart.getObject() instanceof MovieTablePart) {
			MovieTablePart part = (MovieTablePart)aPart.getObject();
			List<MovieEntity> list = part.getSelectedEntity();
			if (!list.isEmpty()) {
				return list.get(0).isHasFile();
			}
		}
		return false;
	}
	
	
}
