/*
 * Marks the selected files in the video-info part as one merge group. execute runs only when the
 * active part is a FileVideoInfoPart with at least two selected entries. It requires every
 * selected file to share the first file's codec. It then proposes a name built from the first
 * selected file name plus "~am", lets the user edit it in a dialog, and writes the result into
 * each selected entity's new file name before refreshing the viewer. canExecute applies the same
 * part and selection-size test, so the command is disabled otherwise.
 */
package com.brametix.videomerge.parts.file.handlers;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;
import com.brametix.videomerge.parts.file.FileVideoInfoPart;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class AddVideoMergeHandler {

	@Inject
	IEventBroker eventBroker;

	@Execute
	public void execute(final Shell shell
			, @Named(IServiceConstants.ACTIVE_PART) MPart mPart 
			, @Named(IServiceConstants.ACTIVE_SELECTION)  Object object
			) {
		Object part = mPart.getObject();

		// 1. 파트 체크
		if (part instanceof FileVideoInfoPart) {
			FileVideoInfoPart fvp = (FileVideoInfoPart) part;
			List<MovieFileEntity> selectedList = fvp.getSelectedList();

			// 2. size check
			if(selectedList.size() > 1) {

				// 3.Merge Type check
				String code = "";
				// An empty first codec makes "" the reference value; every selected file, the
				// first included and with an empty codec read as "", must then match it exactly
				// and case-sensitively.
				if(Utils.isEmpty(selectedList.get(0).getCodec())) {
					// 코덱이 비어 있으면 빈값을 기준으로 비교
				} else {
					code = selectedList.get(0).getCodec();
				}

				for(MovieFileEntity mfe : selectedList) {
					String codec = Utils.isEmpty(mfe.getCodec()) ? "" : mfe.getCodec();
					// For example, a first codec "h264" and a later "hevc" stop the whole command
					// with a warning before any entity is changed.
					if(!code.equals(codec)) {
						AMDialog.warning("현재 지원 안함", "현재 코덱이 일치하는 영상에 대해서만 합치기를 수행할수 있습니다.");
						return;
					}
				}


				// 파일명 필요함
				String newFilePath = "";
				// Only the first selected file's name feeds the proposal, because the break ends
				// the loop after one pass.
				for(MovieFileEntity mfe : selectedList) {
					newFilePath = CDEPNoManager.getGroupStrCanLikeQuery(mfe.getFileName());
					break;
				}
				newFilePath += "~am";

				newFilePath = AMDialog.ask(shell, "파일명 확인", "합쳐질 파일명", newFilePath);


				for(MovieFileEntity mfe : selectedList) {
					mfe.setNewFileName(newFilePath);

					// Each renamed entity is removed from and added back to the part's full list
					// before the viewer is refreshed.
					fvp.getList().remove(mfe);
					fvp.getList().add(mfe);

				}

				// refresh viewer
				fvp.refresh();

			}

		}

	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart
			, @Named(IServiceConstants.ACTIVE_SELECTION)  Object object) {

		Object part = mPart.getObject();

		if(part instanceof FileVideoInfoPart) {
			FileVideoInfoPart fvp = (FileVideoInfoPart) part;
			List<MovieFileEntity> selectedList = fvp.getSelectedList();

			if(selectedList.size() > 1) {
				return true;
			}

		}

		return false;
	}

}
