/*
 * Converts TS video files to MP4 through VideoTsToMp4 and can move the originals to the trash.
 * execute asks which mode to use and collects TS files, either recursively from one selected
 * folder or from the selected gallery entries. It then confirms the file count with the user,
 * posts a pre-modify event and starts the conversion. canExecute enables the command for a
 * one-element list holding a MyFileFolder, or for a gallery selection with at least one movie
 * entry whose extension is ts.
 */
package com.brametix.movie.handlers;

import com.brametix.encode.operator.VideoTsToMp4;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.ui.AMDialog;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import com.brametix.nebula.dialog.ChoiceItem;
import com.brametix.nebula.dialog.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TsToMp4Handler {
	private static final Logger logger = LoggerFactory.getLogger(TsToMp4Handler.class);
	
	@Inject IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell,  @Named(IServiceConstants.ACTIVE_SELECTION) @Optional Object selection) {
		if(selection == null) return;
		
		// The returned index follows the item order: 0 converts and trashes the TS files, 1 keeps
		// them, and 2 cancels. Any other value is handled like 1.
		int type = Dialog.choice("TS파일을 MP4로 변환", "", 0, new ChoiceItem[]{
			 new ChoiceItem("변환 후 기존 TS파일은 휴지통으로 이동 (추천)", "MP4로 성공적으로 변환되면, 기존 TS파일은 삭제처리합니다.(휴지통)"), 
			 new ChoiceItem("MP4 파일을 별도로 추가 생성", "기존 TS 파일은 유지됩니다."), 
			 new ChoiceItem("Cancel", "취소하기"),
		});
		
		if(type == 2) return;
		
		boolean tsDelete = false;
		if(type == 0) tsDelete = true;
		else tsDelete = false;
		
		if(selection instanceof List) {
			List<?> list  = (List<?>)selection;
			// Only a single selected folder is handled, and its element is cast to MyFolder.
			if(list.isEmpty() || list.size() != 1) return;
			
			MyFolder folder = (MyFolder)list.get(0);
			
			File pFolderFile = new File(folder.getPath());
			List<File> tsFileList = new ArrayList<File>();
			tsFileList = gathering(pFolderFile, tsFileList);
			
			if(tsFileList.isEmpty()) {
				AMDialog.warning("변환 대상 없음", "MP4로 변환할 TS파일이 존재하지 않습니다.");
				return;
			} else {
				String msg = tsFileList.size() + " 개의 TS파일을 MP4로 변환 하시겠습니까 ?";
				if(tsDelete) msg = msg + "\n(성공적 변환 이후에는 기존 TS파일은 휴지통으로 이동됩니다.)\n\n작업중 취소를 해도 파일단위로 완료후 작업중단이 됩니다.";
				
				if(!AMDialog.isConfirmed("변환 진행 확인", msg)) return;
				
				// The pre-modify event carries the tag ForDeleteToMP4 and is posted before
				// converToMp4 is called.
				eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDeleteToMP4");
				VideoTsToMp4.converToMp4(tsFileList, tsDelete);
			}
		} else if(selection instanceof GalleryItem[]) {
			//gallery view type
			GalleryItem[] items = (GalleryItem[])selection;
			List<File> tsFileList = new ArrayList<File>();
			for(GalleryItem item : items) {
				if(item.getData()  instanceof MovieFileEntity) {
					MovieFileEntity mFile = (MovieFileEntity)item.getData();
					// Entries are filtered first by their stored extension, ignoring case, and
					// then by whether the file still exists on disk.
					if(!"ts".equalsIgnoreCase(mFile.getFileExt())) continue;
					
					File file = new File(mFile.getFilePath());
					if(file.exists()) {
						tsFileList.add(file);
					}
				}
			}
			
			if(tsFileList.isEmpty()) {
				AMDialog.warning("변환 대상 없음", "MP4로 변환할 TS파일이 존재하지 않습니다.");
				return;
			} else {
				String msg = tsFileList.size() + " 개의 TS파일을 MP4로 변환 하시겠습니까 ?";
				// This message leaves out the note about cancellation that the folder branch adds.
				if(tsDelete) msg = msg + " (성공적 변환 이후에는 기존 TS파일은 휴지통으로 이동됩니다.)";
				
				if(!AMDialog.isConfirmed("변환 진행 확인", msg)) return;
				
				eventBroker.post("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForDeleteToMP4");
				VideoTsToMp4.converToMp4(tsFileList, tsDelete);
			}
		}
	}

	/**
	 * 하위폴더 재귀호출로 ts파일 가져오기
	 */
	private List<File> gathering(final File parent, final List<File> result) {
		// Files in the current folder are collected first, then each subfolder is searched in
		// turn, depth-first, matching on a lowercased ".ts" suffix. For a folder A holding x.TS
		// and a subfolder B holding y.ts, the list becomes [A/x.TS, B/y.ts]. The list passed in is
		// filled and returned, so the caller's assignment keeps the same list object.
		final List<File> dirList = new ArrayList<File>(10);
		
		if(parent.isDirectory()) {
			final File[] fileList = parent.listFiles();
			// listFiles returns null on an I/O error, and in that case the folder adds nothing.
			if(fileList != null) {
				for(final File file : fileList) {
					if(file.isFile()) {
						String fileName = file.getName().toLowerCase();
						if(fileName.endsWith(".ts")) {
							result.add(file);
						}
					} else if(file.isDirectory()){
						dirList.add(file);
					}
				}
			}
		}
		
		for(final File dir : dirList) {
			// 하위폴더 재귀호출
			gathering(dir, result);
		}
		return result;
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if(selection instanceof List) {
			List<?> list = (List<?>)selection;
			if(list.isEmpty() || list.size() != 1) return false;
			
			if(list.get(0) instanceof MyFileFolder) {
				return true;
			}
		} else if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[])selection;
			// Non-TS movie entries and other data are skipped, and the first TS entry found
			// enables the command.
			for(GalleryItem item : items) {
				if(item.getData()  instanceof MovieFileEntity) {
					MovieFileEntity mFile = (MovieFileEntity)item.getData();
					if(!"ts".equalsIgnoreCase(mFile.getFileExt())) continue;
					return true;
				}
			}
		}
		
		return false;
	}
}
