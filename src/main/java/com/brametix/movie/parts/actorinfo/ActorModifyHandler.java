/*
 * Switches the actor info part into edit mode from a toolbar command. execute acts only when the
 * active part's object is an InfoActPart: it turns on that part's modify mode and then broadcasts
 * an enablement-update request so every tool item re-runs its canExecute. canExecute finds the
 * part through the static model lookup, which the save handler also uses, and enables the command
 * only while the part exists and is not already editing. Because the save handler tests the same
 * flag the other way round, Modify and Save are never enabled at once.
 */
package com.brametix.movie.parts.actorinfo;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.Selector;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Shell;

public class ActorModifyHandler {
	
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		Object partObj = aPart.getObject();
		// The active part can be any view, so the command is a no-op unless it is the actor info
		// part.
		if(!(partObj instanceof InfoActPart)) return;
		InfoActPart part = (InfoActPart)partObj;
		part.modifyMode(true);
		// Without this broadcast the toolbar would keep its old enablement, leaving Modify enabled
		// and Save disabled after the switch.
		eventBroker.send("org/eclipse/e4/ui/renderer/requestEnablementUpdate",
				"ALL");
	}
	
	@CanExecute
	public boolean canExecute(MApplication app, EModelService modelService, 
			@Optional MToolItem dToolItem ) {
		InfoActPart part = getInforActPart(app, modelService);
		// Null covers both no matching part in the model and a matched part whose object is null.
		if(part==null) return false;
		if(part.isModifyMode()) return false;

		return true;
	}
	
	public static InfoActPart getInforActPart(MApplication app, EModelService modelService) {
		Selector s = new Selector() {
			@Override
			public boolean select(MApplicationElement element) {
				if(element.getElementId().startsWith("com.brametix.movie.partdescriptor.InfoActPart")) {
					return true;
				}
				return false;
			}
		};
		
		// Only the first match is used, so when several actor info parts exist the others are
		// ignored.
		List<MPart> infoParts = modelService.findElements(app, MPart.class,
				29, s);
		if(!infoParts.isEmpty()) {
			return  (InfoActPart) infoParts.get(0).getObject();
		}
		return null;
	}
}
