/*
 * Resets the stored media information of the files behind the selected gallery items once the user
 * confirms. execute reads the current media type from preferences and, in TV mode, expands group
 * items into their member files through the movie-file database. It then calls resetData for each
 * file, clears the item's image and posts a refresh event for that file. resetData blanks the
 * metadata, saves it, strips a MOVIE-number from the file name, renames the file on disk and in
 * the media database, moves matching subtitles and deletes the index entry. Failures are counted
 * and reported in one dialog at the end.
 */
package com.brametix.movie.handlers.sync;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaGroupType;
import com.brametix.model.type.MediaType;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.FileUtils;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class MediaDataResetHandler {

	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named("e4ActivePart") MPart aPart,@Named("org.eclipse.ui.selection") @Optional GalleryItem[] galleryItems) {
		if(!AMDialog.isConfirmed(MovieMessages.Media_info_reset)){
			return;
		}
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if(galleryItems == null){
			return;
		}
		// Counts files for which resetData returned false, so each file adds at most one.
		int failed = 0;
		if(mediaType == MediaType.TV){
			for(GalleryItem item : galleryItems){
				MovieFileEntity myFile = (MovieFileEntity)item.getData();
				if(myFile == null){
					continue;
				}
				// A TV group item stands for several files: each member is reset and refreshed
				// separately, and the same item's image is cleared once per member.
				if(myFile.isGroup()){
					List<MovieFileEntity> list = AMDB.getMovieFileDB().getMovieFileGroupList(myFile);
					for(MovieFileEntity entity : list){
						if(!resetData(mediaType,entity)) failed++;
						item.setImage(null);
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
					}
				}else{
					if(!resetData(mediaType,myFile)) failed++;
					item.setImage(null);
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", myFile);
				}
			}
		}else{
			// Outside TV mode the group flag is not consulted, so each item is reset as a single
			// file.
			for(GalleryItem item : galleryItems){
				MovieFileEntity myFile = (MovieFileEntity)item.getData();
				if(myFile == null){
					continue;
				}
				if(!resetData(mediaType,myFile)) failed++;
				item.setImage(null);
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", myFile);
			}
		}
		
		
		// The error dialog appends the failure count; otherwise an information dialog is shown.
		if(failed > 0){
			AMDialog.error("미디어 정보 리셋에 실패한 파일이 있습니다: " + failed + "건");
		}else{
			AMDialog.inform("미디어 정보가 리셋되었습니다.");
		}
		
		
		
	}

	
	/**
	 * Blanks the stored metadata, then strips a MOVIE-number from the file name and renames the
	 * file on disk. A failed database update or rename stops the reset of that file and returns
	 * false.
	 */
	private boolean resetData(MediaType mediaType,MovieFileEntity myFile){
		// A null entity counts as success, so it does not raise the failure count in execute.
		if(myFile == null){
			return true;
		}
		
		myFile.setNetRate(0);
		myFile.setMediaType(mediaType.name());
		myFile.setTitle("");
		myFile.setDesc("");
		myFile.setPartNo("");
		myFile.setCover(null);
		myFile.setCoverUrl("");
		// Category and entName take the literal "[]" rather than an empty string.
		myFile.setCategory("[]");
		myFile.setEntName("[]");
		myFile.setDirector("");
		myFile.setLabel("");
		myFile.setMaker("");
		myFile.setRefUrl("");
		myFile.setVideoLength(0);
		myFile.setRegion("");
		myFile.setReleasedDate("");
		myFile.setMakerUrl("");
		
		// The media group follows the media type: TV maps to the TV group and every other type to
		// General.
		if(mediaType == MediaType.TV){
			myFile.setMediaGroup(MediaGroupType.TV.name());
		}else{
			myFile.setMediaGroup(MediaGroupType.General.name());
		}
		
		// The blanked metadata is saved before any rename, so a later rename failure returns false
		// with the database already cleared.
		try {
			AMDB.getMovieFileDB().updateMovieInfoByMovieFile(myFile);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		String newFileName = myFile.getFileName();
    	
		//MOVIE-NUMBER 삭제
    	newFileName = newFileName.replaceAll("(MOVIE-)[0-9]{2,20}","").trim();
    	newFileName = newFileName.replaceAll("(\\(\\))|(\\[\\])", "").trim();
    	newFileName = newFileName.replace(" .", ".");
    	
		// Built even when nothing was stripped; it is only used when the pattern below matches.
		String newFilePath = myFile.getDirPath() + File.separator + newFileName + "." + myFile.getFileExt();
		
		//파일명에 MOVIE-NUMBER가 있으면 파일명 변경
		Pattern p = Pattern.compile("(MOVIE-)[0-9]{2,20}");
		// Matched against the original name because newFileName is already stripped; the pattern
		// is the same as the first replaceAll, so a rename happens exactly when that step removed
		// something.
		Matcher m = p.matcher(myFile.getFileName());
		
	    if (m.find()) {
			 
			 File file = new File(myFile.getFilePath());
			 // If the file is missing on disk, the rename and path update are skipped, and the
			 // method still deletes the index entry and returns true.
			 if (file.exists()) {
				File newFile = new File(newFilePath);
			    try {
					// Commons IO moveFile throws if the destination already exists, which ends in
					// the catch below returning false.
					FileUtils.moveFile(file, newFile);
					
					// The old base name is kept because the subtitles to move are looked up under
					// it.
					String oldFileName = myFile.getFileName();
					//db 업데이트
			    	myFile.setPartNo("");
			    	myFile.setNewFileName(newFileName);
			    	myFile.setNewFilePath(newFilePath);
			    	// If the database rename fails, the file is moved back so disk and database
			    	// agree, then the error is rethrown so the outer catch returns false.
			    	try {
			    		AMDB.getMediaFileDB().renameFilePath(myFile);
			    	} catch (Exception e) {
			    		FileUtils.moveFile(newFile, file);
			    		throw e;
			    	}
					
					// Subtitles that share the old base name follow the video. A failed subtitle
					// move does not stop the others.
					for(String ext : FileUtil.FILE_EXTENSION_TYPE_SUBTITLE){
						// Example: old name "Title MOVIE-12" and extension srt give "Title
						// MOVIE-12.srt", moved to "Title.srt".
						String subFilePath = myFile.getDirPath() + File.separator 
								+ oldFileName + "." + ext;
						String newSbuFilePath = myFile.getDirPath() + File.separator 
								+ newFileName + "." + ext;
						
						File subFile = new File(subFilePath);
						if(subFile.exists()){
							File newSubFile = new File(newSbuFilePath);
							try {
								FileUtils.moveFile(subFile, newSubFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					// Any failure in the move or the database rename returns here, before the
					// index entry is deleted.
					e.printStackTrace();
					return false;
				}
		    }
		 }
		 
		// The index entry is deleted whether or not the name held a MOVIE-number.
		AMIndexService.getInstance().deleteIndex(myFile);
		
		boolean imgFileDelete = false;
		
		if(imgFileDelete){
			String[] delExtArr = new String[] {"jpg" , "png"};
			for(String ext : delExtArr){
				String delFilePath = myFile.getDirPath() + File.separator 
						+ myFile.getFileName() + "." + ext;
				File delFile = new File(delFilePath);
				if(delFile.exists()){
					try {
						FileUtil.trash(delFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

}
