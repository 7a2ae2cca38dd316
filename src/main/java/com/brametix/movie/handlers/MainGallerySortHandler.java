/*
 * Refreshes the active part when the sort tool item is pressed into its selected state, provided
 * the part's object is an AMPart.
 */
package com.brametix.movie.handlers;

import com.brametix.core.parts.AMPart;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class MainGallerySortHandler {
	@Execute
	public void execute(Shell shell, MWindow window,@Named(IServiceConstants.ACTIVE_PART)MPart aPart, @Named("com.brametix.app.commandparameter.sort") String param, MToolItem toolItem) { 
		// A null or deselected tool item does nothing, so toggling the item off triggers no
		// refresh.
		if(toolItem!= null && toolItem.isSelected()){
			if(aPart.getObject() instanceof AMPart<?>){
				AMPart<?> rPart =(AMPart<?>)aPart.getObject(); 
				rPart.refresh();
			}
		}
	} 
}
