/*
 * Opens the media database view filtered by a selected actor, category or studio. After a license
 * check for the current media type, execute derives an entity from the selection, which may be a
 * list, a gallery item array or a single studio. showMovieDBPart then shows the table or gallery
 * part according to the display preference and posts the entity so its data is loaded. canExecute
 * also sets the menu item's visibility, so the item is shown and enabled only for adult media.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.ReportDataType;
import com.brametix.nls.AMMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class AllViewMediaHandler {
	
	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart, @Named(IServiceConstants.ACTIVE_SELECTION) @Optional Object selection) {
		MediaType mediaType =  AMPropService.getInstance().getMediaType();
		
		// The license check runs before the selection is examined, so a missing license shows the
		// warning even for a selection that would otherwise do nothing.
		String accessMsg =  AuthService.getInstance().checkAccessMsg(mediaType, BRAMETIXFunction.AllProduct);
		if (Utils.isNotEmpty(accessMsg)) {
			AMDialog.warning(AMMessages.Require_license, accessMsg);
			return;
		}
		
		if (selection instanceof List) {
			List<?> list = (List<?>) selection;
			if (list.isEmpty()) return;
			
			// Only the first list element is used.
			if (list.get(0) instanceof MyTreeNodeEntity) {
				MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity) list.get(0);
				// Report tree nodes carry the name in getSubDataType. For actors, the stored actor
				// is looked up by that name, and if none is found a new entity is built from the
				// name alone, so the view still opens.
				if (nodeEntity.getDataType()==ReportDataType.Actor) {
					ActorEntity actor = AMDB.getActorDB().getActorByName(nodeEntity.getSubDataType(), IDBConnection.DBType.AMDB);
					if (actor==null) {
						actor = new ActorEntity(nodeEntity.getSubDataType());
					}
					
					if (actor != null) {
						showMovieDBPart(actor);
					}
				} else if (nodeEntity.getDataType()==ReportDataType.Category) {
					// Category and maker nodes are not looked up; a new entity is built from the
					// name.
					CategoryEntity entity = new CategoryEntity(nodeEntity.getSubDataType());
					showMovieDBPart(entity);
				} else if (nodeEntity.getDataType()==ReportDataType.Maker) {
					StudioEntity entity = new StudioEntity(nodeEntity.getSubDataType());
					showMovieDBPart(entity);
				}
			} else if (list.get(0) instanceof EntEntity) {
				EntEntity actor = (EntEntity) list.get(0);
				if (actor != null) {
					showMovieDBPart(actor);
				}
			} else if (list.get(0) instanceof CategoryEntity) {
				CategoryEntity category = (CategoryEntity) list.get(0);
				if (category != null) {
					showMovieDBPart(category);
				}
			}
			
		} else if (selection instanceof GalleryItem[]) {
			if (selection != null) {
				GalleryItem[] items = (GalleryItem[])selection;	
				if (items.length > 0) {
					GalleryItem item = (GalleryItem) items[0];
					// Touching a disposed SWT widget throws, so a disposed item ends the command
					// before its data is read.
					if (item.isDisposed()) {
						return;
					}
					
					if (item.getData() instanceof EntEntity) {
						EntEntity actor = (EntEntity) item.getData();
						if (actor != null) {
							showMovieDBPart(actor);
						}
					} else if (item.getData() instanceof CategoryEntity) {
						CategoryEntity category = (CategoryEntity) item.getData();
						if (category != null) {
							showMovieDBPart(category);
						}
					} else if (item.getData() instanceof StudioEntity) {
						StudioEntity studio = (StudioEntity) item.getData();
						if (studio != null) {
							showMovieDBPart(studio);
						}
					}
				}
			}
		} else if (selection instanceof StudioEntity) {
			StudioEntity studio = (StudioEntity) selection;
			if (studio != null) {
				showMovieDBPart(studio);
			}
		}
	}
	
	public void showMovieDBPart(AMEntity entity) {
		MediaDisplayType oldType = AMPropService.getInstance().getMediaDisplayType();
		// Any display type other than Gallery, including null, opens the table part.
		if (oldType != MediaDisplayType.Gallery) {
			amPartService.showPart("com.brametix.movie.partdescriptor.moviedb.Table", true);
		} else {
			amPartService.showPart("com.brametix.movie.partdescriptor.moviedb.Gallery", true);
		}
		// The entity is posted after the part is shown, and the post delivers asynchronously.
		eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", entity);
	}

	@SuppressWarnings("rawtypes")
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		MediaType mediaType =  AMPropService.getInstance().getMediaType();
		
		if (selection instanceof List) {
			List<?> list = (List<?>) selection;
			
			if (!list.isEmpty()) {
				if (list.get(0) instanceof MyTreeNodeEntity) {
					MyTreeNodeEntity nodeEntity = (MyTreeNodeEntity) list.get(0);
					// For tree nodes, the node's own media type is tested instead of the current
					// preference, and only actor, category and maker nodes qualify; an Adult node
					// with Actor data enables the item, while an Adult node with another data type
					// falls through and hides it.
					if (nodeEntity.getMediaType()==MediaType.Adult) {
						if (nodeEntity.getDataType()==ReportDataType.Actor || nodeEntity.getDataType()==ReportDataType.Category || nodeEntity.getDataType()==ReportDataType.Maker) {
							menuItem.setVisible(true);
							return true;
						}
					}
					
				} else if (list.get(0) instanceof EntEntity) {
					if (mediaType==MediaType.Adult) {
						menuItem.setVisible(true);
						return true;
					}
				} else if (list.get(0) instanceof CategoryEntity) {
					if (mediaType==MediaType.Adult) {
						menuItem.setVisible(true);
						return true;
					}
				}
			}
		} else if (selection instanceof GalleryItem[]) {
			// A gallery item array enables the command for adult media without checking its length
			// or item data.
			if (mediaType==MediaType.Adult) {
				menuItem.setVisible(true);
				return true;
			}
		} else if (selection instanceof StudioEntity) {
			if (mediaType==MediaType.Adult) {
				menuItem.setVisible(true);
				return true;
			}
		} 
			
		// Every path that does not return true also hides the menu item, so the entry disappears
		// instead of showing as disabled.
		menuItem.setVisible(false);
		return false;
	}

}
