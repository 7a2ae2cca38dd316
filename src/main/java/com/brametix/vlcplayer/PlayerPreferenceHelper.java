/*
 * Shows and saves the player's seek-step settings. The stored values are read from AMPropService
 * into a map, and the window is created with that map. Spinners edit the map entries through the
 * same string keys. savePlayerConf writes the two entries back and persists them.
 */
package com.brametix.vlcplayer;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.nebula.preferencewindow.PWTab;
import com.brametix.nebula.preferencewindow.PreferenceWindow;
import com.brametix.nebula.preferencewindow.widgets.PWLabel;
import com.brametix.nebula.preferencewindow.widgets.PWSeparator;
import com.brametix.nebula.preferencewindow.widgets.PWSpinner;
import com.brametix.resource.AMImages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public class PlayerPreferenceHelper {

	public static PreferenceWindow createPlayerPrefWindow(Shell shell) {
		PreferenceWindow window = PreferenceWindow.create(shell, getPlayerConfData());
		createPlayerTab(window);
		return window;
	}
	
	/**
	 * The keys put here must match the keys given to the spinners in createPlayerTab, or the
	 * spinners will not show these values.
	 */
	public static Map<String, Object> getPlayerConfData() {
		Map<String, Object> data = new HashMap<>();
		int player_ArrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_ArrowLeftRight);
		int player_Ctrl_ArrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_Ctrl_ArrowLeftRight);
		data.put("Player_ArrowLeftRight", player_ArrowLeftRight);
		data.put("Player_Ctrl_ArrowLeftRight", player_Ctrl_ArrowLeftRight);
		
		return data;
	}
	
	/**
	 * Both keys must map to Integer values, since each is unboxed with intValue. Both properties
	 * are set before a single save call persists them.
	 */
	public static void savePlayerConf(Map<String, Object> data) {
		Integer player_ArrowLeftRight = (Integer)data.get("Player_ArrowLeftRight");
		Integer Player_Ctrl_ArrowLeftRight = (Integer)data.get("Player_Ctrl_ArrowLeftRight");
		System.out.println("player_ArrowLeftRight:"+player_ArrowLeftRight);
		AMPropService.getInstance().setProp(PropType.Player_ArrowLeftRight, player_ArrowLeftRight.intValue());
		AMPropService.getInstance().setProp(PropType.Player_Ctrl_ArrowLeftRight, Player_Ctrl_ArrowLeftRight.intValue());
		AMPropService.getInstance().save();
	}
	
	protected static void createPlayerTab(PreferenceWindow window) {
		PWTab playerTab = window.addTab(AMImages.Player32.getImage(), "기본 설정");
		playerTab.add(new PWSeparator("재생 이동 시간 설정"));
		// Allows whole seconds from 1 to 1000 for each seek step.
		playerTab.add(new PWSpinner("왼쪽/오른쪽 방향키(초) 또는 마우스 휠:", "Player_ArrowLeftRight", 1, 1000));
		playerTab.add(new PWSpinner("Ctrl + 왼쪽/오른쪽 방향키(초) :", "Player_Ctrl_ArrowLeftRight", 1, 1000));
		
		// The labels below only describe the fixed key bindings and store no preference.
		playerTab.add(new PWSeparator("볼륨 조정"));
		playerTab.add(new PWLabel("볼륨 Up/Down : 위쪽/아래쪽 방향키"));
		
		playerTab.add(new PWSeparator("Action"));
		playerTab.add(new PWLabel("이전/다음 영상 재생 : PageUp/PageDown"));
		playerTab.add(new PWLabel("전체 화면 : Enter 또는 Mouse Double click"));
		playerTab.add(new PWLabel("일시 정지 : Space bar"));
		playerTab.add(new PWLabel("파일 삭제 : Delete"));
	}
}
