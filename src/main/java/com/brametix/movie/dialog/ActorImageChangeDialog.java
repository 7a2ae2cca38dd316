/*
 * A modal dialog that changes an actor's stored image through an embedded browser page. getUrl
 * builds the page address from the source object: a movie file path, a movie cover URL, or an
 * actor name. The page calls back into Java through the JavaScript function callSWTScript, passing
 * an action name and a URL-encoded argument. The callback resizes the chosen image, saves it on
 * the actor and in the database, then closes the dialog with OK. A button also lets the user pick
 * a local jpg or png. Its bytes are put into the shared ParamContext and the page is reloaded.
 * That context is cleared after a save and whenever the dialog closes.
 */
package com.brametix.movie.dialog;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.nls.AMMessages;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.web.LocalURL;
import com.brametix.web.ScriptFunctionType;
import com.brametix.web.servlet.entity.ImageEntity;
import com.brametix.web.util.ParamContext;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.xml.bind.DatatypeConverter;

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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ActorImageChangeDialog extends Dialog{

	Browser browser;
	
	/**
	 * Only MovieFileEntity, MovieEntity and ActorEntity produce a URL; any other object leaves the
	 * browser without a page.
	 */
	Object obj;
	/**
	 * The actor whose image is replaced. Its previous image is put back if saving fails.
	 */
	ActorEntity actorEntity;
	public ActorImageChangeDialog(Shell parentShell, Object obj, ActorEntity actor) {
		super(parentShell);
		// The dialog is resizable, and input to the parent window is blocked while it is open.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL);

		this.obj = obj;
		this.actorEntity = actor;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(1000, 850);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		
		Composite top = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(top);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(top);
		
		Button fileBtn = new Button(top, SWT.PUSH);
		fileBtn.setText("직접 이미지 지정");
		fileBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				FileDialog fd = new FileDialog(parent.getShell(), SWT.OPEN);
				fd.setText("Image Load");
				String[] filterExt = { "*.jpg;*.png" };
				fd.setFilterExtensions(filterExt);
				String filePath = fd.open();
				
				if (filePath != null) {
					
					// A null result means the file could not be turned into image bytes, and then
					// nothing changes.
					byte[] imgData = ImageUtil.toImageByte(new File(filePath), ImageUtil.ImageThumbType.NoneThumb);
					if (imgData != null) {
						// The bytes go into ParamContext before the page is reloaded with the same
						// URL.
						ParamContext.getInstance().setImageData(imgData);
						String url = getUrl();
						if (!Utils.isEmpty(url)) {
							browser.setUrl(url);
						}
					}
				}
			}
		});

		
		browser = new Browser(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);

		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
			}
		});
		
		// Registered before the first setUrl, so the function exists when the page loads.
		new CustomFunction(browser, "callSWTScript");
		
		browser.addProgressListener(new ProgressAdapter() {

			@Override
			public void completed(ProgressEvent event) {
			}
			
		});
		
		// Popup requests from the page are applied to this dialog's own shell.
		initialize(Display.getDefault(), browser);
		
		String url = getUrl();
		if (!Utils.isEmpty(url)) {
			browser.setUrl(url);
		}

		return container;
	}

	/**
	 * The base URL is expected to carry a query string already, since parameters are appended with
	 * "&". Values are URL-encoded; a path like C:\m\a b.avi becomes C%3A%5Cm%5Ca+b.avi. A null
	 * value or any other exception gives "", and callers then skip loading.
	 */
	public String getUrl() {
		try {
			String url = LocalURL.getActorImageChangeUrl();
			String goUrl = "";
			if (obj instanceof MovieFileEntity) {
				MovieFileEntity entity = (MovieFileEntity) obj;
				
				String filePath = URLEncoder.encode(entity.getFilePath(), "UTF-8");
				goUrl = url + "&url="+filePath+"&urlType=file";
			} else if (obj instanceof MovieEntity) {
				MovieEntity entity = (MovieEntity) obj;
				String coverUrl = URLEncoder.encode(entity.getCoverUrl(), "UTF-8");
				goUrl = url + "&url="+coverUrl+"&urlType=url";
			}  else if (obj instanceof ActorEntity) {
				String entName = URLEncoder.encode(((ActorEntity)obj).getEntName(), "UTF-8");
				goUrl = url + "&urlType=none&entName="+entName;
			}
			return goUrl;
		}catch(Exception e) {
			return "";
		}
	}
	
	class CustomFunction extends BrowserFunction {

		CustomFunction(Browser browser, String name) {
			super(browser, name);
		}

		/**
		 * arguments[0] is the action name and arguments[1] is a URL-encoded payload. Calls with
		 * fewer than two arguments are ignored. The script always gets "" back.
		 */
		@Override
		public Object function(Object[] arguments) {

			if (arguments != null && arguments.length > 1) {
				String objType = (String) arguments[0];
				String objName = (String) arguments[1];
				// Kept so the entity can be restored when any later step throws.
				byte[] oldImage = actorEntity.getEntImage();
				try {

					if (objName == null) {return "";}

					objName = URLDecoder.decode(objName, "UTF-8");
					
					// For ActorImageChange, the payload is a key into ParamContext that must hold
					// an ImageEntity. If nothing is stored under that key, nothing happens.
					if (ScriptFunctionType.ActorImageChange.name().equals(objType)) { 

						if (Utils.isEmpty(objName)) {return "";}
						
						ImageEntity entity = (ImageEntity)ParamContext.getInstance().getParam(objName);
						if (entity != null) {
							
							// The image is scaled to the actor thumbnail width before it is
							// stored.
							byte[] resizeImgData = ImageUtil.resizeRatio(
									entity.getImgData(),
									ImageUtil.ImageThumbType.Actor.getWidth());
							actorEntity.setEntImage(resizeImgData);
							AMDB.getActorDB().updateActorImage(actorEntity, IDBConnection.DBType.AMDB);
							ParamContext.getInstance().clear();
							// Closing is deferred so the dialog and its browser are not disposed
							// while this script call is still running.
							GUIHelper.asyncExec(()->{
								okPressed();
							});
						}
					} else if (ScriptFunctionType.ActorImageChangeFromBlob.name().equals(objType)) {
						String base64String = objName;
						
						if (Utils.isEmpty(base64String)) {return "";}
						
						// A data URL such as "data:image/png;base64,AAAA" splits into the media
						// prefix and the Base64 payload. Input without a comma does nothing.
						String[] strings = base64String.split(",");
						if (strings.length >= 2) {
							String extension;
							// Any prefix other than jpeg or png is treated as jpg.
							switch (strings[0]) {// check image's extension
								case "data:image/jpeg;base64":
									extension = "jpg";
									break;
								case "data:image/png;base64":
									extension = "png";
									break;
								default:
									extension = "jpg";
									break;
							}
							byte[] imageBytes = javax.xml.bind.DatatypeConverter.parseBase64Binary(strings[1]);
							
							byte[] resizeImgData = ImageUtil.resizeRatio(
									imageBytes,
									ImageUtil.ImageThumbType.Actor.getWidth());
							actorEntity.setEntImage(resizeImgData);
							AMDB.getActorDB().updateActorImage(actorEntity, IDBConnection.DBType.AMDB);
							ParamContext.getInstance().clear();
							GUIHelper.asyncExec(()->{
								okPressed();
							});
							
						}
						
					}
				} catch (Exception e) {
					// Failures are printed and reported to the user, the actor keeps its old image
					// and the dialog stays open.
					e.printStackTrace();
					actorEntity.setEntImage(oldImage);
					GUIHelper.asyncExec(()->{
						Shell shell = getShell();
						if (shell != null && !shell.isDisposed()) {
							MessageDialog.openError(shell, "Image Change", "이미지를 저장하지 못했습니다.");
						}
					});
				}
			}
			return "";
		}
	}
	
	/**
	 * Only Cancel is offered; the dialog reaches OK only through a successful script callback.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, AMMessages.Cancel, false);
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	@Override
	public boolean close() {
		// Clearing here drops any picked image data however the dialog ends, including Cancel and
		// the window close button.
		ParamContext.getInstance().clear();
		return super.close();
	}

	/**
	 * The hide event hides the dialog shell. The show event moves and sizes it to what the page
	 * requested, and the close event closes it. The open listener sets no target browser for new
	 * windows.
	 */
	static void initialize(Display display, Browser browser) {

		browser.addOpenWindowListener(new OpenWindowListener() {
			@Override
			public void open(WindowEvent event) {
			}
		});

		browser.addVisibilityWindowListener(new VisibilityWindowListener() {
			@Override
			public void hide(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell parent = browser.getShell();
				parent.setVisible(false);
			}

			@Override
			public void show(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell parent = browser.getShell();
				if (event.location != null)
					parent.setLocation(event.location);
				if (event.size != null) {
					Point size = event.size;
					// computeSize turns the page's requested content size into a shell size that
					// includes the window trim.
					parent.setSize(parent.computeSize(size.x, size.y));
				}
				parent.open();
			}
		});

		browser.addCloseWindowListener(new CloseWindowListener() {
			public void close(WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell parent = browser.getShell();
				// The close runs later on the UI thread, after the browser event returns, and is
				// skipped if the shell is already disposed.
				GUIHelper.asyncExec(()->{
					if (!parent.isDisposed()) parent.close();	
				});
				
			}
		});
	}

}
