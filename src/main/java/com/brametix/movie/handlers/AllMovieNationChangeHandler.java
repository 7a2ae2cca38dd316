/*
 * After confirmation, updates the nation of the movie files linked to the actor behind the first
 * selected gallery item, then reports completion. If the first item does not hold an actor entity,
 * nothing further happens after the prompt, and no message is shown.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.ActorEntity;
import com.brametix.ui.AMDialog;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class AllMovieNationChangeHandler{
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart, @Named(IServiceConstants.ACTIVE_SELECTION) GalleryItem[] selection) {
		
		if (selection == null || selection.length < 1) {
			return;
		}
		
		if (!AMDialog.isConfirmed("배우 국적에 따라 모든 출연작품의  국가명을 변경하시겠습니까?")) {
			return;
		}
		
		GalleryItem item = selection[0];
		Object obj = item.getData();
		
		if (obj instanceof ActorEntity) {
			ActorEntity actor = (ActorEntity)obj;
			AMDB.getMovieFileDB().updateMovieFileNationByActor(actor);
			AMDialog.inform("변경이 완료되었습니다.");
		}
		
	}

}
