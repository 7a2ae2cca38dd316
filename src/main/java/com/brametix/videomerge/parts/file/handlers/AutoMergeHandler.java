/*
 * Builds merge groups automatically over every file in the video-info part, not just the
 * selection, once the user confirms. A first pass counts how many files map to each group name. A
 * second pass assigns that group name as the new file name to every file whose group has more than
 * one member. The viewer is refreshed only if some file was assigned; otherwise the user is told
 * that no split videos exist.
 */
package com.brametix.videomerge.parts.file.handlers;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.ui.AMDialog;
import com.brametix.videomerge.parts.file.FileVideoInfoPart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class AutoMergeHandler {

	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(final Shell shell
			, @Named(IServiceConstants.ACTIVE_PART) MPart mPart 
			, @Named(IServiceConstants.ACTIVE_SELECTION)  Object object
			) {

		boolean confirmed = AMDialog.isConfirmed("모든 분할 영상에 대해서, 합치기 영상 정보를 구성하시겠습니까?");

		if(!confirmed)
			return;


		Object part = mPart.getObject();

		// 1. 파트 체크
		if (part instanceof FileVideoInfoPart) {
			FileVideoInfoPart fvp = (FileVideoInfoPart) part;
			List<MovieFileEntity> list = fvp.getList();

			// 그룹핑
			Map<String, Integer> groupMap = new HashMap<String, Integer>();

			for(MovieFileEntity mfe : list) {
				String groupedName = getGroupFileName(mfe.getFileName());

				if(!groupMap.containsKey(groupedName)) {
					groupMap.put(groupedName, 1);

				} else {
					groupMap.put(groupedName, groupMap.get(groupedName) + 1);
				}
			}

			// 업데이트 새로운 파일명 정보
			boolean canUpdate = false;

			// The counting pass must finish first, because a file's group size is known only after
			// the whole list has been scanned. For example, two names that yield group string G
			// give "G~am" a count of 2, and both files get "G~am".
			for(MovieFileEntity mfe : list) {
				String groupedName = getGroupFileName(mfe.getFileName());

				int cnt = groupMap.get(groupedName);
				if(cnt > 1) {
					canUpdate = true;
					mfe.setNewFileName(groupedName);

				}

			}

			if(canUpdate) {
				fvp.refresh();

			} else {
				AMDialog.inform("분할 영상이 존재하지 않습니다.");
			}

		}

	}

	private static String getGroupFileName(String orgFileName) {
		// Both passes call this, so a file always lands on the same key that was counted for it.
		return CDEPNoManager.getGroupStrCanLikeQuery(orgFileName) + "~am";
	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart
			, @Named(IServiceConstants.ACTIVE_SELECTION)  Object object) {
		// Always enabled; when no FileVideoInfoPart is active, execute still asks for confirmation
		// but then changes nothing.
		return true;
	}

}
