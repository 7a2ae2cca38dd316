/*
 * Deletes what the active selection holds: file entities or actors from a gallery, or actors or
 * categories from a list. The type of the first element picks the branch for the whole selection.
 * File deletions run in a background Job. For each file, deleteFile moves it to the trash and
 * removes its database and timeline records, and a DELETED_ENTITYITEM event is posted from the UI
 * thread. Actor and category deletions run on the calling thread and show one notice per deleted
 * entity.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class DeleteHandler  {

	@Inject
	IEventBroker eventBroker;
	
	@Inject
	UISynchronize sync;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object object, @Named("com.brametix.app.commandparameter.DelMode") @Optional String delMode)  {
		if(object == null) return;
		
		// send is synchronous, so listeners finish before any confirmation dialog opens. The event
		// goes out even if the user later cancels.
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDelete");
		
		// Only the category confirmation uses addMsg. The "Entity" mode blanks it, so the warning
		// about removal from files is left out.
		String addMsg = "(해당 정보가 적용된 파일에서도 일괄 제거됩니다.)";
		boolean all = true;
		if("Entity".equals(delMode)) {
			all = false;
			addMsg = "";
		}
		
		if(object instanceof GalleryItem[]) {
			GalleryItem[] items =  (GalleryItem[]) object;
			
			if(items.length < 1) {
				return;
			}
			
			// The first item's data decides the branch, and every item is then cast to that same
			// type.
			Object obj =  items[0].getData();
			
			if(obj instanceof FileTypeEntity) {
				
				if(!AMDialog.isConfirmed(shell, "확인", "선택된 파일을  삭제하시겠습니까?")) {
					return;
				}
				// Item data is read here on the UI thread, because SWT widgets must not be touched
				// from the job's worker thread.
				List<FileTypeEntity> fileList = new ArrayList<>();
				for(GalleryItem item : items) {
					fileList.add((FileTypeEntity) item.getData());
				}
				
				// The task size is one unit per selected item.
				int totalWork = items.length;
				Job job = Job.create("Delete file...", (IJobFunction) monitor -> {
					monitor.beginTask("Delete file...", totalWork);
					
					for(FileTypeEntity entity : fileList) {
					
						monitor.setTaskName("Delete file : " + entity.getFileName());
						
						if(entity != null && Utils.isNotEmpty(entity.getFilePath())) {
							// deleteFile returns true only when something was trashed or a virtual
							// entry was removed, so the event is posted for successful deletions
							// only.
							if(deleteFile(entity)) {
								if(entity instanceof MovieFileEntity) {
									MovieFileEntity mFile = (MovieFileEntity)entity;
									// The entity names attached to the movie file are only printed
									// here.
									List<String> entNameList = mFile.getEntNameList();
									if(!entNameList.isEmpty()) {
										for(String entName : entNameList) {
											System.out.println("Delete file..and update entName workCnt : " + entName);
										}
									}
								}
								// syncExec makes the job wait until the event is posted on the UI
								// thread before it moves on to the next file.
								sync.syncExec(new Runnable() {
									
									@Override
									public void run() {
										eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
									}
								});
								
							}
						}
						
					}
					
					monitor.done();
					
					return Status.OK_STATUS;
				});
				job.schedule();
				
			} else if(obj instanceof ActorEntity) {
				List<ActorEntity> list = new ArrayList<>();
				for(GalleryItem item : items) {
					list.add((ActorEntity)item.getData());
				}
				deleteActor(shell, list);
			}
		} else if(object instanceof List) {
			List<?> list = (List<?>) object;
			if(list.isEmpty()) {
				return;
			}
			// A list selection takes the actor or category branch based on its first element.
			if(list.get(0) instanceof ActorEntity) {
				deleteActor(shell, list);
			} else if(list.get(0) instanceof CategoryEntity) {
				if(!MessageDialog.openConfirm(shell, "확인", "선택된 카테고리를  삭제하시겠습니까?\n"+addMsg)) {
					return;
				}
				
				// Each category is deleted, announced, and followed by its own notice dialog, so
				// selecting three categories shows three dialogs.
				for(Object o : list)  {
					CategoryEntity cateEntity = (CategoryEntity) o;
					
					AMDB.getCategoryDB().deleteCategory(cateEntity, IDBConnection.DBType.AMDB);
					eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", cateEntity);
					AMDialog.inform("선택된 카테고리가 삭제되었습니다.");
					
				}
			}
		}
	}

	
	/**
	 * Asks for confirmation once, then, for each actor, deletes the record by id and removes the
	 * actor's name from movie files. A notice and an event follow each actor. Empty or null lists,
	 * and lists whose first element is not an ActorEntity, do nothing.
	 */
	public void deleteActor(Shell shell, List<?> list ) {
		if(Utils.isEmpty(list)) {
			return;
		}
		
		if(list.get(0) instanceof ActorEntity) {
			if(!MessageDialog.openConfirm(shell, "확인", "선택된 배우을  삭제하시겠습니까?\n(해당 배우가 적용된 파일에서도 일괄 제거됩니다.)")) {
				return;
			}
			for(Object o : list) 
			{
				ActorEntity actor = (ActorEntity) o;
				
				AMDB.getActorDB().deleteActorById(actor.getEntId(), IDBConnection.DBType.AMDB);
				AMDB.getActorDB().deleteActorFromMovieFile(actor.getEntName());
				AMDialog.inform("선택된 배우 및 관련 정보가 모두 삭제되었습니다.");
				eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", actor);
			}
		}
	}

	/**
	 * A virtual movie only loses its database record. Any other movie is found by scanning its
	 * directory for files with the same name, and each match is trashed and its records removed.
	 * Any other FileTypeEntity is trashed directly if it exists on disk.
	 */
	public static boolean deleteFile(FileTypeEntity entity) {
		
		File dir = new File(entity.getDirPath());
		boolean isDelete = false;
		
		if(entity instanceof MovieFileEntity) {
			
			if(((MovieFileEntity)entity).isVirtual()) {
				AMDB.getMovieFileDB().deleteMovieFile(entity.getFilePath());
				isDelete = true;
			} else for(File fFile : listFilesOf(dir)) {
				
				try {
					boolean isMovieFile = FileUtil.isMovieFile(fFile.getName());
					if(isMovieFile) {
						String orgExt = entity.getFileExt();
						String currentFileExt = FileUtil.getFileExt(fFile);
						// Movie-type files must match the entity's extension, ignoring case, so a
						// same-named file with another video extension is skipped. Non-movie files
						// skip this check and only need the name to match.
						if(orgExt.toLowerCase().equals(currentFileExt.toLowerCase()) == false) continue;
					}
					
					String fFileName = FileUtil.getFileName(fFile.getCanonicalPath());
					if(fFileName.equals(entity.getFileName())) {
						
						isDelete = FileUtil.trash(fFile);
						if(!isDelete)  {
							GUIHelper.syncExec(()-> {
								AMDialog.error("삭제가 실패하였습니다.(파일이 사용중일 수 있습니다.)");
							});
							// If trashing fails, the error is shown on the UI thread and the scan
							// stops, so the remaining files are not examined.
							return isDelete;
						}
						
						AMDB.getMovieFileDB().deleteMovieFile(entity.getFilePath());
						
						TimelineService.getInstance().deleteMediaTimeline(entity.getDocId());
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} else if(entity instanceof FileTypeEntity) {
			File fFile = new File(entity.getFilePath());
			
			if(fFile.exists()) try {
				isDelete = FileUtil.trash(fFile);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return isDelete;
	}

	/**
	 * File.listFiles returns null when the path is not a readable directory. The empty array makes
	 * the scan a no-op, and deleteFile then returns false.
	 */
	private static File[] listFilesOf(File dir) {
		File[] files = dir.listFiles();
		return files != null ? files : new File[0];
	}

	/**
	 * For gallery selections, the command is disabled if any file or index entity lacks a path,
	 * and enabled otherwise, even for an empty array. An empty list disables it, and a category
	 * list needs its first category to be a my-tag type. Any other selection enables it.
	 */
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items =   (GalleryItem[]) selection;
			for(GalleryItem item : items) {
				Object obj = item.getData();
				if(obj instanceof FileTypeEntity) {
					FileTypeEntity entity = (FileTypeEntity) item.getData();
					if(entity == null || Utils.isEmpty(entity.getFilePath())) {
						return false;
					}
				} else if(obj instanceof IndexEntity) {
					IndexEntity entity = (IndexEntity) item.getData();
					if(entity == null || Utils.isEmpty(entity.getFilePath())) {
						return false;
					}
				}
			}
			return true;
		} else if(selection instanceof List<?>) {
			List<?> list = (List<?>) selection;
			
			if(list.isEmpty()) return false;
			
			if(list.get(0) instanceof CategoryEntity) {
				CategoryEntity entity = (CategoryEntity) list.get(0);
				if(entity.isMyTagType()) return true;
				return false;
			}
		}
		return true;
	}
	
	
}
