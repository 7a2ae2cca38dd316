/*
 * Keeps a list of cut ranges for one selected movie file and turns it into a cut job. Both event
 * handlers and the buttons share the ranges list and currentFile, and table row i always shows
 * ranges.get(i). A file selection has to come first: cut points are dropped while currentFile is
 * null or when their media id differs from the file's doc id. On run, only the closed ranges go to
 * VideoCutExecuteHandler.cutExecute, together with the folder, merge and delete options.
 */
package com.brametix.videocut.parts.comp;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.ui.AMDialog;
import com.brametix.ui.widgets.CustomSashForm;
import com.brametix.videocut.parts.handlers.VideoCutExecuteHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Cut list of the video-cut workbench: collects the start and end points marked in the player
 * into cut ranges for the current file, and runs the cut (optionally merging the parts and
 * trashing the original) through {@link VideoCutExecuteHandler#cutExecute}.
 */
public class VideoCutListComp extends Composite {

	/** Topic of a marked point: a TimelineEntity whose timeline type is TYPE_START or TYPE_END. */
	public static final String TOPIC_CUT_POINT = "TOPIC_BRAMETIX/VideoCut/CUT_POINT";
	/**
	 * receiveCutPoint compares the point's timeline type against these two values; a point of any
	 * other type leaves the list as it is and only redraws the table.
	 */
	public static final String TYPE_START = "Start";
	public static final String TYPE_END = "End";

	/**
	 * The payload is expected to be a List, and only its first element is looked at.
	 */
	private static final String TOPIC_SELECTED = "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM";

	/**
	 * Used here only to be handed on to cutExecute.
	 */
	@Inject
	IEventBroker eventBroker;

	/** One cut range; end is null while it is open. */
	private static class CutRange {
		/**
		 * Set right after the range is created, before the table is redrawn, so refreshTable can
		 * read it without a null check.
		 */
		TimelineEntity start;
		TimelineEntity end;
	}

	/**
	 * Ranges are kept in marking order, and only the last one can be open, because a new range is
	 * added only when the list is empty or its last range is closed.
	 */
	private final List<CutRange> ranges = new ArrayList<>();
	private MovieFileEntity currentFile;

	private final Label fileLabel;
	private final Table table;
	private final Text folderText;
	private final Button mergeCheck;
	private final Button deleteCheck;

	public VideoCutListComp(CustomSashForm parent) {
		super(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(this);

		fileLabel = new Label(this, SWT.NONE);
		fileLabel.setText("파일을 선택하세요.");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileLabel);

		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (String[] col : new String[][] { { "No", "40" }, { "시작", "70" }, { "끝", "70" }, { "길이", "70" } }) {
			TableColumn tc = new TableColumn(table, SWT.CENTER);
			tc.setText(col[0]);
			tc.setWidth(Integer.parseInt(col[1]));
		}
		GridDataFactory.fillDefaults().grab(true, true).applyTo(table);

		Composite listBtns = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(listBtns);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(listBtns);
		button(listBtns, "선택 삭제", this::removeSelected);
		button(listBtns, "전체 삭제", () -> {
			ranges.clear();
			refreshTable();
		});

		Group option = new Group(this, SWT.NONE);
		option.setText("저장 옵션");
		GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).applyTo(option);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(option);

		Label folderLabel = new Label(option, SWT.NONE);
		folderLabel.setText("저장 폴더 (비워두면 원본 폴더)");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(folderLabel);
		folderText = new Text(option, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(folderText);
		// The chooser opens at the typed folder; cancelling returns null and keeps the text.
		button(option, "...", () -> {
			DirectoryDialog dlg = new DirectoryDialog(getShell());
			dlg.setFilterPath(folderText.getText());
			String dir = dlg.open();
			if (dir != null) folderText.setText(dir);
		});

		mergeCheck = new Button(option, SWT.CHECK);
		mergeCheck.setText("자른 영상 합치기");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(mergeCheck);
		deleteCheck = new Button(option, SWT.CHECK);
		deleteCheck.setText("작업 후 원본 파일 삭제 (휴지통)");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(deleteCheck);

		Button runBtn = button(this, "자르기 실행", this::execute);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(runBtn);
	}

	private Button button(Composite parent, String text, Runnable action) {
		Button btn = new Button(parent, SWT.PUSH);
		btn.setText(text);
		btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
		return btn;
	}

	/**
	 * A new file selected in the VideoCut perspective starts an empty list. Selections made while
	 * the workbench is hidden are ignored.
	 */
	@Inject
	@Optional
	public void receiveSelectedEntity(@UIEventTopic(TOPIC_SELECTED) Object data) {
		// The isVisible check is what ignores selections made while this workbench is hidden.
		if (isDisposed() || !isVisible() || !(data instanceof List<?> list) || list.isEmpty()
				|| !(list.get(0) instanceof MovieFileEntity mFile)) {
			return;
		}
		// Selecting an equal entity again keeps its marked ranges instead of clearing them.
		if (mFile.equals(currentFile)) return;
		currentFile = mFile;
		ranges.clear();
		fileLabel.setText(new File(mFile.getFilePath()).getName());
		fileLabel.setToolTipText(mFile.getFilePath());
		refreshTable();
	}

	/**
	 * A start point opens a range (or moves the start of the open one); an end point closes the
	 * open range.
	 */
	@Inject
	@Optional
	public void receiveCutPoint(@UIEventTopic(TOPIC_CUT_POINT) TimelineEntity point) {
		if (isDisposed() || currentFile == null || point == null || !currentFile.getDocId().equals(point.getMediaId())) {
			return;
		}
		// The open range is the last one when its end is null. Example: with [A closed, B open],
		// open is B, so a Start point moves B's start and an End point closes B.
		CutRange open = ranges.isEmpty() || ranges.get(ranges.size() - 1).end != null ? null : ranges.get(ranges.size() - 1);
		if (TYPE_START.equals(point.getTimelineType())) {
			if (open == null) {
				open = new CutRange();
				ranges.add(open);
			}
			open.start = point;
		} else if (TYPE_END.equals(point.getTimelineType())) {
			if (open == null) {
				AMDialog.warning(getShell(), "자르기", "시작점을 먼저 지정해주세요.");
				return;
			}
			// The end must be strictly later than the start; an equal time is rejected too, and
			// the range stays open for another End point.
			if (point.getTimeMs() <= open.start.getTimeMs()) {
				AMDialog.warning(getShell(), "자르기", "끝점은 시작점보다 뒤에 있어야 합니다.");
				return;
			}
			open.end = point;
		}
		refreshTable();
	}

	private void removeSelected() {
		int[] idx = table.getSelectionIndices();
		// Removing from the end of the index array keeps the indices not yet used valid when they
		// are in ascending order. With [0, 2], index 2 goes first, then 0; in the other order the
		// old row 2 would have shifted to index 1.
		for (int i = idx.length - 1; i >= 0; i--) {
			ranges.remove(idx[i]);
		}
		refreshTable();
	}

	private void refreshTable() {
		table.removeAll();
		int no = 1;
		for (CutRange r : ranges) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, String.valueOf(no++));
			item.setText(1, r.start.getThumbTimeStr());
			item.setText(2, r.end == null ? "-" : r.end.getThumbTimeStr());
			// The length is the end time minus the start time in milliseconds.
			item.setText(3, r.end == null ? "-" : format(r.end.getTimeMs() - r.start.getTimeMs()));
		}
	}

	/**
	 * Cuts every closed range (open ranges are left out) into "name~C01.ext", ... .
	 */
	private void execute() {
		if (currentFile == null) {
			AMDialog.warning(getShell(), "자르기", "자를 파일을 선택해주세요.");
			return;
		}
		// LinkedHashMap keeps the keys in range order. Numbering counts only closed ranges, so
		// with [closed, closed, open] the keys are C01 and C02.
		Map<String, List<TimelineEntity>> timelineMap = new LinkedHashMap<>();
		int no = 1;
		for (CutRange r : ranges) {
			if (r.end == null) continue;
			List<TimelineEntity> pair = new ArrayList<>();
			pair.add(r.start);
			pair.add(r.end);
			timelineMap.put(String.format("C%02d", no++), pair);
		}
		if (timelineMap.isEmpty()) {
			AMDialog.warning(getShell(), "자르기", "시작점과 끝점이 모두 지정된 구간이 없습니다.");
			return;
		}
		try {
			// A blank folder field is passed as an empty string.
			VideoCutExecuteHandler.cutExecute(currentFile, timelineMap, folderText.getText().trim(),
					mergeCheck.getSelection(), deleteCheck.getSelection(), eventBroker);
		} catch (IOException e) {
			// After a failure the code still goes on to the existence check below.
			AMDialog.error("오류 발생", "영상 자르는 작업중 오류가 발생하였습니다.\n" + e.getMessage());
		}
		// the original went to the trash: nothing is left to cut
		if (!new File(currentFile.getFilePath()).exists()) {
			currentFile = null;
			ranges.clear();
			fileLabel.setText("파일을 선택하세요.");
			refreshTable();
		}
	}

	/**
	 * 3725000 ms gives "01:02:05".
	 */
	private static String format(long ms) {
		// Integer division drops the sub-second part, so 3725999 ms also gives "01:02:05". Hours
		// are not wrapped at 24.
		long sec = ms / 1000;
		return String.format("%02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60);
	}
}
