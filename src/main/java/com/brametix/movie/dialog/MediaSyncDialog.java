/*
 * Opens a browser-based search page for one media file and lets the page pick a matching record
 * through a JavaScript callback. createDialogArea derives a search keyword from the file name
 * according to the media type, puts the file into the shared ParamContext, and loads the sync URL
 * built from the encoded file path. When the page calls callSWTScript with a Sync request and a
 * row index, the dialog takes that entry from ParamContext's movie list, asks the user to confirm,
 * checks the license and closes with OK. close clears ParamContext on the way out.
 */
package com.brametix.movie.dialog;

import com.brametix.web.util.ParamContext;
import com.brametix.web.ScriptFunctionType;
import com.brametix.web.WebURL;
import com.brametix.entity.IMovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.rule.PartNoCleaner;
import com.brametix.model.type.MediaType;
import com.brametix.nls.AMMessages;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MediaSyncDialog extends Dialog {
	
	Browser browser;
	/**
	 * File being matched; its name feeds the keyword and its path the sync URL.
	 */
	MovieFileEntity entity;
	/**
	 * Set by the browser callback; stays null when the user cancels before any pick.
	 */
	IMovieEntity selectedMovie;
	MediaType mediaType;
	/**
	 * Holds the URL-encoded form once createDialogArea runs, so getKeyword returns encoded text.
	 */
	String keyword = "";

	public MediaSyncDialog(Shell parentShell, MovieFileEntity entity, MediaType mediaType) {
		super(parentShell);
		this.entity = entity;
		this.mediaType = mediaType;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
				
		String title = "";
		if(mediaType == MediaType.Adult) {
			title = "Adult";
		}else if(mediaType == MediaType.Movie) {
			title = "Movie";
		}else if(mediaType == MediaType.TV) {			
			title = "TV/Drama";
		}
		
		// Any media type other than Adult, Movie or TV leaves the title part blank.
		newShell.setText("Search for "+ title + " infomation sync");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1100, 850);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		browser = new Browser(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
		
		// JavaScript must be enabled for the page to call the registered callSWTScript function.
		browser.setJavascriptEnabled(true);

		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {

			}
		});

		// Registers callSWTScript in the page's global scope, bound to this browser instance.
		new CustomFunction(browser, "callSWTScript");	

		browser.addProgressListener(new ProgressAdapter() {

			public void completed(ProgressEvent event) {
			}
		});

		initialize(Display.getDefault(), browser);

		try {
			
			if(entity != null) {
				if(mediaType == MediaType.Adult) {
					// Adult files use the part number extracted from the full name; Movie and TV
					// both strip the plain file name with the same cleaner.
					keyword = PartNoManager.getInstance().getAdultPartNo(entity.getFileFullName());
				}else if(mediaType == MediaType.Movie) {
					keyword = PartNoCleaner.cleanTitleForMovie(entity.getFileName());
				}else if(mediaType == MediaType.TV) {
					keyword = PartNoCleaner.cleanTitleForMovie(entity.getFileName());
				}
				
				// Falls back to the raw file name when no part number or title is found.
				if(Utils.isEmpty(keyword)) {
					keyword = entity.getFileName();
				}
			}
			
			// UTF-8 URL encoding; a space becomes '+'.
			keyword = URLEncoder.encode(keyword, "UTF-8");
			
			List<MovieFileEntity> movieList = new ArrayList<MovieFileEntity>(); 
			movieList.add(entity);			
			// Publishes the file so the web layer can read it while the page is open; close clears
			// it again.
			ParamContext.getInstance().setMovieFileList(movieList);
			
			String filePath = URLEncoder.encode(entity.getFilePath(), "UTF-8");
			String url = WebURL.getSyncUrl(mediaType, filePath);
			browser.setUrl(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return container;
	}

	class CustomFunction extends BrowserFunction {

		CustomFunction(Browser browser, String name) {
			super(browser, name);
		}

		/**
		 * Expects (type, encodedIndex) from the page, e.g. callSWTScript('Sync','3') selects entry
		 * 3 of ParamContext's movie list. Fewer than two arguments, a non-Sync type or an empty
		 * index return without acting, and the script always receives an empty string.
		 */
		public Object function(Object[] arguments) {
			if (arguments == null || arguments.length <= 1)
				return "";

			String objType = ((String) arguments[0]);
			String objName = ((String) arguments[1]);
			
			try {
				
				if(objName == null) return "";
				
				objName = URLDecoder.decode(objName,"UTF-8");
				if(!ScriptFunctionType.Sync.name().equals(objType)) return  "";
				
				if (!Utils.isEmpty(objName)) {
					// A non-numeric or out-of-range index throws before selectedMovie is assigned
					// and is printed by the catch below.
					int index = Integer.parseInt(objName);

					selectedMovie = (IMovieEntity) ParamContext.getInstance().getMovieList().get(index);
					
					
					if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Confirm", MovieMessages.Do_you_sync_media_info)) {
						
						// An empty message means access is granted; otherwise the dialog stays
						// open with a license warning, though selectedMovie is already set.
						String accessMsg = AuthService.getInstance().checkAccessMsg(mediaType, BRAMETIXFunction.ManualMediaSync);
						if(Utils.isEmpty(accessMsg)) {
							okPressed();			
						}else {
							AMDialog.warning(AMMessages.Require_license, accessMsg);
						}	
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

	}
	
	public String getKeyword()
	{
		return keyword;
	}

	@Override
	protected void okPressed() {
		
		super.okPressed();
	}
		
	
	/**
	 * Runs on every close path, OK or cancel, so the shared lists are reset each time.
	 */
	@Override
	public boolean close() {
		ParamContext.getInstance().clear();
		return super.close();
	}

	public IMovieEntity getMovie() {
		return selectedMovie;
	}
	
	
	/**
	 * Only a cancel button is created; OK is reached solely through the page callback.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
	}

	/**
	 * Makes window requests from the page act on the browser's own shell: hide hides it, show
	 * moves, resizes and opens it, and a script close closes it.
	 */
	static void initialize(Display display, final Browser browser)
	{
		browser.addOpenWindowListener(new OpenWindowListener() {
			public void open(WindowEvent event) {
			}
		});
		browser.addVisibilityWindowListener(new VisibilityWindowListener() {
			public void hide(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell parent = browser.getShell();
				parent.setVisible(false);
			}

			public void show(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell parent = browser.getShell();
				// Location and size are optional in the event, so each is applied only when
				// supplied.
				if (event.location != null)
					parent.setLocation(event.location);
				if (event.size != null) {
					Point size = event.size;
					parent.setSize(parent.computeSize(size.x, size.y));
				}
				parent.open();
			}
		});

		browser.addCloseWindowListener(new CloseWindowListener() {
			public void close(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell parent = browser.getShell();
				parent.close();
			}
		});
	}
}
