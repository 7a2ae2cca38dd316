package com.brametix.app.parts;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.core.parts.AMPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaType;
import com.brametix.resource.AMImages;

/**
 * The registered media folders with their sub-folders, then an entry for all files of each of their
 * media types and one for the wish list (catalogue titles not owned). The folders are read from
 * folders.txt in the data folder, one per line as "MediaType name|absolute path" (e.g.
 * "Movie|/data/movies"); empty lines and lines starting with # are skipped.
 * <p>
 * Choosing folders makes them the selection (a List of MyFileFolder, for the folder popup menu
 * {@value #POPUP_MENU_ID}) and posts them as the chosen entities, so the file list loads them. A folder
 * of another media type than the current one makes its type current first (posted on
 * TOPIC_BRAMETIX/CHANGED_MediaType).
 */
public class FolderTreePart {

	public static final String POPUP_MENU_ID = "com.brametix.app.popupmenu.foldertree";
	/** Name of the settings file of the registered folders in the data folder. */
	public static final String FOLDERS_FILE = "folders.txt";
	/** Label (and path) of the entries for all files of a media type. */
	static final String ALL_FILES = "All files";
	/** Label (and path) of the wish-list entry. */
	static final String WISH_LIST = "Wish list";

	private static final Logger LOG = LoggerFactory.getLogger(FolderTreePart.class);

	@Inject
	private MPart mPart;
	@Inject
	private ESelectionService selectionService;
	@Inject
	private IEventBroker eventBroker;
	@Inject
	private IAMPartService amPartService;

	private TreeViewer viewer;
	/** Sub-folders read so far, by folder path; the tree needs the same objects every time. */
	private final Map<String, List<MyFileFolder>> children = new HashMap<>();

	@PostConstruct
	public void postConstruct(Composite parent, EMenuService menuService) {
		parent.setLayout(new FillLayout());
		Tree tree = new Tree(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		// before the viewer's own listener, which makes the children of an expanded folder from what was read
		tree.addListener(SWT.Expand, event -> reread((MyFileFolder) event.item.getData()));
		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new FolderContentProvider());
		ColumnViewerToolTipSupport.enableFor(viewer);
		viewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MyFileFolder folder = (MyFileFolder) element;
				if(folder.getRootFolder() != folder) {
					return folder.getFolderName();
				}
				String text = folder.getFolderName() + " [" + folder.getType() + "]";
				return folder.getDriveStatus() == DriveStatus.Offline ? text + " (offline)" : text;
			}

			@Override
			public String getToolTipText(Object element) {
				return ((MyFileFolder) element).getPath();
			}

			@Override
			public Image getImage(Object element) {
				return AMImages.Folder.getImage();
			}
		});
		viewer.addSelectionChangedListener(event -> folderSelected((IStructuredSelection) event.getSelection()));
		viewer.addDoubleClickListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if(element != null) {
				viewer.setExpandedState(element, !viewer.getExpandedState(element));
			}
		});
		viewer.setInput(withAllFilesAndWishList(readFolders(foldersFile())));
		menuService.registerContextMenu(viewer.getControl(), POPUP_MENU_ID);
	}

	private void folderSelected(IStructuredSelection selection) {
		List<MyFileFolder> folders = new ArrayList<>();
		for(Object element : selection.toList()) {
			folders.add((MyFileFolder) element);
		}
		selectionService.setSelection(folders);
		if(folders.isEmpty()) {
			return;
		}
		MyFileFolder folder = folders.get(0);
		reread(folder);
		MediaType type = folder.getMediaType();
		if(type != null && type != AMPropService.getInstance().getMediaType()) {
			AMPropService.getInstance().setPropAndSave(PropType.Media_Type, type.name());
			eventBroker.post("TOPIC_BRAMETIX/CHANGED_MediaType", type);
		}
		amPartService.showPart(mPart, folder, false);
		eventBroker.post(AMPart.TOPIC_SELECTED_ENTITY, folders);
	}

	/** folders.txt in the data folder. */
	public static File foldersFile() {
		return new File(AppDirDescriptor.getInstance().getHomeDirPath(), FOLDERS_FILE);
	}

	/** The registered folders of the file, in file order; none when it does not exist. */
	static List<MyFileFolder> readFolders(File file) {
		List<MyFileFolder> folders = new ArrayList<>();
		if(!file.isFile()) {
			return folders;
		}
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			LOG.warn("Cannot read {}", file, e);
			return folders;
		}
		for(String line : lines) {
			String text = line.trim();
			if(text.isEmpty() || text.startsWith("#")) {
				continue;
			}
			int idx = text.indexOf('|');
			if(idx <= 0 || idx == text.length() - 1) {
				LOG.warn("Skipping line of {} without \"MediaType|path\": {}", file, line);
				continue;
			}
			String type = text.substring(0, idx).trim();
			String path = text.substring(idx + 1).trim();
			try {
				MediaType.valueOf(type);
			} catch(IllegalArgumentException e) {
				LOG.warn("Skipping line of {} with unknown media type {}", file, type);
				continue;
			}
			folders.add(new MyFileFolder(path, type));
		}
		return folders;
	}

	/**
	 * The registered folders, then an entry for all files of each of their media types and one for the
	 * wish list. These name no folder on the disk: their path is their label.
	 */
	static List<MyFileFolder> withAllFilesAndWishList(List<MyFileFolder> folders) {
		List<MyFileFolder> list = new ArrayList<>(folders);
		for(String type : folders.stream().map(MyFileFolder::getType).distinct().toList()) {
			list.add(entry(ALL_FILES, type, DriveStatus.Total));
		}
		// the wish list holds titles of the catalogue, which are Adult titles
		list.add(entry(WISH_LIST, MediaType.Adult.name(), DriveStatus.Virtual));
		return list;
	}

	private static MyFileFolder entry(String label, String type, DriveStatus status) {
		MyFileFolder entry = new MyFileFolder(label, type);
		entry.setDriveStatus(status);
		return entry;
	}

	/** The sub-folders of a folder by name (hidden ones left out), read once until the folder is read again. */
	private List<MyFileFolder> subFolders(MyFileFolder folder) {
		List<MyFileFolder> list = children.get(folder.getPath());
		return list != null ? list : readSubFolders(folder);
	}

	/** Reads the folder's sub-folders again (files moved into new folders make new ones) and shows what changed. */
	private void reread(MyFileFolder folder) {
		List<MyFileFolder> old = children.get(folder.getPath());
		if(!readSubFolders(folder).equals(old)) {
			viewer.refresh(folder);
		}
	}

	/**
	 * Reads the sub-folders of a folder from the disk, with the settings of its registered folder; those
	 * read before keep their objects (the tree needs the same objects every time).
	 */
	private List<MyFileFolder> readSubFolders(MyFileFolder folder) {
		Map<String, MyFileFolder> known = new HashMap<>();
		for(MyFileFolder sub : children.getOrDefault(folder.getPath(), List.of())) {
			known.put(sub.getPath(), sub);
		}
		DriveStatus status = folder.getDriveStatus();
		File[] dirs = status == DriveStatus.Total || status == DriveStatus.Virtual ? null
				: new File(folder.getPath()).listFiles(f -> f.isDirectory() && !f.isHidden());
		List<MyFileFolder> list = new ArrayList<>();
		if(dirs != null) {
			Arrays.sort(dirs, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
			MyFileFolder root = folder.getRootFolder();
			for(File dir : dirs) {
				MyFileFolder sub = known.get(dir.getAbsolutePath());
				if(sub == null) {
					sub = new MyFileFolder(dir.getAbsolutePath(), root.getType());
					sub.setRootFolder(root);
					sub.setUsePartNo(root.getUsePartNo());
					sub.setFolderNationType(root.getFolderNationType());
					sub.setFolderMediaGroupType(root.getFolderMediaGroupType());
					sub.setFolderNameType(root.getFolderNameType());
				}
				list.add(sub);
			}
		}
		children.put(folder.getPath(), list);
		return list;
	}

	private class FolderContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			return ((List<?>) input).toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			return subFolders((MyFileFolder) parent).toArray();
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return !subFolders((MyFileFolder) element).isEmpty();
		}
	}
}
