/*
 * Renders entities received as an event into an HTML page of cards in an embedded browser. Each
 * delivered list rebuilds the whole page through page(), which adds each entity's inline picture
 * and escaped text; the part label counts only the AMEntity items.
 */
package com.brametix.app.parts;

import java.util.Base64;
import java.util.List;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import com.brametix.entity.AMEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.util.Utils;

/**
 * Web page of the entities sent to it (topic TOPIC_BRAMETIX/SEND_ENTITY_ITEM, a list): one card per
 * entity with its picture, name and, for actors, their details. Other objects in the list are left out.
 */
public class BRAMETIXWebPart {

	public static final String TOPIC_SEND = "TOPIC_BRAMETIX/SEND_ENTITY_ITEM";

	@Inject
	private MPart mPart;

	private Browser browser;

	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.setLayout(new FillLayout());
		browser = new Browser(parent, SWT.NONE);
		// An empty list shows the placeholder text until entities arrive.
		browser.setText(page(List.of()));
	}

	@Inject
	@Optional
	void entitiesSent(@UIEventTopic(TOPIC_SEND) List<?> entityList) {
		// Events can arrive before postConstruct has made the browser or after it is disposed;
		// both cases, and a null payload, are ignored.
		if(browser == null || browser.isDisposed() || entityList == null) {
			return;
		}
		// Counts the same items page() draws cards for, e.g. a list of two entities and one string
		// gives "Web (2)".
		long count = entityList.stream().filter(AMEntity.class::isInstance).count();
		mPart.setLabel("Web (" + count + ")");
		browser.setText(page(entityList));
	}

	/** The HTML page of the entities. */
	static String page(List<?> entityList) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><style>")
				.append("body{font-family:sans-serif;margin:8px;background:#f4f4f4}")
				.append(".card{display:inline-block;vertical-align:top;width:180px;margin:4px;padding:6px;background:#fff;border:1px solid #ccc}")
				.append(".card img{max-width:180px;max-height:220px;display:block;margin-bottom:4px}")
				.append(".name{font-weight:bold}.info{font-size:12px;color:#444}")
				.append("</style></head><body>");
		// Lets a list without any AMEntity show the placeholder instead of an empty body.
		int count = 0;
		for(Object obj : entityList) {
			if(!(obj instanceof AMEntity)) {
				continue;
			}
			count++;
			AMEntity entity = (AMEntity) obj;
			html.append("<div class=\"card\">");
			byte[] picture = picture(entity);
			if(picture != null) {
				// The picture is embedded inline as a base64 data URI, so the page needs no file
				// or server.
				html.append("<img src=\"data:").append(mimeType(picture)).append(";base64,")
						.append(Base64.getEncoder().encodeToString(picture)).append("\">");
			}
			html.append("<div class=\"name\">").append(escape(entity.getDisplayName())).append("</div>");
			// Only EntEntity items get detail lines; info() drops empty values, so a missing field
			// leaves no blank row.
			if(entity instanceof EntEntity) {
				EntEntity ent = (EntEntity) entity;
				info(html, ent.getEntNation());
				info(html, ent.getBirthDate());
				info(html, ent.getHeight());
				info(html, ent.getBodySize());
				info(html, ent.getTagDisplay());
			}
			html.append("</div>");
		}
		if(count == 0) {
			html.append("<p>Nothing sent.</p>");
		}
		return html.append("</body></html>").toString();
	}

	private static byte[] picture(AMEntity entity) {
		if(entity instanceof EntEntity) {
			return ((EntEntity) entity).getEntImage();
		}
		if(entity instanceof MediaFileEntity) {
			return ((MediaFileEntity) entity).getCover();
		}
		if(entity instanceof MovieEntity) {
			return ((MovieEntity) entity).getCover();
		}
		return null;
	}

	/** PNG, GIF or else JPEG, by the first bytes. */
	private static String mimeType(byte[] data) {
		// The PNG signature begins with byte 0x89 followed by the letters PNG; masking with 0xff
		// compares the signed byte as 0 to 255.
		if(data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "image/png";
		}
		if(data.length > 2 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			return "image/gif";
		}
		return "image/jpeg";
	}

	private static void info(StringBuilder html, String value) {
		if(Utils.isNotEmpty(value)) {
			html.append("<div class=\"info\">").append(escape(value)).append("</div>");
		}
	}

	private static String escape(String text) {
		if(text == null) {
			return "";
		}
		// The ampersand is replaced first; otherwise the entities added by the later replacements
		// would be escaped again, e.g. "<" would become "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
