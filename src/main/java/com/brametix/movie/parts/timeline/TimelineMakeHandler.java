/*
 * Asks the user for the interval, in seconds, used to build a timeline, with the saved
 * TIMELINE_GEN_SEC value as the default text. It then saves the chosen value and asks the timeline
 * gallery part to build the timeline with it. Nothing happens when the timeline part is not found
 * or the dialog returns empty.
 */
package com.brametix.movie.parts.timeline;

import com.brametix.core.e4.E4Utils;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Shell;

public class TimelineMakeHandler {
	@Execute
	public void execute(EModelService modelService, MApplication app, @Named(IServiceConstants.ACTIVE_SHELL) Shell inShell) {
		MPart mPart = E4Utils.findPart(app, modelService, "com.brametix.movie.partdescriptor.timelinePart");
		if (mPart != null) {
			TimelineGalleryPart timelineGalleryPart = (TimelineGalleryPart) mPart.getObject();
			// The stored value only fills the dialog's default text and is replaced by the parsed
			// input below.
			long timelineSec = AMPropService.getInstance().getLong(PropType.TIMELINE_GEN_SEC);
			String defaultVal = "" + timelineSec;

			String secStr = Dialog.ask("타임라인을 구성하기 위한 간격 지정", "초단위를 입력해주세요. 간격이 짧을수록 수행시간이 더 소요됩니다.\n" + "10보다는 커야 됩니다.", defaultVal);
			if (Utils.isEmpty(secStr))
				return;

			secStr = secStr.trim();

			try {
				timelineSec = Long.parseLong(secStr);
				// Values below 10 are raised to 10 rather than rejected: input "5" saves and
				// builds with 10, while " 30 " is trimmed and used as 30.
				if (timelineSec < 10) {
					timelineSec = 10;
				}

				AMPropService.getInstance().setPropAndSave(PropType.TIMELINE_GEN_SEC, timelineSec);

				timelineGalleryPart.createTimeline(timelineSec);
			} catch (Exception ex) {
				// Any exception from parsing, saving or building the timeline ends in this same
				// warning.
				AMDialog.warning(inShell, "오류", "초단위 지정을 위한 숫자만 입력하세요.");
				return;
			}
		}
	}
}
