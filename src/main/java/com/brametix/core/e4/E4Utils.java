package com.brametix.core.e4;

import java.util.List;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

/**
 * Small helpers over the e4 application model.
 */
public class E4Utils {

	private E4Utils() {
	}

	/**
	 * The part with the given element id anywhere in the application; of several, the first that is
	 * created (has its object). Null when there is none.
	 */
	public static MPart findPart(MApplication app, EModelService modelService, String partId) {
		List<MPart> parts = modelService.findElements(app, partId, MPart.class, null);
		for(MPart part : parts) {
			if(part.getObject() != null) {
				return part;
			}
		}
		return parts.isEmpty() ? null : parts.get(0);
	}
}
