/*
 * Lets the user rename one movie file and every sibling in its directory that shares its name,
 * keeping each file's own extension. execute takes the selection, asks for a new name prefilled
 * with the current one, and hands off to the static renameFile, which takes the broker as an
 * argument. Only the file whose path matches the entity's stored path updates the database, part
 * number, thumbnail and gallery item; siblings are only renamed on disk. canExecute offers the
 * command for one non-virtual gallery entity or a directly selected entity.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManualReNameHandler {
	private static final Logger logger = LoggerFactory.getLogger(FileManualReNameHandler.class);
	@Inject IEventBroker eventBroker;
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART)MPart aPart, @Named(IServiceConstants.ACTIVE_SELECTION)@Optional Object object) {
		
		if(object==null) return;
		MovieFileEntity entity= null; 
		if(object instanceof GalleryItem[]){
			GalleryItem[] items=(GalleryItem[])object;
			// Multi-selection is ignored; only one file can be renamed at a time.
			if(items.length!=1){return;}
			if(items[0].getData() instanceof MovieFileEntity){
				entity =(MovieFileEntity)items[0].getData();
			}	
		}else if(object instanceof MovieFileEntity){
			entity = (MovieFileEntity)object;
		}

		if(entity==null) return;
		String newFileName = AMDialog.ask(shell, "파일 이름 변경", "새로운 파일명을 입력하세요.", entity.getFileName());
		
		renameFile(entity, newFileName, eventBroker);
	}
	
	/**
	 * Renames every file in the entity's directory that shares its base name.
	 * 
	 * @param entity
	 * @param newFileName
	 * @param eventBroker
	 */
	public static void renameFile(MovieFileEntity entity,String newFileName,IEventBroker eventBroker) {
		//TODO:공통 클래스로 이동해야 함.
		eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForReName");
		
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		// The pre-modify event has already been posted even when the name is empty or unchanged
		// and the method returns here.
		if(Utils.isEmpty(newFileName)||newFileName.equals(entity.getFileName())){System.out.println(newFileName);return;}
		
		if( ! AMDialog.isConfirmed("확인", "새로운 파일명으로 변경하시겠습니까?")){return;}	
		
		newFileName =newFileName.trim();
		File dir    = new File(entity.getDirPath());
		String changeFileName = entity.getFileName();
		
		File[] files = dir.listFiles();
		if(files==null){
			logger.error("Cannot list directory: "+entity.getDirPath());
			AMDialog.error("파일명 변경 오류", entity.getDirPath());
			return;
		}
		// If the entity is named clip and FileUtil.getFileName yields clip for both clip.mp4 and
		// clip.srt, the new name film turns them into film.mp4 and film.srt.
		for (File file : files) {
			try { 
				String filePath =file.getCanonicalPath();
				String fileName = FileUtil.getFileName(filePath);
				
				if(fileName.equals(changeFileName)){
					//새로운 파일명으로 rename
					File newFile = new File(file.getParentFile(), newFileName + "." + FileUtil.getFileExt(file.getName()));
					
					// Taken before the rename, while newFile does not yet exist, and later stored
					// as the entity's new path.
					String newFilePath =newFile.getCanonicalPath();
					boolean rename = file.renameTo(newFile);
					
					if(!rename){
						//copy 하여 변경	
						boolean copyRename = 
							AMDialog.isConfirmed("확인", "변경하려고 하는 파일이 사용중입니다.\n\n복사를 통해 변경을 진행하시겠습니까?");
						if(copyRename){
							// Runs only after the user agrees; if the move throws, the catch below
							// reports it and the loop goes on with the next file.
							FileUtils.moveFile(file, newFile);
							rename = true;
						}else rename=false;
					}
					
					// The canonical path is compared with the stored path, so only the entity's
					// own file, not its siblings, is written back.
					if(rename&&FilenameUtils.equals(filePath,entity.getFilePath())){
						entity.setNewFileName(newFileName);
						entity.setNewFilePath(newFilePath);
						
						// The part number is derived again from the new name for the current media
						// type.
						String partNo = PartNoManager.getInstance().getPartNo(mediaType.name(),newFileName);
						entity.setPartNo(partNo);
						
						AMDB.getMediaFileDB().renameFilePath(entity);
						AppDirDescriptor.getInstance().renameMovieThumbPartNoFile(entity);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
					}
				}
 
			}catch(Exception e) { 
				// getNewFilePath may still hold an earlier value when the failure comes before
				// setNewFilePath.
				String errorMsg = e.getMessage()+":"+entity.getFilePath()+"->"+entity.getNewFilePath();
				logger.error(errorMsg, e);
				AMDialog.error("파일명 변경 오류",errorMsg);
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION)Object object) {
		if(object==null)return false;

		if(object instanceof GalleryItem[]) {
			GalleryItem[] items=(GalleryItem[])object;
			if(items.length==1) {
				Object obj = items[0].getData();
				if(obj instanceof MovieFileEntity){ 
					MovieFileEntity entity =(MovieFileEntity)(obj);
					if(entity.isVirtual()) return false;
					else return true;
				}
			}
		}else if(object instanceof MovieFileEntity) {
			return true;
		}
		return false;
	}
}
