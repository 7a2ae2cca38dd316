/*
 * Translates the titles of the movie files listed in the active gallery part into Korean and saves
 * them. execute asks the user to confirm, then runs a progress dialog. Inside it, the titles are
 * sorted into a Japanese set and an English set, each set goes to GoogleTranslator, and the merged
 * TransResult goes to transApply, which writes changed titles to the movie file DB. Translations
 * are matched to entities by exact title text, so entities that share a title get the same result.
 * Dialogs and the refresh event run through the injected UISynchronize so they execute on the UI
 * thread.
 */
package com.brametix.movie.handlers;

import com.brametix.core.trans.GoogleTranslator;
import com.brametix.core.trans.TransResult;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.ui.AMDialog;
import com.brametix.util.PatternUtil;
import com.brametix.util.Utils;
import com.brametix.util.thread.ThreadUtil;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class TransHandler {
	@Inject UISynchronize sync;
	@Inject IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		// Any other active part makes the command do nothing, since canExecute always returns true
		// and does no filtering.
		if(!(aPart.getObject() instanceof MovieFileGalleryPart)) return;
		
		if(!AMDialog.isConfirmed("타이틀이 번역되어 대체됩니다.\n타이틀 정보가 없는 경우 파일명에 유효한 정보가 있다면 타이틀로 반영이 됩니다.\n한국어로 번역을 진행하시겠습니까?")) return;
		
		MovieFileGalleryPart part = (MovieFileGalleryPart)aPart.getObject();
		final List<MovieFileEntity> list = part.getList();
		
		ThreadUtil.runProgressDialog(monitor->{
			// The 100 units are split 25 for finding targets, 25 for the translation calls and 50
			// for applying the results.
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			
			subMonitor.setTaskName("타이틀 번역을 적용하고 있습니다..");
			SubMonitor aMonitor = subMonitor.split(25);
			aMonitor.setWorkRemaining(list.size());
			aMonitor.subTask("번역 필요 대상을 식별하고 있습니다.");
			
			List<String> enTransList = new ArrayList<String>();
			List<String> jpTansList = new ArrayList<String>();
			for(MovieFileEntity entity : list) {
				aMonitor.worked(1);
				
				String title = entity.getTitle();
				// A missing title is replaced by the file name if, after the part number is cut
				// out without regard to case, the name contains English and is longer than 15
				// characters. For example, "My Holiday Film" is exactly 15 characters and is
				// skipped. The derived title is set on the entity here, before any translation
				// happens.
				if(Utils.isEmpty(title)) {
					String fileName = entity.getFileName();
					if(Utils.isNotEmpty(entity.getPartNo())) {
						fileName = fileName.replaceAll("(?i)" + Pattern.quote(entity.getPartNo()), "");
					}
					if(PatternUtil.isIncludeEng(fileName) && fileName.length() > 15) {
						title = fileName.trim();
						entity.setTitle(title);
					} else {
						continue;
					}
				} 
				
				// Hangul is checked first, so a title that already contains Korean is left alone.
				// Japanese is checked before English, so a mixed title goes to the Japanese set.
				// Each list keeps a distinct title only once.
				if(PatternUtil.isIncludeHangul(title)) {
					continue;
				} else if(PatternUtil.isIncludeJapanese(title)) {
					if(!jpTansList.contains(title)) jpTansList.add(title);
					aMonitor.subTask("번역 필요 대상 : " + entity.getFileName());
				} else if(PatternUtil.isIncludeEng(title)) {
					if(!enTransList.contains(title)) enTransList.add(title);
					aMonitor.subTask("번역 필요 대상 : " + entity.getFileName());
				}
			}
			
			aMonitor.done();
			
			// With nothing to translate, the task ends after this notice and the remaining 75
			// units are never split.
			if(Utils.isEmpty(jpTansList) && Utils.isEmpty(enTransList)) {
				sync.syncExec(()->{
					AMDialog.inform("알림", "번역을 적용할 미디어가 존재하지 않습니다.");
				});
				
				return;
			}
			
			SubMonitor bMonitor = subMonitor.split(25);
			bMonitor.setWorkRemaining(1);
			bMonitor.subTask("번역을 진행하고 있습니다..");
			
			TransResult result = new TransResult();
			if(Utils.isNotEmpty(enTransList)) {
				GoogleTranslator t = new GoogleTranslator();
				t.addTargetText(enTransList);
				TransResult enResult = t.translate("auto", "ko");
				
				result.addTransResult(enResult);
			}
			
			if(Utils.isNotEmpty(jpTansList)) {
				// Both sets use source "auto" and target "ko". A 100 ms pause comes before the
				// Japanese request whenever that set is non-empty.
				Thread.sleep(100);
				
				GoogleTranslator t = new GoogleTranslator();
				t.addTargetText(jpTansList);
				TransResult jpResult = t.translate("auto", "ko");
				result.addTransResult(jpResult);
			}
			bMonitor.worked(1);
			bMonitor.done();
			
			SubMonitor cMonitor = subMonitor.split(50);
			
			// failed counts the entities whose DB update threw, and it feeds the completion
			// message.
			int failed = transApply(cMonitor, list, result);

			sync.syncExec(()->{
				// 마지막에 결과 reload
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", list);
				
				AMDialog.inform("완료", failed == 0 ? "번역 결과가 적용되었습니다." : "번역 결과가 적용되었습니다. 저장 실패: " + failed + "건");
			});
		});
	}

	/**
	 * Walks the same list again and looks up the translation for each Japanese or English title
	 * that has no Hangul. A changed translation is set on the entity and saved; if saving throws,
	 * the old title is put back on the entity. Returns the number of failed saves, and an empty
	 * result returns 0 without touching any entity.
	 */
	private int transApply(IProgressMonitor monitor, List<MovieFileEntity> list, TransResult result) {
		if(result.isEmpty()) return 0;
		int failed = 0;
		
		SubMonitor subMonitor = SubMonitor.convert(monitor, list.size());
		subMonitor.subTask("번역 결과를 적용하고 있습니다.");
		
		for(MovieFileEntity entity : list) {
			subMonitor.worked(1);
			
			String title = entity.getTitle();
			if(Utils.isEmpty(title)) continue;
			
			if(PatternUtil.isIncludeHangul(title)) {
				continue;
			} else if(PatternUtil.isIncludeJapanese(title) || PatternUtil.isIncludeEng(title)) {
				String tranText = result.getTrans(title);
				
				// Lookups that are null, empty or equal to the title are skipped, so untranslated
				// titles cause no DB write.
				if(!title.equals(tranText) && !Utils.isEmpty(tranText)) {
					subMonitor.subTask("번역 결과 적용 : " + entity.getFileName());
					
					entity.setTitle(tranText);
					try {
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
					} catch (Exception e) {
						e.printStackTrace();
						entity.setTitle(title);
						failed++;
					}
				}
			}
		}
		subMonitor.done();
		return failed;
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart part) {
		return true;
	}
}
