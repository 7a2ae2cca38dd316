package com.brametix.web.dialog;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.web.ScriptFunctionType;
import com.brametix.web.util.ParamContext;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code callSWTScript(type, payload)} for the live and timeline pages: a click on a file
 * selects it in the program (the linked parts of the hosting part open and the selection is
 * posted), a click on a timeline frame selects the file and then the frame, which moves the
 * preview player to that time. The payload names the file by "listId|index" of a list kept in
 * ParamContext; a frame adds "|seconds". Always answers "".
 */
public class SWTScriptFunction extends BrowserFunction {
	private static final Logger logger = LoggerFactory.getLogger(SWTScriptFunction.class);

	public static final String FUNCTION_NAME = "callSWTScript";

	/** Data key under which the e4 renderer stores a part's model element on its widget. */
	private static final String MODEL_ELEMENT_KEY = "modelElement";

	private static final String TOPIC_SELECTED = "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM";

	private final IAMPartService amPartService;
	private final IEventBroker eventBroker;

	public SWTScriptFunction(Browser browser, IAMPartService amPartService, IEventBroker eventBroker) {
		super(browser, FUNCTION_NAME);
		this.amPartService = amPartService;
		this.eventBroker = eventBroker;
	}

	@Override
	public Object function(Object[] arguments) {
		if(arguments == null || arguments.length < 2 || !(arguments[0] instanceof String) || !(arguments[1] instanceof String)) {
			return "";
		}
		try {
			String type = (String) arguments[0];
			String[] p = URLDecoder.decode((String) arguments[1], "UTF-8").split("\\|");
			if(ScriptFunctionType.SelectEntity.name().equals(type) && p.length >= 2) {
				select(file(p));
			} else if(ScriptFunctionType.SelectTimeline.name().equals(type) && p.length >= 3) {
				MovieFileEntity file = file(p);
				if(file != null) {
					select(file);
					TimelineEntity frame = new TimelineEntity();
					frame.setMediaId(file.getDocId());
					frame.setMediaType(file.getMediaType());
					frame.setThumbTime(Long.parseLong(p[2].trim()));
					if(eventBroker != null) eventBroker.post(TOPIC_SELECTED, frame);
				}
			}
		} catch(Exception e) {
			logger.error("callSWTScript", e);
		}
		return "";
	}

	private static MovieFileEntity file(String[] p) {
		List<MovieFileEntity> list = ParamContext.getInstance().getKeptList(Long.parseLong(p[0].trim()), MovieFileEntity.class);
		int index = Integer.parseInt(p[1].trim());
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/** As a gallery does: the hosting part opens its linked parts, then the selection is posted. */
	private void select(MovieFileEntity file) {
		if(file == null) return;
		MPart part = owningPart();
		if(amPartService != null) {
			if(part != null) {
				amPartService.showPart(part, file, false);
			} else {
				amPartService.showPart(file, false);
			}
		}
		if(eventBroker != null) {
			List<MovieFileEntity> selection = new ArrayList<>();
			selection.add(file);
			eventBroker.post(TOPIC_SELECTED, selection);
		}
	}

	/** The part whose widget holds the browser, null outside a part. */
	private MPart owningPart() {
		Browser browser = getBrowser();
		for(Control c = browser; c != null; c = c.getParent()) {
			Object element = c.getData(MODEL_ELEMENT_KEY);
			if(element instanceof MPart) {
				return (MPart) element;
			}
		}
		return null;
	}
}
