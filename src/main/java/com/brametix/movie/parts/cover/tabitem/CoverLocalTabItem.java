/*
 * Lets the user choose a cover image from disk, either one file or a whole folder. A chosen file
 * goes straight to the tab part as the new cover. A chosen folder is saved in the preferences as
 * the recent folder and scanned, and its qualifying images go to the tab part as a thumbnail list.
 * The recentDir field is shared by both dialogs, the folder scan and the saved preference, so each
 * of them starts from the last folder used or from nothing.
 */
package com.brametix.movie.parts.cover.tabitem;

import com.brametix.entity.ImageFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.cover.ICoverChangeTabPart;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.resource.AMImages;
import com.brametix.util.FileUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class CoverLocalTabItem extends ACoverChangeTabItem {

	@Inject
	IEventBroker eventBroker;
	
	Composite composite;	
	Text location;
	/**
	 * Filled from the saved preference when the controls are built. An empty value means the
	 * dialogs open at their default place and loadImage does nothing.
	 */
	String recentDir = "";
	
	public CoverLocalTabItem(ICoverChangeTabPart tabPart, int style) {
		super(tabPart, style);
		setText("Local");
		setImage(AMImages.My_Pc.getImage());
	}

	@Override
	protected void createTabItemControl(CTabFolder tabFolder) {
		composite = new Composite(tabFolder, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(3, 3).spacing(5, 5).numColumns(2).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(composite);
		
		Chips fileBtn = NebulaHelper.createGeneralBtnChips(composite, "파일 선택", AMImages.Folder_Image.getImage(), GUIHelper.getColor(75, 123, 189));
		GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(fileBtn);

		// Restores the last folder from the preferences. If that folder no longer exists on disk,
		// both this field and the stored preference are cleared, so neither dialog is pointed at a
		// missing path.
		recentDir = AMPropService.getInstance().getString(PropType.Recent_Folder_Location);		
		File dir = new File(recentDir);
		if (!dir.exists()) {
			recentDir = "";
			AMPropService.getInstance().setPropAndSave(PropType.Recent_Folder_Location, "");
		}
		
		Listener listener = event -> {
			FileDialog fd = new FileDialog(composite.getShell(), SWT.OPEN);
			fd.setText("커버 변경하기");
			String[] filterExt = { "*.jpg;*.png;*.webp" };
			fd.setFilterExtensions(filterExt);
			fd.setFilterNames(new String[] { "Image file" });
			
			if (Utils.isNotEmpty(recentDir)) {
				fd.setFilterPath(recentDir);
			}
			
			// FileDialog.open returns null when the user cancels, and that result goes through the
			// same empty check in selectFileLocation as a folder choice does.
			String filePath = fd.open();
			selectFileLocation(filePath);
		};
		fileBtn.addListener(SWT.Selection, listener);
		
		Chips folderBtn = NebulaHelper.createGeneralBtnChips(composite, "폴더 선택", AMImages.Folder.getImage(), GUIHelper.getColor(66, 45, 124));
		GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).align(SWT.LEFT, SWT.CENTER).applyTo(folderBtn);
		
		Listener listener2 = event -> {
			DirectoryDialog dialog = new DirectoryDialog(composite.getShell());
			if (Utils.isNotEmpty(recentDir)) {
				dialog.setFilterPath(recentDir);
			}			
			
			String filePath = dialog.open();
			selectFileLocation(filePath);
		};
		folderBtn.addListener(SWT.Selection, listener2);
		
		location = new Text(composite, SWT.BORDER);	
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.FILL).applyTo(location);
		location.setText("");
		// Shows the chosen path only; it is disabled so the user cannot edit it.
		location.setEnabled(false);
		
		CLabel desc = new CLabel(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.FILL).applyTo(desc);
		desc.setText("폴더 지정시, 모든 이미지 파일이 보입니다.(더블클릭시 적용됨)");
		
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
		// There is nothing to scan until a folder has been chosen or restored.
		if (Utils.isEmpty(recentDir)) {
			return;
		}
		
		File dir = new File(recentDir);
		if (!dir.exists()) {
			return;
		}
		location.setText(recentDir);
		
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		List<ImageFileEntity> list = new ArrayList<>();
		try {
			// listFiles gives no fixed order, so which files make the 150-entry cut depends on the
			// file system.
			for (File file : dir.listFiles()) {
				
				if (FileUtil.isCoverImageFile(file.getName())) {
					// Small files are skipped before the cap is checked, so they never count
					// toward the limit. For example, a 9000-byte image is dropped and a 20000-byte
					// one is kept.
					if (file.length() < 10000) {
						continue;
					}
					
					// Once 150 entries are collected the scan stops, so a folder with 200 large
					// images yields only the first 150 listed.
					if (list.size() >= 150) {
						break;
					}
					
					String title = FileUtil.getFileName(file.getName());
					String partNo = "";
					
					// A part number is looked up only for the Adult media type. When one is found,
					// it is put in square brackets in front of the title.
					if (mediaType == MediaType.Adult) {
						partNo = PartNoManager.getInstance().getAdultPartNo(file.getName());
						if (Utils.isNotEmpty(partNo)) {
							title = "[" + partNo + "]" + title;
						}
					}
					
					String filePath = file.getCanonicalPath();
					// The canonical path is stored as both the file path and the cover URL, while
					// the cover bytes are a thumbnail made from the file.
					byte[] imgData = ImageUtil.toThumbImageByte(new File(filePath));
					
					ImageFileEntity entity = new ImageFileEntity();
					entity.setPartNo(partNo);
					entity.setFilePath(filePath);
					entity.setTitle(title);
					entity.setCoverUrl(filePath);
					entity.setCover(imgData);
					list.add(entity);
				}
			}
			
			// The list is handed over even when it is empty. An exception during the scan,
			// including one from building a thumbnail, abandons the whole list, and nothing is
			// passed to the tab part.
			tabPart.loadImageList(list);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Routes a chosen path. A directory becomes the new recent folder and is scanned through
	 * loadImage. Anything else is treated as a single image: its parent folder is remembered and
	 * the image is sent straight to syncCover.
	 */
	private void selectFileLocation(String filePath) {
		if (Utils.isEmpty(filePath)) {
			return;
		}
		location.setText(filePath);
		
		File imgFile = new File(filePath);		
		if (imgFile.isDirectory()) {
			try {
				// The canonical form is saved so that the stored preference and the scan that
				// follows use the same resolved path.
				recentDir = imgFile.getCanonicalPath();
				AMPropService.getInstance().setPropAndSave(PropType.Recent_Folder_Location, recentDir);
				loadImage();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			// Only the file path is set here; no thumbnail bytes are attached for a single chosen
			// file.
			ImageFileEntity imgEntity = new ImageFileEntity();
			imgEntity.setFilePath(filePath);
			
			String dir = imgFile.getParentFile().getAbsolutePath();
			recentDir = dir;
			AMPropService.getInstance().setPropAndSave(PropType.Recent_Folder_Location, dir);
			tabPart.syncCover(imgEntity);
		}
	}
}
