/*
 * Writes a playlist file that starts at the selected gallery file and opens it with the program
 * registered for the dpl extension, then records a view on the selected file. execute checks for
 * that program, a non-empty selection and the file gallery part, then passes the part's whole list
 * and the first selected entity to playList. playList writes the entries, updates the view count
 * and date in the database, and launches the file. canExecute enables the command for a
 * non-virtual file item, a movie item that has a file, or a table part whose first selected movie
 * has a file.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.movie.parts.moviedb.MovieTablePart;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.ui.AMDialog;
import com.brametix.util.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class PlayListHandler {

	@Execute
	public void execute(Shell shell, @Named("e4ActivePart") MPart aPart,
			@Named("org.eclipse.ui.selection") @Optional GalleryItem[] items) {
		// A null result means no program is registered for the extension, so the user is warned
		// and no file is written.
		Program program = Program.findProgram("dpl");
		if (program == null) {
			// No dpl (Pot player) program is found in the system
			AMDialog.warning(shell, "Requred Pot player", "다음팟 플레이어가 설치되어 있어야 사용 가능한 기능입니다.");
			return;
		}

		if (items == null || items.length < 1)
			return;

		// Only the first selected item is used. execute acts only for a file entity in the file
		// gallery part, so a movie item that canExecute enabled does nothing here.
		if (items[0].getData() instanceof MovieFileEntity && aPart.getObject() instanceof MovieFileGalleryPart) {
			MovieFileGalleryPart part = (MovieFileGalleryPart) aPart.getObject();

			List<MovieFileEntity> list = part.getList();
			playList(list, (MovieFileEntity) items[0].getData());
		}
	}

	private void playList(List<MovieFileEntity> fileList, MovieFileEntity selectItem) {

		if (fileList == null || fileList.isEmpty() || selectItem == null)
			return;

		// If the default file exists but cannot be written, the second name is used. The second
		// file is not checked.
		final String dirPath = AppDirDescriptor.getInstance().getPlayTempDirPath();
		File playListFile = new File(dirPath, "BRAMETIX_Play.dpl");
		if (playListFile.exists()) {
			if (!playListFile.canWrite()) {
				playListFile = new File(dirPath, "BRAMETIX_Play_2.dpl");
			}
		}

		// playTime is 0 * 1000 = 0 milliseconds, which is written as the playtime header value.
		long playTimeSec = 0;
		// Pot player use mili second
		long playTime = playTimeSec * 1000;

		try {
			final PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(playListFile)));
			int pos = 1;
			boolean start = false;

			// Entries before the first file-path match are skipped, and every later file is added.
			// For example, with 60 files and the selection at index 5, indices 5 to 54 become
			// positions 1 to 50. If no path matches, an empty file is still written and launched.
			for (int i = 0; i < fileList.size(); i++) {
				MovieFileEntity entity = fileList.get(i);
				if (entity.getFilePath().equals(selectItem.getFilePath()))
					start = true;
				if (start) {
					// At most 50 entries in the play list
					if (pos > 50)
						break;

					// The header lines come only before the first entry, so the selected file is
					// also the playname.
					if (pos == 1) {
						pw.println("DAUMPLAYLIST");
						pw.println("playname=" + entity.getFilePath());
						pw.println("playtime=" + playTime);
						pw.println("topindex=0");
						pw.println("saveplaypos=0");
						pw.println(pos + "*file*" + entity.getFilePath());
					} else {
						pw.println(pos + "*file*" + entity.getFilePath());
					}
					pos++;
				}
			}

			// Closing flushes the buffered writer, so the file is complete before the program
			// reads it.
			pw.close();

			// Update last view cnt and last view time
			selectItem.setViewDate(DateUtils.getCurrentDateTime());
			int viewCnt = selectItem.getViewCnt();
			selectItem.setViewCnt(viewCnt + 1);

			// A failed database update is only printed, and the playlist is still launched.
			try {
				AMDB.getMovieFileDB().updateMovieInfoByMovieFile(selectItem);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Launch PlayList file using Pot player
			Program.launch(playListFile.getCanonicalPath());
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named("e4ActivePart") MPart aPart,
			@Named("org.eclipse.ui.selection") Object selection) {

		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items.length < 1)
				return false;

			if (items[0].getData() instanceof MovieFileEntity) {
				MovieFileEntity entity = (MovieFileEntity) items[0].getData();
				if (entity.isVirtual())
					return false;
				return true;
			}

			if (items[0].getData() instanceof MovieEntity) {
				MovieEntity movie = (MovieEntity) items[0].getData();
				if (movie.isHasFile())
					return true;
				else
					return false;
			}
		} else if (aPart.getObject() instanceof MovieTablePart) {
			MovieTablePart part = (MovieTablePart) aPart.getObject();
			List<MovieEntity> list = part.getSelectedEntity();
			if (!list.isEmpty()) {
				return list.get(0).isHasFile();
			}
		}

		// Gallery items that hold any other data type also end here and disable the command.
		return false;
	}
}
