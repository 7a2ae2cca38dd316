/*
 * Moves selected movie files, and any other files in the same folder that share their base name,
 * into a subfolder named after an actor, category, studio or region. execute collects candidate
 * names from the selected entities for the command's type and prefers the history service's most
 * recent entity. Failing that, it takes the single candidate or asks through a list dialog, then
 * asks for confirmation. getMoveFolderPath builds and creates the target folder, and moveFile
 * moves each matching item's files, updating the database for movie files. The fields type and
 * selectName carry the choice from execute into moveFile, so execute must set them before moveFile
 * runs.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.AMHistoryService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.logger.Log;
import com.brametix.movie.dialog.ListSelectDialog;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MoveFileToFolderHandler {

	@Inject
	IEventBroker eventBroker;

	@Inject
	AMHistoryService historyService;
	/**
	 * Set by execute from the command parameter; moveFile reads it to pick the attribute each item
	 * must match.
	 */
	String type = "";
	/**
	 * The chosen folder name, reset on each execute; moveFile moves only items whose attribute
	 * equals it.
	 */
	String selectName = "";
	List<String> selectNameList = new ArrayList<>();

	@Execute
	public void execute(Shell shell,
			@Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items,
			@Named("com.brametix.app.commandparameter.FileMoveType") String type) {

		if (items.length < 1) {
			return;
		}

		selectNameList.clear();
		selectName = "";
		this.type = type;
		// Posted before any dialog or check, so it goes out even when the user later cancels or
		// nothing moves.
		eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDelete");
		List<String> list = new ArrayList<>();

		// Candidates are not deduplicated: two items with the same studio add its name twice,
		// giving a list size of 2 and opening the selection dialog instead of taking it directly.
		for (GalleryItem item : items) {
			MovieFileEntity entity = (MovieFileEntity) item.getData();
			if ("Actor".equals(type)) {
				list.addAll(entity.getEntNameList());
			} else if ("Category".equals(type)) {
				list.addAll(entity.getCategoryList());
			} else if ("Studio".equals(type)) {
				if (!Utils.isEmpty(entity.getMaker())) {
					list.add(entity.getMaker());
				}
			} else if ("Region".equals(type)) {
				if (!Utils.isEmpty(entity.getRegion())) {
					list.add(entity.getRegion());
				}
			}
		}

		// The recent entity outranks the candidates; for Category it counts only when it is a list
		// whose first element is a CategoryEntity.
		Object activeEntity = historyService.getRecentEntity();

		if ("Actor".equals(type)) {
			if (activeEntity instanceof ActorEntity) {
				selectName = ((ActorEntity) activeEntity).getEntName();
			}
		} else if ("Category".equals(type)) {
			if (activeEntity instanceof List<?>) {
				List<?> cateList = (List<?>) activeEntity;
				if (cateList.get(0) instanceof CategoryEntity) {
					selectName = ((CategoryEntity) cateList.get(0)).getCategoryName();
				}
			}

		} else if ("Studio".equals(type)) {
			if (activeEntity instanceof StudioEntity) {
				selectName = ((StudioEntity) activeEntity).getStudioName();
			}
		} else if ("Region".equals(type)) {
			// Region ignores history and always falls back to the candidate list.
			selectName = "";
		} else {
			// Any other type value ends here, after the PRE_MODIFY event has already been posted.
			return;
		}

		// One candidate is used directly; none shows an informational dialog and stops; two or
		// more open the selection dialog, and cancelling it leaves selectName empty so the next
		// check returns.
		if (Utils.isEmpty(selectName)) {
			if (list.size() == 1) {
				selectName = list.get(0);
			} else if (list.size() <= 1) {
				AMDialog.inform("옮길 위치가 존재하지 않습니다.\n\n파일 속성(배우/카테고리/스튜디오/국가)을 확인해주세요.");
				return;
			} else {
				ListSelectDialog dlg = new ListSelectDialog(shell, list, type);
				if (dlg.open() == Window.OK) {
					selectName = dlg.getSelectValue();
				}
			}
		}

		if (Utils.isEmpty(selectName))
			return;

		if (!AMDialog.isConfirmed("이동 시키겠습니까?")) {
			return;
		}
		// The target comes from the first selected item's folder path only, so files from every
		// item go there.
		File targetDir = getMoveFolderPath((MovieFileEntity) items[0].getData(), type, selectName);

		if (targetDir == null) {
			return;
		}
		moveFile(items, targetDir);
	}

	/**
	 * Returns rootDir/[tag]/folderName, creating it when absent, or null if the item's folder path
	 * does not exist. Slashes become '&', so the name "A/B" yields one folder "A&B" instead of
	 * nested folders. For an unrecognised type the tag part stays empty and the root itself is
	 * returned.
	 */
	private File getMoveFolderPath(MovieFileEntity myFile, String type, String folderName) {

		folderName = folderName.replace("\\", "&");
		folderName = folderName.replace("/", "&");

		File rootDir = new File(myFile.getFolderPath());
		if (!rootDir.exists())
			return null;

		String folderPath = "";

		if ("Actor".equals(type)) {
			folderPath = "[배우]" + File.separator + folderName;
		} else if ("Category".equals(type)) {
			folderPath = "[분류]" + File.separator + folderName;
		} else if ("Studio".equals(type)) {
			folderPath = "[스튜디오]" + File.separator + folderName;
		} else if ("Region".equals(type)) {
			folderPath = "[국가]" + File.separator + folderName;
		}
		File targetDir = new File(rootDir, folderPath);

		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		return targetDir;
	}

	/**
	 * Moves, for each item carrying selectName, every file with the item's base name into
	 * targetDir, then reports counts in one dialog.
	 */
	private void moveFile(GalleryItem[] items, File targetDir) {

		int processCnt = 0;
		int failCnt = 0;

		for (int i = 0; i < items.length; i++) {

			GalleryItem item = items[i];

			MovieFileEntity myFile = (MovieFileEntity) item.getData();

			// Items lacking the chosen name are skipped, so when several actors are selected only
			// files tagged with the chosen actor move.
			if ("Actor".equals(type)) {
				if (!myFile.getEntNameList().contains(selectName)) {
					continue;
				}
			} else if ("Category".equals(type)) {
				if (!myFile.getCategoryList().contains(selectName)) {
					continue;
				}
			} else if ("Studio".equals(type)) {
				if (!selectName.equals(myFile.getMaker()))
					continue;
			} else if ("Region".equals(type)) {
				if (!selectName.equals(myFile.getRegion()))
					continue;
			}

			if (myFile == null)
				continue;

			File dir = new File(myFile.getDirPath());
			// Keeps files whose name without extension equals the entity's file name, so files of
			// other extensions with that base name move along with the movie.
			File[] fileLists = dir.listFiles(new FilenameFilter() {
				public boolean accept(File direc, String fileName) {
					String onlyName = FileUtil.getFileName(fileName);
					if (onlyName.equals(myFile.getFileName())) {
						return true;
					}
					return false;
				}
			});

			// listFiles gives null when the directory is missing or unreadable; such items are
			// skipped.
			if (fileLists == null)
				continue;

			for (File file : fileLists) {
				if (!file.exists())
					continue;
				try {
					String newPath = targetDir.getCanonicalPath() + File.separator + file.getName();

					File newFile = new File(newPath);
					// An existing target is never overwritten; REPLACE_EXISTING matters only if a
					// file appears between this check and the move.
					if (!newFile.exists()) {
						Path movePath = Files.move(Paths.get(file.getCanonicalPath()), Paths.get(newPath),
								StandardCopyOption.REPLACE_EXISTING);
						if (movePath != null) {
							// Only the movie file updates the entity's path and the database and
							// removes the gallery item; companion files just move, though each
							// moved file counts in processCnt.
							if (FileUtil.isMovieFile(file.getCanonicalPath())) {
								myFile.setNewFilePath(newFile.getCanonicalPath());
								AMDB.getMediaFileDB().fileMove(myFile);
								eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", item);
							}
						}
						processCnt++;
					} else {
						// Only a clashing movie file gets a dialog; clashing companion files count
						// as failures silently.
						if (FileUtil.isMovieFile(file.getCanonicalPath())) {
							Display.getCurrent().syncExec(new Runnable() {
								public void run() {
									AMDialog.inform("이동하려는 폴더에 이미 동일한 파일이 존재합니다.\n[" + file.getName()
											+ "]\n\n해당 파일은 이동할 수 없습니다. 파일명을 확인해 주세요.");
								}
							});
						}
						failCnt++;
					}
				} catch (Exception e) {
					Log.sendError(e.getMessage());
					AMDialog.error(e.getMessage());
					e.printStackTrace();
					failCnt++;
				}
			}
		}
		// Example: a movie and its subtitle move while an image clashes, giving processCnt 2 and
		// failCnt 1 in the partial-success message.
		if (processCnt > 0) {
			if (failCnt == 0) {
				AMDialog.inform("파일 이동이 완료되었습니다. 폴더를 새로 고침 하세요.");
			} else {
				AMDialog.inform("[실패:" + failCnt + "], " + processCnt + "개의 파일이 이동되었습니다.");
			}
		} else {
			AMDialog.inform("이동할수 있는 파일이 없습니다.(배우가 다수일 경우 배우선택을 통해 이동시켜 주세요)");
		}
	}

	/**
	 * Enabled for any non-empty gallery item array, whatever data the items hold or which type was
	 * requested.
	 */
	@CanExecute
	public boolean canExecute(ESelectionService selectionService,
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items.length > 0) {
				return true;
			}
		}
		return false;
	}
}
