package com.brametix.web.dialog;

import com.brametix.core.web.WebBridge;
import com.brametix.entity.MovieEntity;
import com.brametix.web.util.ParamContext;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Full-screen cover slide of the list ParamContext holds when the dialog is made: the title
 * list for "MovieEntity", the file list otherwise ("MovieFileEntity"). The page steps with the
 * arrow keys, space or a click and closes with Escape; open() returns when it is closed.
 */
public class FullScreenWebDialog {

	private final String url;

	public FullScreenWebDialog(String entityType) {
		ParamContext ctx = ParamContext.getInstance();
		List<?> list = MovieEntity.class.getSimpleName().equals(entityType) ? ctx.getMovieList() : ctx.getMovieFileList();
		long id = ctx.keep(list);
		this.url = WebBridge.getBaseUrl() + "/slide?id=" + id;
	}

	public void open() {
		Display display = Display.getDefault();
		Shell parent = display.getActiveShell();
		Shell shell = parent == null ? new Shell(display, SWT.NO_TRIM | SWT.APPLICATION_MODAL)
				: new Shell(parent, SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FillLayout());
		shell.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		Browser browser = new Browser(shell, SWT.NONE);
		new BrowserFunction(browser, "closeSlide") {
			@Override
			public Object function(Object[] arguments) {
				display.asyncExec(() -> {
					if(!shell.isDisposed()) shell.close();
				});
				return null;
			}
		};
		browser.addCloseWindowListener(event -> display.asyncExec(() -> {
			if(!shell.isDisposed()) shell.close();
		}));
		shell.setBounds(display.getPrimaryMonitor().getBounds());
		shell.setFullScreen(true);
		browser.setUrl(url);
		shell.open();
		browser.setFocus();
		while(!shell.isDisposed()) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** The slide page's address (for tests and logs). */
	public String getUrl() {
		return url;
	}
}
