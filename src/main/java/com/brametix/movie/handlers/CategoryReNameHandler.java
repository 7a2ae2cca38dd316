/*
 * Renames a user-defined tag category picked in the active selection. The Eclipse 4 framework
 * calls canExecute to enable the command only when the first selected item is a CategoryEntity of
 * the MyTag type. execute repeats that check, asks for a new name, stores it through the category
 * database, updates the entity and posts a refresh event.
 */
package com.brametix.movie.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.CategoryEntity;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.util.Utils;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;

public class CategoryReNameHandler {

	@Execute
	public void execute(IEventBroker eventBroker, @Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
		if(selection == null || selection.isEmpty()) {
			return;
		}
		if(selection.get(0) instanceof CategoryEntity) {
			CategoryEntity entity = (CategoryEntity) selection.get(0);
			if(entity.isMyTagType()) {
				String newName = Dialog.ask("MyTag 이름 변경", "기존에 적용된 미디어에서도 일괄 변경됩니다. 변경하시겠습니까?", entity.getCategoryName());
				// An empty answer is rejected with an error, and neither the database nor the
				// entity changes.
				if(Utils.isEmpty(newName)) {
					Dialog.error("오류", "빈값을 허용하지 않습니다.");
					return;
				}
				// An unchanged name skips the database call and the refresh. Trimming happens only
				// after this comparison.
				if(!entity.getCategoryName().equals(newName)) {
					newName = newName.trim();
					// The old name is read from the entity as the lookup key here, so the entity
					// must be renamed only after this call.
					AMDB.getCategoryDB().reNameCategory(entity.getCategoryType(), entity.getCategoryName(), newName, true);
					entity.setCategoryName(newName);
					// The renamed entity goes out on the refresh topic so listeners can redraw
					// this one item.
					eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				}
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
		if(selection == null || selection.isEmpty()) {
			return false;
		}
		if(selection.get(0) instanceof CategoryEntity) {
			CategoryEntity entity = (CategoryEntity)selection.get(0);
			if(entity.isMyTagType()) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
}
