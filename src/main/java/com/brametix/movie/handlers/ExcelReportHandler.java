/*
 * Produces a spreadsheet report of media entries and offers to open it. When the command parameter
 * is "gallery", a choice dialog picks the layout, and the report scope and file name come from the
 * active gallery part. Any other value uses ExcelReportDialog to choose the media type and layout.
 * The layout selects ExcelImageReport or ExcelGeneralReport, which runs on a worker thread under a
 * cancelable progress dialog, and a final dialog opens either the file or its folder.
 */
package com.brametix.movie.handlers;

import com.brametix.entity.AMEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.dialog.ExcelReportDialog;
import com.brametix.movie.dialog.ExcelReportDialog.ReportType;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.nebula.dialog.ChoiceItem;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.report.excel.ExcelGeneralReport;
import com.brametix.report.excel.ExcelImageReport;
import com.brametix.report.excel.ExcelReport;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class ExcelReportHandler {
	@Inject UISynchronize sync;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) @Optional MPart aPart, @Named("com.brametix.app.commandparameter.reportType") @Optional String reportTypeOpt) {
		MediaType mediaType = null;
		ReportType reportType = null;
		String outputFileName = "";
		AMEntity activeEntity = null;
		
		if("gallery".equals(reportTypeOpt)) {
			int choice = Dialog.choice("엑셀 파일 출력 양식 선택."
						, ""
						, 0
						, new ChoiceItem[] {
								new ChoiceItem("커버/썸네일 포함 양식"
										, "커버/썸네일이 포함되어 출력됩니다.\n"
										+ "-폴더가 선택된 경우, 하위폴더의 모든 내용을 포함하여 출력됩니다.\n"
									  	+ "-10,000건이 넘어갈 경우 이미지 출력양식이 지원되지 않습니다.")
								, new ChoiceItem("Text 양식", "테이블 형태의 Text로 출력됩니다.")
								, new ChoiceItem("취소", "Cancel")
							}
					);
			
			// Choice indexes follow the item array: 0 means with images, 1 means text only, and
			// the cancel item or any other value ends the command.
			if(choice == 0) reportType = ReportType.IncludeImage;
			else if(choice == 1) reportType = ReportType.OnlyText;
			else return;
			
			// Gallery reports take the media type from the stored preferences.
			mediaType = AMPropService.getInstance().getMediaType();
			
			// Without a gallery part as the active part, entity stays null and the file name stays
			// empty.
			if(aPart != null) {
				Object partObj = aPart.getObject();
				if(partObj instanceof MovieFileGalleryPart) {
					MovieFileGalleryPart part = (MovieFileGalleryPart) partObj;
					activeEntity = part.getEntity();
					outputFileName = activeEntity.getDisplayName();
					// Folder entities use their folder name instead of the display name. Slashes
					// and backslashes are then removed so the name stays one path segment; for
					// example, "a/b\c" becomes "abc".
					if(activeEntity instanceof MyFileFolder) outputFileName = ((MyFileFolder)activeEntity).getFolderName();
					outputFileName = outputFileName.replaceAll("[\\\\/]", "");
				}
			}
		} else {
			ExcelReportDialog dlg = new ExcelReportDialog(shell);
			// Any result other than OK leaves both types null, so the handler returns at the null
			// check below.
			if(dlg.open() == ExcelReportDialog.OK) {
				mediaType = dlg.getMediaType();
				reportType = dlg.getReportType();
			}
		}
		
		// Final copies let the anonymous runnable capture these values.
		final String outputFileNameF = outputFileName;
		if(reportType == null || mediaType == null) return;
		final MediaType mediaTypeF = mediaType;
		final ReportType reportTypeF = reportType;
		final AMEntity entity = activeEntity;
		final ExcelReport report;
		
		if(reportTypeF == ReportType.IncludeImage) report = new ExcelImageReport(mediaTypeF, entity);
		else report= new ExcelGeneralReport(mediaTypeF, entity);
		
		ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
		lDialog.open();
		
		try {
			// fork=true and cancelable=true; report.report receives the monitor, and an
			// InterruptedException it throws is treated as cancellation and shown as a warning
			// through sync.
			lDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {					
					try {
						report.setFileName(outputFileNameF);
						report.report(monitor);
						
						final String outputPath = report.getOutputFilePath();
						// The choice dialog must run on the UI thread; syncExec makes the worker
						// wait for the answer, so the progress dialog stays open until then.
						sync.syncExec(() -> {
							int choice = Dialog.choice("엑셀 파일 출력이 완료되었습니다.", "", 0
										, new ChoiceItem[] {
											new ChoiceItem("엑셀로 열기", "오피스가 설치되어있는 경우, 엑셀 프로그램으로 오픈됩니다.")
											, new ChoiceItem("저장된 폴더 열기", "출력 파일이 저장된 폴더를 오픈합니다.")
											, new ChoiceItem("취소", "Cancel")
										}
							);
							
							String path = "";
							// 0 opens the report file itself, 1 opens its parent folder, and
							// anything else does nothing.
							if(choice == 0) path = outputPath;
							else if(choice == 1) {
								path = outputPath;
								File file = new File(path);									
								path = file.getParent();
							} else {
								return;
							}
							
							if(Utils.isNotEmpty(path)) {
								try {
									// On Windows this hands the path to the shell's default
									// handler, which opens a file in its associated program or a
									// folder in the file browser.
									Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + path);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							
						});
						
					} catch (InterruptedException e) {
						e.printStackTrace();
						sync.syncExec(() -> AMDialog.warning("취소", "엑셀 출력이 취소 되었습니다."));
					}
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
			// InvocationTargetException wraps failures thrown inside the runnable; an
			// InterruptedException here is only printed.
			if(e instanceof InvocationTargetException) AMDialog.warning("오류", "엑셀 출력 중 오류가 발생했습니다.");
		} finally {
			lDialog.close();
		}
		
	}
}
