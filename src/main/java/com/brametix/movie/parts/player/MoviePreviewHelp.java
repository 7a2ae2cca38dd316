package com.brametix.movie.parts.player;

import com.brametix.ui.AMDialog;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Command handler whose execution shows a fixed informational dialog text through AMDialog.inform.
 */
public class MoviePreviewHelp {
	@Execute
	public void execute() {
		AMDialog.inform("환경 설정에서 동영상 미리보기 여부를 설정하실수 있습니다.\n\n"
				+"동영상 미리보기가 안되는 파일은 옆에 아이콘을 클릭하여 동영상 썸네일을 만드시면 됩니다.");
	}
}
