/*
 * Undoes merge grouping for the selected files. execute clears the new file name of each selected
 * entity. It then counts how many entries in the part's full list still share each new name and
 * clears any name left on a single entry, since a group of one cannot be merged. The viewer is
 * refreshed at the end. canExecute enables the command only when some selected entity has a
 * non-empty new name.
 */
package com.brametix.videomerge.parts.file.handlers;

import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.util.Utils;
import com.brametix.videomerge.parts.file.FileVideoInfoPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class ResetVideoMergeHandler {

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

			List<String> removeFileNameList = new ArrayList<String>();

			// 선택된 항목의 새 파일명을 비움
			for(MovieFileEntity mfe : selectedList) {
				removeFileNameList.add(mfe.getNewFileName());

				mfe.setNewFileName("");

				fvp.getList().remove(mfe);
				fvp.getList().add(mfe);
			}

			// Collectors.groupingBy throws NullPointerException on a null key, so this relies on
			// getNewFileName never returning null; entries that were just cleared fall under the
			// "" key.
			Map<String, Long> cntMap = fvp.getList().stream()
					.collect(Collectors.groupingBy(MediaFileEntity::getNewFileName,
							Collectors.counting()));

			// 그룹에 하나만 남은 항목은 새 파일명도 비움
			for(MovieFileEntity mfe : new ArrayList<MovieFileEntity>(fvp.getList())) {
				String key = mfe.getNewFileName();

				if(Utils.isEmpty(key)) {
					continue;
				}

				Long cnt = cntMap.get(key);
				// Counts are not recomputed inside the loop, which is enough here because only
				// groups of exactly one are cleared.
				if(cnt.longValue() == 1) {
					mfe.setNewFileName("");

					fvp.getList().remove(mfe);
					fvp.getList().add(mfe);
				}
			}

			// refresh viewer
			fvp.refresh();

		}

	}

	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart mPart
			, @Named(IServiceConstants.ACTIVE_SELECTION)  Object object) {

		Object part = mPart.getObject();

		if(part instanceof FileVideoInfoPart) {
			FileVideoInfoPart fvp = (FileVideoInfoPart) part;
			List<MovieFileEntity> selectedList = fvp.getSelectedList();

			for(MovieFileEntity mfe : selectedList) {
				if(Utils.isNotEmpty(mfe.getNewFileName())) {
					return true;
				}
			}

		}


		return false;
	}

}
