/*
 * In TV mode, derives a normalised name with an EPnn episode tag from each file name in the active
 * part's list, and sets it as the entity's new file name. execute runs matchStr on each name,
 * collapses double spaces, and refreshes the part so the new names show. matchStr strips markers
 * and tries three episode patterns in order; patternMatchStr turns the first match's digits into
 * the tag.
 */
package com.brametix.movie.handlers;

import com.brametix.core.parts.AMPart;
import com.brametix.entity.MediaFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * TV 모드에서 파일명을 자동으로 해당 Entity 변수의 값을 변경시켜서 새로운 파일명으로 표시하는 메소드
 *
 */
public class NewFileNameSimulHandler {

	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, 
			@Named(IServiceConstants.ACTIVE_PART) MPart aPart ) {
		if (aPart == null) return;
		
		if (aPart.getObject() instanceof AMPart) {
			AMPart<?> part = (AMPart<?>)aPart.getObject();
			MediaType mediaType = part.getMediaType();
			// This checks the part's media type, while canExecute checks the preference's, so both
			// must be TV for the rename to run.
			if (mediaType != MediaType.TV) {
				AMDialog.inform("규칙적인 다수의 파일을(TV드라마 및 시리즈) 해당 프로그램에서 인식할수 있도록 자동 변경하는 기능입니다\n TV/드라마 모듈에서만  사용 가능함");
				return;
			} else {
				List<MediaFileEntity> _list = part.getList();
				for (MediaFileEntity entity: _list) {
					String newName = matchStr(entity.getFileName());
					newName = newName.replaceAll("(\\s\\s)", " ");
					entity.setNewFileName(newName);
				}
				part.refresh();
			}
		}
	}

	private String matchStr(String input) {

		//파일명에 포함된 특정 문자 제거
		input = input.replaceAll("[「」]","");
		// Both the ASCII and the full-width colon become hyphens.
		input = input.replaceAll("(:|：)","-");
		input = input.replaceAll("(?i)(H264|AAC|720P|360P|450P|CineBus)","");
		// A leading six-digit number and its dot are dropped, e.g. "123456.Show E03.mp4" becomes
		// "Show E03.mp4".
		input = input.replaceAll("^[0-9]{6}(\\.)","");
		
		//두개의 ..을 하나의 .으로 변경 
		while (input.indexOf("..") != -1) {
			// Loops because one pass of replace turns "..." into "..".
			input = input.replace("..", ".");
		}
		//연속으로 들어간 .-등의 패턴을 제거함
		String delPattern = "(\\.|-)?(\\.|-)$";
		input = input.replaceAll(delPattern, "").trim();
		
		//N부 제거 1부 ~ 10부 케이스가 존제할경우 주의 해야 됨
		String pattern = "(\\()?[0-9]{1,2}(부)[\\s\\.\\)]|[0-9]{1,2}(부)$|(제)?[0-9]{1,2}(편|회)(\\s|\\.|-|\\))";
		// Order sets priority: the 부/편/회 forms win over of/E/EP/PART forms, which win over bare
		// numbers; the first pattern with any match decides.
		String matchStr = patternMatchStr(input,pattern);
		if (matchStr != null) {
			return matchStr;
		}

		//회차정보 패턴이 존제할경우 회차 정보로 변환
		pattern = "(?i)[0-9]{1,2}(of)[0-9]{1,2}|(?i)(E|EP)(\\s)?[0-9]{1,2}[\\s\\.-]|(?i)(E|EP)(\\s)?[0-9]{1,2}$"
				+ "|(?i)(PART)(\\s|_)?[0-9]{1,2}[\\s\\.-]|[\\._][0-9]{1,2}[\\._]";
		matchStr = patternMatchStr(input,pattern);
		if (matchStr != null) {
			return matchStr;
		}

		//2SE, 0324.avi 이런 케이스 처리 
		//끝에 두자리수 숫자만 있는패턴
		//중간에 두자리숫자가 사이에 있는패턴
		pattern = "[0-9]{1,2}$"
				+ "|[\\s\\.][0-9]{1,2}(\\s)";
		
		matchStr = patternMatchStr(input,pattern);
		if (matchStr != null) {
			return matchStr;
		}
		
		// With no episode match, the cleaned name is returned without a tag.
		return input;
	}
	
	//패턴정보와 일치하는 문자가 들어 있는 경우 변환 처리후 문자열 반환
	private String patternMatchStr(String input,String pattern) {
		
		// Only the first match's digits give the number, but replaceAll puts that one tag in place
		// of every match. For "Show 2of10 x" the match "2of10" is cut to "2", giving "Show  EP02
		// x", which collapses to "Show EP02 x".
		Pattern pat = Pattern.compile(pattern);
		Matcher matcher = pat.matcher(input);
		if (matcher.find()) {
			String g = matcher.group(); 

			if (g.toLowerCase().indexOf("of") != -1) {
				g = g.substring(0,g.toLowerCase().indexOf("of"));
			}
			// Every alternative in the three patterns needs one or two digits before any "of", so
			// g holds a parseable number here.
			g = g.replaceAll("[^0-9]", "");
			int epNo = Integer.parseInt(g);
			String repStr = "EP"+String.format("%02d", epNo);
			input = input.replaceAll(pattern, " "+repStr+" ");
			
			while (input.indexOf("  ") != -1) {
				input = input.replace("  ", " ");
			}
			
			return input;
		}
		return null;
	}
	
	
	/**
	 * Depends only on the global media-type preference, not on the selection or the active part.
	 */
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, 
			@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if (mediaType == MediaType.TV) {
			return true;
		}
		
		return false;
	}
}
