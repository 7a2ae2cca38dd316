/*
 * Renames an actor picked as the single selected item: a prompt prefilled with the current name
 * collects the new one, and after confirmation the actor database renames by old and new name.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.EntEntity;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class EntNameChangeHandler {
	@Inject IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object obj) {
		if(obj instanceof List) {
			List<?> list = (List<?>) obj;
			// Acts only when exactly one item is selected; canExecute applies the same one-item
			// rule to enable the menu.
			if(list.isEmpty() || list.size() != 1) return;
			
			// The cast assumes the one element is an EntEntity; any other type throws
			// ClassCastException.
			EntEntity entity = (EntEntity) list.get(0);
			String newName = AMDialog.ask(shell, "배우 이름 변경"
							, "변경할 배우 이름을 입력하세요."
							, entity.getEntName()
						);
			
			System.out.println(newName);
			// The comparison happens before trimming, so a name that differs only by surrounding
			// spaces passes here and is then stored in trimmed form.
			if(Utils.isNotEmpty(newName) && !newName.equals(entity.getEntName())) {
				newName = newName.trim();
				// Declining the confirmation returns before the database is touched.
				if(!AMDialog.isConfirmed("배우가  출연한 모든  작품에서도 동일하게 배우이름이 변경되어집니다.\n\n변경하시겠습니까?")) return;
				
				AMDB.getActorDB().reNameActor(entity.getEntName(), newName);
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object obj) {
		if(obj instanceof List) {
			List<?> list = (List<?>) obj;
			if(!list.isEmpty() && list.size() == 1) {
				return true;
			}
		}
		return false;
	}
}
