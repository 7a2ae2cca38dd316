/*
 * Saves or discards the edits made in the actor info part. execute asks for confirmation:
 * declining only leaves edit mode, so the entity is not written and the widgets keep the typed
 * text, while confirming calls save, which writes the entity and leaves edit mode. canExecute is
 * the inverse of the Modify handler's check, so the command is enabled only while the part is in
 * modify mode.
 */
package com.brametix.movie.parts.actorinfo;

import com.brametix.ui.AMDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Shell;

public class ActorSaveHandler {

	@Inject
	IEventBroker eventBroker;
	
	/**
	 * Injected fields stand in for canExecute parameters so the shared static lookup can be
	 * called.
	 */
	@Inject private MApplication app;
	@Inject private EModelService modelService;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		Object partObj = aPart.getObject();
		if(!(partObj instanceof InfoActPart)) return;
		InfoActPart part = (InfoActPart)partObj;
		
		// Any answer other than confirmation is treated as cancel.
		if(!AMDialog.isConfirmed("변경된 배우 정보를 저장하시겠습니까?")) {
			part.modifyMode(false);
			return;
		}else{
			part.save();
		}
	}
	
	@CanExecute
	public boolean canExecute(@Optional MToolItem dToolItem ) {
		InfoActPart part = ActorModifyHandler.getInforActPart(app, modelService);
		if(part==null) return false;
		// Enabled only during editing, the opposite of the Modify handler's rule.
		if(part.isModifyMode()) return true;

		return false;
	}
}
