package com.brametix.app.toolcontrol;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaDisplayType;

/**
 * Chooses how the media lists are shown (gallery, table, live, timeline). The choice is stored in
 * the preferences first and then posted on {@value #TOPIC}; the shown list part then hands its entity
 * to the part of the new display type.
 */
public class DisplayTypeToolControl {

	public static final String TOPIC = "TOPIC_BRAMETIX/CHANGED_MediaDisplayYType";

	@Inject
	private IEventBroker eventBroker;

	private Combo combo;

	@PostConstruct
	public void createControls(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 2;
		comp.setLayout(layout);

		Label label = new Label(comp, SWT.NONE);
		label.setText("View");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		combo = new Combo(comp, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		for(MediaDisplayType type : MediaDisplayType.values()) {
			combo.add(type.name());
		}
		combo.select(AMPropService.getInstance().getMediaDisplayType().ordinal());
		combo.addListener(SWT.Selection, e -> changed());
	}

	private void changed() {
		int index = combo.getSelectionIndex();
		if(index < 0) {
			return;
		}
		MediaDisplayType type = MediaDisplayType.values()[index];
		if(type == AMPropService.getInstance().getMediaDisplayType()) {
			return;
		}
		AMPropService.getInstance().setPropAndSave(PropType.Media_Display_Type, type.name());
		eventBroker.post(TOPIC, type);
	}
}
