package com.brametix.vlcplayer.composite;

import org.eclipse.swt.widgets.Composite;

/**
 * Player 관련 탭 그룹들에서 공통으로 사용되는 Interface로 여러 sub tab중 특정 tab을 선택했을때의
 * 과 관련된 동작을 선언하고 구현해야 한다.
 * <p>
 * dataLoading : 이 메서드의 구현은, Tab이 선택되어졌을때 필요한 데이터를 로딩하는 동작이 들어간다.
 * 
 */
public interface IPlayerTabComposite {
    
    /**
     * main container gui element --> Composite
     */
    public Composite getControl();
    
    /**
     * 컴포지트가 탭 컨테이너에서 선택되었을때 최종 선택이 된것이면 선택에 따라 미리 설정된
     * 데이터 로딩프로세스가 수행된다.
     * <p>
     * 만일, 이미 데이터가 로딩된 상태였다면 reload, refresh프로세스가 수행된다.
     */
    public void dataLoading();
}
