/*
 * Rebuilds category data for the media type set in preferences, after the user confirms. A prompt
 * is picked for that media type; on approval CategoryHelper.updateCategory runs, the
 * CategoryEntity class name is posted on the refresh topic, and a completion notice is shown.
 */
package com.brametix.movie.handlers;

import com.brametix.entity.CategoryEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.helper.CategoryHelper;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class CategoryUpdateHandler {

	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		// For a media type other than the four checked below, the prompt stays empty, but the
		// confirmation dialog is still shown and the update still runs on approval.
		String confirmMsg = "";
		if (mediaType == MediaType.Adult) {
			confirmMsg = "성인물에 대한 카테고리 정보를 최신으로 갱신하시겠습니까?";
		} else if (mediaType == MediaType.Movie) {
			confirmMsg = "영화에 대한 카테고리 정보를 업데이트 하시겠습니까?";
		} else if (mediaType == MediaType.Music) {
			confirmMsg = "음악 장르를 최신으로 갱신하시겠습니까?";
		} else if (mediaType == MediaType.TV) {
			confirmMsg = "TV/드라마 분류를 최신으로 재 구성하시겠습니까?";
		}
		boolean isConfirm = Dialog.isConfirmed(shell, "확인", confirmMsg);
		if(isConfirm) {
			CategoryHelper.updateCategory(mediaType);
			// The payload is the class name string rather than one entity, so the event names the
			// category type as a whole instead of a single changed item.
			eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", CategoryEntity.class.getName());
			AMDialog.inform(shell, "Info", MovieMessages.Completed);
		}
	}
}
