package com.brametix.core.service;

import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;

import com.brametix.core.parts.AMPart;

/**
 * Remembers what the user chose last to look at: the entity (or list of entities) last posted on
 * the selection topic that is a container of files, such as a folder, actor, category or studio.
 * Choosing a file, title or timeline mark inside it does not replace it. Handlers use it as the
 * default target, e.g. moving files into the folder of the actor being browsed.
 */
public class AMHistoryService {

	private volatile Object recentEntity;

	public AMHistoryService(IEventBroker eventBroker) {
		eventBroker.subscribe(AMPart.TOPIC_SELECTED_ENTITY, this::selected);
	}

	private void selected(Event event) {
		Object data = event.getProperty(IEventBroker.DATA);
		if(data == null || PartsHelper.isItemEntity(data)) {
			return;
		}
		if(data instanceof List<?> && ((List<?>) data).isEmpty()) {
			return;
		}
		recentEntity = data;
	}

	/** The entity or list of entities chosen last, as it was posted; null before any. */
	public Object getRecentEntity() {
		return recentEntity;
	}
}
