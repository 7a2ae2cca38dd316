/*
 * Lets the user set an actor's image from one selected gallery item. execute first resolves the
 * actor: the most recent entity in the history service if it is an ActorEntity, otherwise a name
 * from the selected file's actor names, picked in a list dialog when there are several. It then
 * tries to load an image from the selected item, and only if one exists does it open
 * ActorImageChangeDialog with the item data and the actor. A refresh event for the actor is posted
 * when that dialog ends with OK.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.AMHistoryService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.ImageViewType;
import com.brametix.movie.dialog.ActorImageChangeDialog;
import com.brametix.movie.dialog.ListSelectDialog;
import com.brametix.ui.AMDialog;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class ChangeActorImageHandler {

	@Inject
	IEventBroker eventBroker;
	
	@Inject
	AMHistoryService historyService;
	
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MMenuItem menuItem, 
			@Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] items) {
		// Exactly one item is required; a null or multiple selection does nothing.
		if(items == null || items.length != 1) {
			return;
		}
		ImageViewType imageViewType = AMPropService.getInstance().getImageViewType();
		ActorEntity actorEntity = null;
		Object activeEntity = historyService.getRecentEntity();
		// The history's recent entity takes priority over the selection, so the actor being
		// browsed is used even when the selected file lists other names.
		if(activeEntity instanceof ActorEntity) {
			actorEntity = (ActorEntity) activeEntity;			
		}else {   //현재 배우 리스트에 있는 배우가 아니라면 파일 정보로 조회 해서 배우 선택화면 표시
			// Names from the selected item's file are gathered without removing duplicates, so a
			// file that lists the same name twice still shows the selection dialog.
			List<String> list = new ArrayList<String>();
			for (GalleryItem item : items) {
				if (item.getData() instanceof MovieFileEntity) {
					MovieFileEntity entity = (MovieFileEntity) item.getData();
					list.addAll(entity.getEntNameList());
				}
			}
			// One name is looked up directly; several prompt a choice, and cancelling ends the
			// command; zero names show a notice and end it.
			if (list.size() != 1) {
				if (list.size() > 1) {
					ListSelectDialog dlg = new ListSelectDialog(shell, list, "ActorImage");
					if (dlg.open() == Dialog.OK) {
						String entName = dlg.getSelectValue();
						actorEntity = AMDB.getActorDB().getActorByName(entName, IDBConnection.DBType.AMDB);
					} else {
						return;
					}
				} else {
					AMDialog.inform("선택한 파일(들)에서  배우를 찾을 수 없습니다.");
					return;
				}
			} else {
				String ent = list.get(0);
				actorEntity = AMDB.getActorDB().getActorByName(ent, IDBConnection.DBType.AMDB);
			}
		}
		
		// Any path that yields no actor ends here with an error.
		if(actorEntity == null) {
			AMDialog.error("배우를 찾을 수 없습니다.");
			return;
		}
		// These bytes only prove that an image can be obtained; the dialog receives the item data,
		// not imgData.
		byte[] imgData = null;
		try {
			if(items[0].getData() instanceof MovieEntity) {
				MovieEntity movie = (MovieEntity) items[0].getData(); 
				if(!Utils.isEmpty(movie.getCoverUrl())) {
					imgData = ImageUtil.getImage(movie.getCoverUrl());
				}
			}else if(items[0].getData() instanceof MovieFileEntity) {
				MovieFileEntity myFile = (MovieFileEntity) items[0].getData(); 
				// The cover is tried only for the Cover and CoverAndThumb view types: first the
				// cover URL, then the stored cover bytes. For other view types, or when both give
				// nothing, the thumbnail is used.
				if(imageViewType == ImageViewType.Cover || imageViewType == ImageViewType.CoverAndThumb) {
					if(!Utils.isEmpty(myFile.getCoverUrl())) {
						imgData = ImageUtil.getImage(myFile .getCoverUrl());
						if (imgData == null) {
							imgData = myFile.getCover();
						}
					}else {
						imgData = myFile.getCover();
					}
				}
				if(imgData == null) {
					imgData = myFile.getThumb();
				}
			}else if(items[0].getData() instanceof ActorEntity) {
				ActorEntity actor = (ActorEntity) items[0].getData();
				// For an actor item, the first file in the returned page that has a thumbnail, or
				// failing that a cover, supplies the image; each file is checked for a thumbnail
				// before its cover.
				PageInfo<MovieFileEntity> fileList = AMDB.getMovieFileDB().getMovieFileList(null, actor);
				for(MovieFileEntity fEntity : fileList.getList()) {
					if(fEntity.getThumb() != null) {
						imgData = fEntity.getThumb();
						break;
					}else if(fEntity.getCover() != null) {
						imgData = fEntity.getCover();
						break;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			// Any failure while loading ends the command after the message, so the dialog never
			// opens.
			MessageDialog.openError(shell, "이미지 오류", "이미지를 불러오는 중 오류가 발생했습니다.\n" + e.getMessage());
			return;
		}
		if(imgData != null) {
			ActorImageChangeDialog dlg = new ActorImageChangeDialog(shell, items[0].getData(), actorEntity);
			if(dlg.open() == Dialog.OK) {
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", actorEntity);
			}
		}else {
			MessageDialog.openWarning(shell, "이미지 오류", "이미지가 존재하지 않습니다.");
		}
	}
	
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		// Taking the selection as Object lets any selection type be tested with instanceof, and
		// anything other than a gallery item array disables the command.
		if(selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if(items.length == 1) {
				if(items[0].getData() instanceof MovieFileEntity) {
					MovieFileEntity entity = (MovieFileEntity) items[0].getData();
					// Virtual files are excluded even when they carry actor names.
					if(entity.isVirtual()) {
						return false;
					}
					List<String> entList = entity.getEntNameList();
					if(!entList.isEmpty()) {
						return true;
					}else {
						return false;
					}
				}else if(items[0].getData() instanceof ActorEntity) {
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
}
