/*
 * Builds the player settings dialog and moves its values between the property store and a map.
 * createPlayerPrefWindow seeds a PreferenceWindow with the map from getPlayerConfData, whose keys
 * are PropType names. It then adds a tab whose spinners and checkbox are bound to those same keys.
 * savePlayerConf reads the three values back from such a map, writes them to AMPropService and
 * persists them with one save call.
 */
package com.brametix.vlcplayer.helper;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.nebula.preferencewindow.PWTab;
import com.brametix.nebula.preferencewindow.PreferenceWindow;
import com.brametix.nebula.preferencewindow.widgets.PWCheckbox;
import com.brametix.nebula.preferencewindow.widgets.PWLabel;
import com.brametix.nebula.preferencewindow.widgets.PWSeparator;
import com.brametix.nebula.preferencewindow.widgets.PWSpinner;
import com.brametix.resource.AMImages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

/**
 * PreferenceWindow Factory class
 */
public class PlayerPreferenceHelper {

    public static PreferenceWindow createPlayerPrefWindow(Shell parent) {
        // The window is built on the current stored values, so its widgets open showing them.
        PreferenceWindow pw = PreferenceWindow.create(parent, getPlayerConfData());
        createPlayerTab(pw);
        
        return pw;
    }
    
    /**
     * @return 재생화면 설정 Map (Spinner, Checkbox)
     */
    public static Map<String, Object> getPlayerConfData() {
        Map<String, Object> data = new HashMap<>();
        
        int player_ArrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_ArrowLeftRight);
        int player_Ctrl_ArrowLeftRight = AMPropService.getInstance().getInt(PropType.Player_Ctrl_ArrowLeftRight);
        // Keys are enum names, and must match the keys given to the widgets in createPlayerTab and
        // read in savePlayerConf.
        data.put(PropType.Player_ArrowLeftRight.name(), player_ArrowLeftRight);
        data.put(PropType.Player_Ctrl_ArrowLeftRight.name(), player_Ctrl_ArrowLeftRight);
        
        boolean isAutoHide = AMPropService.getInstance().getBoolean(PropType.Player_Bar_AutoHide);
        data.put(PropType.Player_Bar_AutoHide.name(), isAutoHide);
        
        return data;
    }
    
    /**
     * Spinner, Checkbox 데이터를 저장한다.
     */
    public static void savePlayerConf(Map<String, Object> data) {
        // A value of another type fails these casts before anything is written. A missing key
        // gives null, which throws at its intValue or booleanValue call; earlier properties may
        // then already be set, and save is skipped.
        Integer player_ArrowLeftRight = (Integer)data.get(PropType.Player_ArrowLeftRight.name());
        Integer Player_Ctrl_ArrowLeftRight = (Integer)data.get(PropType.Player_Ctrl_ArrowLeftRight.name());
        Boolean autoHide = (Boolean)data.get(PropType.Player_Bar_AutoHide.name());
        
        AMPropService.getInstance().setProp(PropType.Player_ArrowLeftRight , player_ArrowLeftRight.intValue());
        AMPropService.getInstance().setProp(PropType.Player_Ctrl_ArrowLeftRight , Player_Ctrl_ArrowLeftRight.intValue());
        AMPropService.getInstance().setProp(PropType.Player_Bar_AutoHide , autoHide.booleanValue());
        
        // Saving once, after all three setProp calls, persists the values together.
        AMPropService.getInstance().save();
    }

    protected static void createPlayerTab(PreferenceWindow pw) {
        // Player 기본 설정
        PWTab playerTab = pw.addTab(AMImages.Player32.getImage(), "기본 설정");
        playerTab.add(new PWSeparator("재생 이동 시간 설정"));
        // Both spinners accept whole seconds from 1 to 1000, so a seek step is never zero.
        playerTab.add(new PWSpinner("왼쪽/오른쪽 방향키(초) 또는 마우스 휠:", PropType.Player_ArrowLeftRight.name(),1,1000));
        playerTab.add(new PWSpinner("Ctrl + 왼쪽/오른쪽 방향키(초) :", PropType.Player_Ctrl_ArrowLeftRight.name(),1,1000));
        playerTab.add(new PWSeparator("볼륨 조정"));
        playerTab.add(new PWLabel("볼륨 Up/Down : 위쪽/아래쪽 방향키"));
        
        playerTab.add(new PWSeparator("재생바 설정"));
        // 재생화면 하단바 자동 감추기 체크박스 추가
        PWCheckbox autoHideCheckBox = new PWCheckbox("자동 숨김", PropType.Player_Bar_AutoHide.name());
        playerTab.add(autoHideCheckBox);
        
        playerTab.add(new PWSeparator("Action"));
        // These labels only describe shortcuts; no key handling is registered here.
        playerTab.add(new PWLabel("이전/다음 영상 재생 : PageUp/PageDown"));
        playerTab.add(new PWLabel("전체 화면 : Enter"));
        playerTab.add(new PWLabel("사이드바 감추기 : Mouse Double click"));
        playerTab.add(new PWLabel("일시 정지 : Space bar"));
        playerTab.add(new PWLabel("파일 삭제 : Delete"));
    }
}
