/*
 * Adds a menu command that downloads a subtitle file for one selected movie file and records that
 * the file now has subtitles. canExecute and execute apply the same rule: the selection must be
 * exactly one MovieFileEntity, from a list or a gallery, whose part number is known to
 * SubTitleHelper. execute then asks before replacing an existing subtitle and lets the user pick
 * one in SubTitleListDialog. It checks web info and access rights, possibly through an unlock
 * code, and schedules a Job. The Job downloads the file next to the movie, updates the DB and
 * reports back on the UI thread.
 */
package com.brametix.movie.handlers.sync;

import com.brametix.core.job.download.DownloadHelperWithProgress;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.SubTitleEntity;
import com.brametix.logger.Log;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.app.WebEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthHelper;
import com.brametix.model.auth.AuthLevel;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.SubTitleType;
import com.brametix.movie.dialog.SubTitleListDialog;
import com.brametix.movie.helper.SubTitleHelper;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class SubTitleSyncHandler {
	
	@Inject IEventBroker eventBroker;
	@Inject UISynchronize sync;

	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) @Optional Object selection) {
		
		
		// selection is injected as @Optional here, so it can be null, and the command then does
		// nothing.
		if (selection ==null) return;
		
		// item stays null unless the selection came from a gallery; its copy fitem later decides
		// whether a refresh event is posted.
		GalleryItem item = null;
		MovieFileEntity targetEntity=null; 
		// 개별 1개의 파일정보를 받아서 그에 대해 아래 작업을 수행한다.
		if (selection instanceof List) { // list에서 관련 정보 받으면
			List<?> selectList = (List<?>)selection;
			// Exactly one MovieFileEntity must be selected; a multi-selection leaves targetEntity
			// null, so the method ends without any dialog.
			if (!selectList.isEmpty() && selectList.size()==1 && selectList.get(0) instanceof MovieFileEntity) {
				MovieFileEntity entity = (MovieFileEntity)selectList.get(0);
				// The entity becomes the target only when its part number is in the subtitle list
				// cached by SubTitleHelper.
				if (SubTitleHelper.getInstance().hasSubFile(entity.getPartNo()))
					targetEntity = entity;
			}
		} else if (selection instanceof GalleryItem[]) {
			// Gallery selections follow the same one-item rule, but the item is kept for the later
			// refresh event.
			GalleryItem [] list = (GalleryItem[])selection;
			if (list.length==1) {
				item = list[0];
				if (item.getData() instanceof MovieFileEntity) {
					MovieFileEntity entity = (MovieFileEntity)item.getData();
					if (SubTitleHelper.getInstance().hasSubFile(entity.getPartNo()))
						targetEntity = entity;
				}
			}
		}
		
		// targetEntity is still null when the selection failed any check above, and the command
		// then ends silently.
		if (targetEntity!=null) {
			
			// 기존 파일 존재시 확인창 처리한다.
			if (targetEntity.hasSubTitle()) {
				// Declining leaves the current subtitle untouched and opens no further dialog.
				if (!AMDialog.isConfirmed("기존  자막 파일이 대체 되어집니다. 싱크를 진행 하시겠습니까?"))
					return;
			}
			
			SubTitleListDialog dlg = new SubTitleListDialog(shell, targetEntity.getPartNo());
			// Cancelling the list dialog ends the command; only OK goes on to the download.
			if (dlg.open()==Window.OK) {
				
				SubTitleEntity subTitle = dlg.getSubTitle();
				// webEntity supplies both the server unlock code and the subtitle base URL used
				// below.
				WebEntity webEntity = AppDescriptor.getInstance().getWebEntity();
				
				// 웹 정보가 없으면 연결 오류를 알리고 정보를 다시 읽는다.
				if (webEntity==null) {
					AMDialog.warning("연결오류", "인터넷 연결 상태를 확인하세요.");
					// A refresh is requested so a later attempt may find web info, but this
					// attempt still stops here.
					AppDescriptor.getInstance().webEntityRefresh();
					return;
				}
				
				
				// The subtitle takes the movie's file name plus the chosen extension in the same
				// directory: if getFileName gives "ABC-1" and getFileExt gives "smi", the target
				// is ABC-1.smi.
				String downFileName = targetEntity.getFileName()+"."+subTitle.getFileExt();
				File downFile = new File(targetEntity.getDirPath(), downFileName);
				// The existing file is replaced only after the new one has been fully downloaded.
				
				if (!AuthService.getInstance().canAccess(MediaType.Adult, BRAMETIXFunction.SubTitle)) {
					AuthLevel authLevel = AuthService.getInstance().getAuthEntity().getAuthLevel();
					int levelGrade = AuthHelper.getLevelGrade(authLevel);
					boolean hasUnLockCode = false;
					// Levels graded below Support never get a chance to enter a code;
					// hasUnLockCode stays false and the method returns.
					if (levelGrade >= AuthHelper.getLevelGrade(AuthLevel.Support)) {					
						// 서비스 제공자라일 경우 서버 UnLock 코드 비교해서 맞으면 조건 없이 처리
						String unLockCode = webEntity.getUnLockCode();
						String dbCode = AMPropService.getInstance().getString(PropType.Unlock_Code);
						// With no unlock code on the server, hasUnLockCode stays false and the
						// sync stops.
						if (Utils.isNotEmpty(unLockCode)) {
							
							// 현재 db unlock 코드와 비교하후 다르면 경고창 및 코드 입력 처리함
							if (!unLockCode.equals(dbCode)) {
								// UnLock 코드 입력 창 
								String unLockCodeInput = Dialog.ask("UnLock 코드 입력", "자막 자료는 현재 공식적으로 접근이 불가합니다.", "");
								// Trimming lets stray spaces still match; null input stays null,
								// and unLockCode.equals(null) is false, so it is rejected.
								if (Utils.isNotEmpty(unLockCodeInput)) unLockCodeInput = unLockCodeInput.trim();
								
								if (!unLockCode.equals(unLockCodeInput)) {
									Dialog.inform("제한 구역", "UnLock 코드가 올바르지 않습니다.");
									return;
								} else {
									// Storing the accepted code means the next sync skips the
									// prompt while the server code stays the same.
									AMPropService.getInstance().setProp(PropType.Unlock_Code, unLockCode);
									hasUnLockCode = true;
								}
								
							} else {
								hasUnLockCode = true;
							}
						}
					}
					if (!hasUnLockCode) return;
				}
				
				
				
				// The base URL is joined directly to the subtitle's full name with no separator
				// added, so an empty base would give a useless URL.
				String urlSubTitleBase = webEntity.getUrlSubTitleBase();
				if (Utils.isEmpty(urlSubTitleBase)) {
					Log.sendError("인터넷 연결이 원활하지 않습니다. 상태를 확인하세요.");
					return;
				}

				// Effectively final copies so the Job lambda can capture them.
				GalleryItem fitem = item;
				MovieFileEntity entity = targetEntity;
				// The download and DB update run off the UI thread, and the dialog returns to it
				// through syncExec. Any failure is printed and reported to the user in a dialog.
				Job job = Job.create("SubTitle Down", (ICoreRunnable) monitor -> {
						// The task is declared as a single unit of work.
						monitor.beginTask("자막 다운로드..",1);
						try 
						{
							DownloadHelperWithProgress download = new DownloadHelperWithProgress("DB Download..");
							String downUrl = urlSubTitleBase+subTitle.getFullName();
							
							// 연결시작..
							download.download(new URL(downUrl), downFile, monitor);
							
							// The entity is marked before the DB update so that the update stores
							// the new subtitle state.
							entity.setSubTitle(SubTitleType.Has.name());
							
							AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
							
							// syncExec blocks the Job until the runnable ends, and the information
							// dialog is modal, so the Job waits until the user closes it.
							sync.syncExec(new Runnable() {
								@Override
								public void run() {
									MessageDialog.openInformation(shell, "완료", "자막 싱크가 완료되었습니다.");
									// Only gallery selections post the refresh event; list
									// selections update the DB but get no event here.
									if (fitem != null) eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
								}
							});
							
						} catch (Exception e) {
							e.printStackTrace();
							// asyncExec lets the Job finish without waiting for the error dialog
							// to close.
							sync.asyncExec(() -> MessageDialog.openError(shell, "오류", "자막 다운로드에 실패했습니다."));
						}
						// Because the catch does not rethrow, done runs after both success and any
						// Exception.
						monitor.done();
				});
				// schedule returns at once; execute ends before the download starts.
				job.schedule();
			}
		}
	}
	

	/**
	 * Mirrors execute's selection rule, so the item is enabled only when execute would find a
	 * target; a null, multi or non-entity selection disables it.
	 */
	@CanExecute public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {

		// 개별 1개의 파일정보를 받아서 그에 대해 아래 작업을 수행한다.
		if (selection instanceof List) { // list에서 관련 정보 받으면
			List<?> selectList = (List<?>)selection;
			if (!selectList.isEmpty() && selectList.size()==1 && selectList.get(0) instanceof MovieFileEntity) {
				MovieFileEntity entity = (MovieFileEntity)selectList.get(0);
				if (SubTitleHelper.getInstance().hasSubFile(entity.getPartNo()))
					return true;
			}
		} else if (selection instanceof GalleryItem[]) {
			GalleryItem [] list = (GalleryItem[])selection;
			if (list.length==1) {
				if (list[0].getData() instanceof MovieFileEntity) {
					MovieFileEntity entity = (MovieFileEntity)list[0].getData();
					if (SubTitleHelper.getInstance().hasSubFile(entity.getPartNo()))
						return true;
				}
			}
		}
		
		return false;
	}
}
