package com.brametix.core.parts;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import com.brametix.entity.AMEntity;
import com.brametix.model.preferences.AMPropService;

/**
 * Base of the parts that show a web page in an SWT Browser. The part creates the browser
 * ({@link #createBrower(Composite)}), hands it over with {@link #initialize(Display, Browser)} and then
 * loads pages with {@link #setUrl(String)}, from any thread.
 */
public abstract class AbstractWebPart<T> extends AMPart<T> {

	/** A list part shows the current media type from the start (the tab parts load on first bring-to-top). */
	protected AbstractWebPart(){
		mediaType = AMPropService.getInstance().getMediaType();
	}

	protected Browser browser;
	private Display display;

	/** Creates the browser filling parent (a GridLayout). */
	protected void createBrower(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
	}

	/** Keeps the display and browser the pages are loaded in. */
	protected void initialize(Display display, Browser browser) {
		this.display = display;
		this.browser = browser;
	}

	/** Loads the page; called from a job it waits for nothing and loads on the UI thread. */
	protected void setUrl(String url) {
		Display d = display != null ? display : Display.getDefault();
		if(d.isDisposed()) {
			return;
		}
		Runnable load = () -> {
			if(browser != null && !browser.isDisposed()) {
				browser.setUrl(url);
			}
		};
		if(Display.getCurrent() == d) {
			load.run();
		} else {
			d.asyncExec(load);
		}
	}

	/** Shows the page of the given entity. */
	public abstract void itemChanged(AMEntity entity);
}
