/*
 * Turns the first selected gallery item into a web search query and opens it with the platform's
 * default program. execute looks at the item's data type. A media file is searched by its part
 * number, with a prefix term, when its stored media type string equals the Adult name; otherwise
 * it is searched by its title. An entity is searched by its name, with the same prefix added when
 * the application-wide media type is Adult. Every query value passes through encode before it is
 * appended, and nothing is launched while the URL stays empty.
 */
package com.brametix.movie.handlers;

import com.brametix.entity.EntEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.util.Utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a web search for the selected gallery item.
 */
public class WebSearchHandler {
	@Inject UISynchronize sync;
	
	/**
	 * Builds a search URL from the selected item and launches it.
	 * 
	 * @param shell the current display root shell
	 * @param aPart the active part
	 * @param items the selected GalleryItems
	 */
	@Execute
	public void execute(
			Shell shell,
			@Named("e4ActivePart") MPart aPart, 
			@Named("org.eclipse.ui.selection") @Optional GalleryItem[] items) {
		// Stays empty unless a branch below builds a query, so the emptiness check at the end
		// keeps a null selection, an unrecognized data type or a null entity from launching
		// anything.
		String searchUrl = "";
		if(items != null) {
			// An empty array returns at once; only items[0] is used, so any further selected items
			// are ignored.
			if(items.length < 1) return;
			
			if(items[0].getData() instanceof MovieFileEntity) {
				MovieFileEntity movie = (MovieFileEntity) items[0].getData();
				if(movie != null) {
					if(movie.getMediaType().equals(MediaType.Adult.name())) {
						searchUrl = new StringBuilder("https://www.google.co.jp/search?pws=0&gl=us&gws_rd=cr&q=jav+")
								.append(encode(movie.getPartNo())).toString();
					} else {
						searchUrl = new StringBuilder("https://www.google.co.jp/search?pws=0&gl=us&gws_rd=cr&q=")
								.append(encode(movie.getTitle())).toString();
					}
				}
			} else if(items[0].getData() instanceof EntEntity) {
				EntEntity actorEntity = (EntEntity) items[0].getData();
				if(actorEntity != null) {
					// Unlike the file branch, this decides by the global media type from the
					// preferences, not by a value stored on the entity.
					if(AMPropService.getInstance().getMediaType() == MediaType.Adult) {
						searchUrl = new StringBuilder("https://www.google.co.jp/search?pws=0&gl=us&gws_rd=cr&q=jav+")
								.append(encode(actorEntity.getEntName())).toString();
					} else {
						searchUrl = new StringBuilder("https://www.google.co.jp/search?pws=0&gl=us&gws_rd=cr&q=")
								.append(encode(actorEntity.getEntName())).toString();
					}
				}
			} else if(items[0].getData() instanceof MovieEntity) {
				MovieEntity entity = (MovieEntity) items[0].getData();
				if(entity != null) {
					// the normalized part number does not produce a search URL
					String partNo = entity.getPartNo().replaceAll("(C0930_|H0930_|H4610_)", "");
					// The hyphens are removed only when one of the three prefixes occurred in the
					// original part number, which is tested on the unmodified value.
					if(entity.getPartNo().indexOf("C0930") != -1
							|| entity.getPartNo().indexOf("H0930") != -1
							|| entity.getPartNo().indexOf("H4610") != -1) {
						partNo = partNo.replaceAll("-", "");
					}
				}
			}
		} 

		
		if(!Utils.isEmpty(searchUrl)) {
			Program.launch(searchUrl);			
		}
	}
	
	/**
	 * Percent-encodes with UTF-8, e.g. "AB 12" becomes "AB+12". String.valueOf turns a null value
	 * into the text "null" rather than failing, and if the charset is unsupported the raw value is
	 * returned unencoded.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Opens the URL through AWT desktop browsing when that is supported, otherwise by running
	 * xdg-open. Failures are only printed.
	 */
	private void openUrl(final String url) {
		if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				try {
					desktop.browse(new URI(url));
				} catch (IOException | URISyntaxException e) {
					e.printStackTrace();
				}
		} else {
				Runtime runtime = Runtime.getRuntime();
				try {
					runtime.exec("xdg-open " + url);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * The web search is always available.
	 * 
	 * @return always true
	 */
	@CanExecute
	public boolean canExecute(@Named("org.eclipse.ui.selection") Object selection) {
		return true;
	}
}
