/*
 * Fetches cover images from a web address the user types in. An address ending in a known image
 * extension goes to the tab part as the new cover directly. Any other http address is fetched as
 * an HTML page and image addresses are collected from it; each one is downloaded, and those of at
 * least 10000 bytes go to the tab part as a list. The crawl runs inside a cancellable progress
 * dialog and fills a list that is returned once the dialog's run finishes.
 */
package com.brametix.movie.parts.cover.tabitem;

import com.brametix.entity.ImageFileEntity;
import com.brametix.movie.parts.cover.ICoverChangeTabPart;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;
import com.brametix.util.FileUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.NetworkUtil;
import com.brametix.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CoverWebTabItem extends ACoverChangeTabItem {

	Composite composite;	
	Text text;
	
	public CoverWebTabItem(ICoverChangeTabPart tabPart, int style) {
		super(tabPart, style);
		setText("Web");
		setImage(AMImages.Web_Icon.getImage());
	}

	@Override
	protected void createTabItemControl(CTabFolder tabFolder) {
		composite = new Composite(tabFolder, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 0).numColumns(3).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(composite);
		
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setText("URL");
		GridDataFactory.fillDefaults().grab(false, false).hint(60, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		text = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(text);
		text.setText("");
		
		Chips importBtn = NebulaHelper.createGeneralBtnChips(composite, "가져오기", null, GUIHelper.getColor(75, 123, 189));
		GridDataFactory.fillDefaults().grab(false, false).hint(80, -1).align(SWT.LEFT, SWT.CENTER).applyTo(importBtn);
		
		// The import button and outside callers of loadImage go through the same checks.
		Listener listener = event -> {
			loadImage();
		};
		importBtn.addListener(SWT.Selection, listener);
		
		CLabel desc = new CLabel(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).align(SWT.FILL, SWT.FILL).applyTo(desc);
		desc.setText("이미지 주소를 입력하거나, 이미지가 보이는 페이지를 지정.\n이미지주소가 아닐경우는 모든 이미지를 가져옴(1만바이트 이상)");
		
		setControl(composite);
		setData(composite);
	}

	@Override
	public void redraw() {
	}

	@Override
	public String getResultLabel() {
		return "";
	}
	
	@Override
	public void loadImage() {
		// loadImage can be called after the tab's controls are gone, so it returns when the text
		// field is disposed.
		if (text.isDisposed()) {
			return;
		}
		String url = text.getText();
		// An empty address clears the tab part's list by sending it an empty one.
		if (Utils.isEmpty(url)) {
			tabPart.loadImageList(new ArrayList<>());
			return;
		}
		// This is a case-insensitive prefix test, so both http and https pass; anything else only
		// shows a warning.
		if (!url.toLowerCase().startsWith("http")) {
			AMDialog.warning("주소 오류", "올바른 인터넷 주소를 입력하세요.");
			return;
		}
		
		try {
			// Direct image links are recognised by their extension alone. For example, an address
			// ending in .JPG gives the extension jpg and goes to syncCover without being
			// downloaded here.
			String ext = FileUtil.getFileExt(url).toLowerCase();

			if ("jpg".equals(ext) || "png".equals(ext) || "jpeg".equals(ext) || "webp".equals(ext)) {
				ImageFileEntity imgEntity = new ImageFileEntity();
				imgEntity.setFilePath(url);
				imgEntity.setCoverUrl(url);
				tabPart.syncCover(imgEntity);
			}
			else {
				List<ImageFileEntity> list = webImageCrawling(url);
				tabPart.loadImageList(list);
			}
		}
		catch (Exception ex) {
			AMDialog.showException(ex);
			ex.printStackTrace();
		}
	}
	
	private List<ImageFileEntity> webImageCrawling(String url) throws Exception {
		List<ImageFileEntity> list = new ArrayList<>();
		// The main domain is needed to turn root-relative paths into full addresses; without it
		// the method throws before any dialog opens.
		String mainDomain = NetworkUtil.getMainDomainUrl(url);		
		if (Utils.isEmpty(mainDomain)) {
			throw new Exception("주소체계가 올바르지 않습니다.");
		}
		
		ProgressMonitorDialog lDialog = new ProgressMonitorDialog(composite.getShell());
		// run(true, true, ...) moves the work off the UI thread and allows cancelling. Results are
		// added to the outer list, which is returned after run completes.
		lDialog.run(true, true, new IRunnableWithProgress() {
			public void run(final IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
				try {
					// Progress is split 20/80: the first part covers fetching and parsing the
					// page, and the second gives one unit to each candidate image.
					SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
					subMonitor.setTaskName("가져오기를 진행중입니다..");

					SubMonitor child1 = subMonitor.split(20);
					child1.setWorkRemaining(3);
					
					// The page is fetched with a 60-second timeout and a fixed user agent.
					Document doc  = Jsoup.connect(url).userAgent(NetworkUtil.USER_AGENT).timeout(60000).get();
					String text = doc.html();
					
					List<String> imgUrlList = new ArrayList<>();
					
					// http로 시작
					Pattern p = Pattern.compile("(?i)(http)([^\\s<>\b]{1,}?)(\\.jpg|\\.png|\\.webp)");
					// Absolute addresses are pulled from the raw HTML text, case-insensitively and
					// lazily up to the first .jpg, .png or .webp.
					Matcher m = p.matcher(text);
					while (m.find()) {
						String imgUrl = m.group(1) + m.group(2) + m.group(3);
						// Every pass checks contains before adding, so an address found by several
						// passes is kept once, at its first position.
						if (!imgUrlList.contains(imgUrl)) {
							imgUrlList.add(imgUrl);
						}
					}					
					child1.worked(1);
					
					// root-relative path in quotes, prefixed with the site's main domain
					p = Pattern.compile("(?i)(\"|')(/[^\\s<>\b]{1,}?)(\\.jpg|\\.png|\\.webp)");
					m = p.matcher(text);
					// Every root-relative match is taken.
					while (m.find()) {
						// The opening quote in group 1 is dropped. For example, with main domain
						// D, the match '/img/a.jpg' becomes D followed by /img/a.jpg.
						String imgUrl = m.group(2) + m.group(3);
						imgUrl = mainDomain + imgUrl;
						if (!imgUrlList.contains(imgUrl)) {
							imgUrlList.add(imgUrl);
						}
					}					
					child1.worked(2);
					
					Elements imgsE = doc.select("img");
					for (Element imgE : imgsE) {
						// absUrl resolves src against the page's base address and gives an empty
						// string when it cannot. Only addresses that FileUtil accepts as cover
						// image files are kept.
						String imgUrl = imgE.absUrl("src");
						boolean isCover = FileUtil.isCoverImageFile(imgUrl);
						if (isCover && !imgUrlList.contains(imgUrl)) {
							imgUrlList.add(imgUrl);
						}
					}
					
					Elements hrefsE = doc.select("a");
					for (Element hrefE : hrefsE) {
						// Anchor hrefs are resolved and filtered the same way as img sources.
						String imgUrl = hrefE.absUrl("href");
						boolean isCover = FileUtil.isCoverImageFile(imgUrl);
						if (isCover && !imgUrlList.contains(imgUrl)) {
							imgUrlList.add(imgUrl);
						}
					}
					child1.worked(3);
					child1.done();

					System.out.println(imgUrlList.size());

					SubMonitor child2 = subMonitor.split(80);
					child2.setWorkRemaining(imgUrlList.size());
					for (String imgUrl : imgUrlList) {
						// Cancellation is checked before each download. The exception it throws is
						// caught by the outer catch, so the entries gathered so far are still
						// returned.
						if (monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
						try {
							byte[] imgData = ImageUtil.getImage(imgUrl);
							// Null downloads and downloads under 10000 bytes are skipped; for
							// example, a 9500-byte icon is dropped and a 12000-byte cover is kept.
							if (imgData == null) {
								System.err.println("image is null : " + imgUrl);
								continue;
							}
							if (imgData.length < 10000) {
								System.out.println("image size too small : " + imgData.length + " | " + imgUrl);
								continue;
							}
							
							child2.setTaskName(imgUrl);
							ImageFileEntity entity = new ImageFileEntity();
							entity.setFilePath(imgUrl);
							entity.setCoverUrl(imgUrl);
							entity.setCover(imgData);
							list.add(entity);
							child2.worked(1);
						}
						catch (Exception ex) {
							System.err.println(new StringBuilder("Image Error : ").append(imgUrl).append(" - ").append(ex.getMessage()).toString());
						}
					}
					child2.done();
				} 
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		return list;
	}

	
	public static void main(String[] args) {
		String url = "https://aa1141.com/ko/censored_content/95089/HJMO-413.html";
		url = "https://www3.bestjavporn.com/video/gone-056-erotic-black-sister-with-magical-beauty-the-technique-is-not-hampered-momose-kurumi/";
		url = "https://www.javbus.com/ZOCM-050";
	}
	
	
}
