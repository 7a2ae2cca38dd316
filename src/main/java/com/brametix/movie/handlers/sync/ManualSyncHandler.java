/*
 * Runs a manual metadata sync for the selected media files, taking a path chosen by the global
 * media type. For TV and Movie it only sends a pre-modify event, opens the sync part and posts the
 * file list to it. For other media types it requires the web service to be running and lets the
 * user pick a movie in MediaSyncDialog, seeded with the first file. When the type is Adult, it
 * then makes sure each performer named in that movie exists in the AMDB store. It also copies the
 * movie info onto every selected file and renames files whose names lack the part number.
 * canExecute sets the menu label for each media type.
 */
package com.brametix.movie.handlers.sync;

import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.beans.BeansHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.dialog.MediaSyncDialog;
import com.brametix.movie.job.sync.AbstractSyncJob;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;
import com.brametix.util.ImageUtil;
import com.brametix.web.service.IAMWebService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.FileUtils;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

@Deprecated
public class ManualSyncHandler {
	@Inject IEventBroker eventBroker;
	@Inject IAMWebService webService;
	@Inject private IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell,
			@Named("e4ActivePart") MPart activePart, 
			@Named("org.eclipse.ui.selection") @Optional GalleryItem[] galleryItems) {
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if (galleryItems == null) {
			AMDialog.error(MovieMessages.Select_media);
			return;
		}
		
		// Sent synchronously with send, so subscribers react before any file is changed below; the
		// later post calls are asynchronous.
		eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", "ForSync");

		if(mediaType == MediaType.TV || mediaType == MediaType.Movie) {
			List<MovieFileEntity> fileList = new ArrayList<MovieFileEntity>();
			// Assumes each item's data is a MovieFileEntity; canExecute inspects only the first
			// item.
			for(GalleryItem item: galleryItems) {
				MovieFileEntity myFile = (MovieFileEntity) item.getData();
				fileList.add(myFile);
			}
			amPartService.showPart("com.brametix.movie.partdescriptor.MediaSyncPart", false);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", fileList);
			
			return;
		}
		
		// Checked only after the TV/Movie path has returned, so that path works without the web
		// service.
		if(!webService.isServerStarted()) {
			AMDialog.error(MovieMessages.App_duplicate_running);
			return;
		}
		
		// Only non-TV/Movie types reach this; in the TV/Movie branch an empty array posts an empty
		// list instead.
		if(galleryItems.length < 1) {
			AMDialog.error(MovieMessages.Select_media);
			return;
		}
		
		MovieFileEntity firstFile = (MovieFileEntity) galleryItems[0].getData();
		
		
		MediaSyncDialog dlg = new MediaSyncDialog(shell, firstFile, mediaType);
		if(dlg.open() == Window.OK) {
			MovieEntity movie = (MovieEntity) dlg.getMovie();
			if(movie == null) return;

			// A cover is downloaded from its URL only when the dialog result has none. A failed
			// download is printed and the sync goes on without a cover.
			if(movie.getCover() == null) {
				try {
					byte[] imgData = ImageUtil.getImage(movie.getCoverUrl());
					movie.setCover(imgData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			System.out.println("entName:" + movie.getEntName());
			
			// Each performer name is resolved in this order. First an existing AMDB actor, whose
			// image is regenerated and saved only if it changed. Then the search index, whose
			// result is inserted as an actor. Then the media database, whose result is inserted as
			// an entity with the name as its id. Finally a new entity is built from the name plus
			// the movie's region and media group.
			if(mediaType == MediaType.Adult) {
				List<String> entNameList = movie.getEntNameList();
				for(String entName: entNameList) {
					ActorEntity actorEntity = AMDB.getActorDB().getActorByName(entName, DBType.AMDB);
					if(actorEntity != null) {
						boolean updated = AbstractSyncJob.actorImageCheckAndGenerate(actorEntity);
						if(updated) {
							AMDB.getEntDB().updateEntity(actorEntity);
						}
					} else {
						actorEntity = AMIndexService.getInstance().searchActorEntity(entName);
						if(actorEntity != null) {
							actorEntity.setEntType(mediaType.name());
							AbstractSyncJob.actorImageCheckAndGenerate(actorEntity);
							AMDB.getActorDB().insertActor(actorEntity, DBType.AMDB);
						} else {
							actorEntity = AMDB.getActorDB().getActorByName(entName, DBType.MediaDB);
							if(actorEntity != null) {
								actorEntity.setEntId(entName);
								actorEntity.setEntType(mediaType.name());
								AbstractSyncJob.actorImageCheckAndGenerate(actorEntity);
								AMDB.getEntDB().insertEntity(actorEntity, DBType.AMDB);
							} else {
								actorEntity = new ActorEntity();
								actorEntity.setEntId(entName);
								actorEntity.setEntName(entName);
								actorEntity.setEntType(mediaType.name());
								actorEntity.setEntNation(movie.getRegion());
								actorEntity.setEntGubun(movie.getMediaGroup());
								
								AMDB.getEntDB().insertEntity(actorEntity, DBType.AMDB);
							}
						}
					}
				}
			
				// Every selected file receives the same movie info, although the dialog was seeded
				// only with the first file.
				for(GalleryItem item: galleryItems) {
					MovieFileEntity myFile = (MovieFileEntity) item.getData();
					BeansHelper.setMovieInfo(myFile, movie, true);
					
					try {
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(myFile);
						// A rename happens only when the file name lacks the part number. For
						// example, part number ABC-123 and file name "clip" give newName "ABC-123
						// clip".
						if(myFile.getFileName().indexOf(movie.getPartNo()) == -1) {
							String newName = movie.getPartNo() + " " + myFile.getFileName();
							String newFilePath = myFile.getDirPath() + File.separator + newName + "." + myFile.getFileExt();
							File dir = new File(myFile.getDirPath());
							// Every file in the folder that shares the base name is renamed with
							// it, and each keeps its own extension.
							for(File file: dir.listFiles()) {
								String name = FileUtil.getFileName(file.getName());
								String ext = FileUtil.getFileExt(file.getName());
								if(name.equals(myFile.getFileName())) {
									String newPath = myFile.getDirPath() + File.separator + newName + "." + ext;
									try {
										File newFile =  new File(newPath);
										boolean rename = file.renameTo(newFile);
										if(!rename) {
											// When a plain rename fails, the user may confirm a
											// move through Commons IO, which can fall back to
											// copying and deleting.
											boolean copyRename = MessageDialog.openConfirm(shell, "확인", "변경하려고 하는 파일이 사용중입니다.\n\n복사를 통해 변경을 진행하시겠습니까?");
											if(copyRename) {
												FileUtils.moveFile(file, newFile);
												rename = true;
											}										
										}

										// Only the media file itself, matched by its full name,
										// records the new name and path. The thumbnail and path
										// updates below use these values.
										if(rename && file.getName().equals(myFile.getFileFullName())) {
											myFile.setNewFileName(newName);
											myFile.setNewFilePath(newFilePath);
										}
										
									} catch(IOException e) {
										AMDialog.error(MovieMessages.File_rename_error + newPath);
										e.printStackTrace();
										
									}
								}
							}
							
							// These run after all renames in the folder, so they can use the new
							// name and path recorded above.
							AppDirDescriptor.getInstance().renameMovieThumbPartNoFile(myFile);
							AMDB.getMediaFileDB().renameFilePath(myFile);
						}
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", myFile);
					} catch (Exception e) {
						AMDialog.error(MovieMessages.File_rename_error + myFile.getFileFullName());
						e.printStackTrace();
						eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", myFile);
					}
				} 
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem,@Named("org.eclipse.ui.selection") Object selection) {
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		// Only gallery item arrays qualify. The label is rewritten on every enablement check to
		// match the current media type, and a virtual first file disables the command.
		if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if(items.length < 1) return false;
			
			if(items[0].getData() instanceof MovieFileEntity) {
				MovieFileEntity entity = (MovieFileEntity) items[0].getData();
				if(entity.isVirtual()) return false;
			}
			if(mediaType == MediaType.Adult) {
				menuItem.setLabel(MovieMessages.Sync_manaual_adult);
			} else if(mediaType == MediaType.Movie) {
				menuItem.setLabel(MovieMessages.Sync_manual_movie);
			} else if(mediaType == MediaType.TV) {
				menuItem.setLabel(MovieMessages.Sync_manual_tv);
			} else {
				return false;
			}
			
			return true;
		}
		return false;
	}
}
