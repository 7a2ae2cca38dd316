/*
 * Shows, in a Nebula gallery, the indexed images most similar to the movie file the user last
 * selected. A selection event reaches receiveSelectedEntity, which calls loading; loading runs a
 * LireService similarity search on that file's image, and galleryLoading and addItemToGroup turn
 * the results into gallery items. The header's algorithm combo reruns the search on the stored
 * entity, and its size spinner resizes the items through the shared group renderer. Clicking an
 * item publishes it as the current selection, and double-clicking opens its file. createComposite
 * must run before any event arrives, because loading and the clear handler use the gallery it
 * builds.
 */
package com.brametix.movie.parts.imagecompare;

import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.AMEntity;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFolder;
import com.brametix.indexer.service.LireService;
import com.brametix.indexer.type.AMLireExtractor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageCompareGalleryPart extends AbstractGalleryPart<IndexEntity> {

	private static final Logger logger = LoggerFactory.getLogger(ImageCompareGalleryPart.class);

	private Composite parent;

	@Inject
	private UISynchronize sync;

	@Inject
	private ESelectionService selectionService;

	@Inject
	private IEventBroker eventBroker;

	@Inject
	private IAMPartService amPartService;

	@Inject
	private EMenuService menuService;

	/**
	 * Holds the last entity passed to loading, so a later algorithm change can repeat the search.
	 * It stays null until the first movie file is received.
	 */
	private Object entity;

	/**
	 * Group renderer shared by setup and the size spinner, which changes item width and height on
	 * it directly.
	 */
	DefaultGalleryGroupRenderer gr;

	/**
	 * Starts at 120 and afterwards follows the spinner's width value.
	 */
	int imgSize = 120;

	TableCombo sizeTC;

	Group headerGroup;
	Label descLabel;

	/**
	 * Algorithm used for every similarity search, FCTH until the user picks another in the combo.
	 */
	AMLireExtractor extractorType = AMLireExtractor.FCTH;
	TableCombo extractorTC;

	@PostConstruct
	public void createComposite(MWindow window, Composite parent) {
		this.parent = parent;
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);

		MediaType mType = AMPropService.getInstance().getMediaType();
		setMediaType(mType);

		headerGroup = new Group(parent, SWT.NONE);
		headerGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(5).create());
		headerGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Label typeLabel = new Label(headerGroup, SWT.LEFT);
		typeLabel.setText("비교방식");
		GridDataFactory.fillDefaults().hint(50, -1).grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(typeLabel);

		// 비교 알고리즘 선택
		extractorTC = new TableCombo(headerGroup, SWT.BORDER | SWT.READ_ONLY);
		extractorTC.setLayoutData(new GridData(100, SWT.DEFAULT));

		// Each combo row stores its enum constant as data, so the listener reads the algorithm
		// back from the row rather than parsing its text.
		for (AMLireExtractor type : AMLireExtractor.values()) {
			TableItem tableItem = new TableItem(extractorTC.getTable(), SWT.BORDER | SWT.READ_ONLY);
			String displayText = type.name();
			tableItem.setText(displayText);
			tableItem.setData(type);
		}

		extractorTC.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A plain selection and a default selection both go through the same handler.
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				int i = extractorTC.getTable().getSelectionIndex();
				extractorType = (AMLireExtractor) extractorTC.getTable().getItem(i).getData();
				// Reruns the search with the newly chosen algorithm on the stored entity; before
				// any file has been received, loading returns at once on null.
				loading(entity);
			}
		});
		extractorTC.setText(extractorType.name());
		extractorTC.setVisibleItemCount(AMLireExtractor.values().length);

		Label sizeLabel = new Label(headerGroup, SWT.LEFT);
		sizeLabel.setText("Size");
		GridDataFactory.fillDefaults().hint(30, -1).grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(sizeLabel);

		// sizes[0] is the thumbnail width and sizes[1] its height; both seed the spinner and the
		// renderer below.
		int[] sizes = AMPropService.getInstance().getCompareThumbSize();

		Spinner imgSpinner = new Spinner(headerGroup, SWT.BORDER);
		imgSpinner.setMinimum(10);
		imgSpinner.setMaximum(300);
		imgSpinner.setIncrement(5);
		imgSpinner.setSelection(sizes[0]);
		GridDataFactory.fillDefaults().hint(30, -1).grab(false, false).applyTo(imgSpinner);
		imgSpinner.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int newImgSizeX = imgSpinner.getSelection();
				// Height is always three quarters of the width, so a width of 120 gives a height
				// of 90.
				int newImgSizeY = (int) (newImgSizeX * 0.75);

				try {
					// The new size is saved in preferences first, then the local size and the
					// renderer are updated.
					AMPropService.getInstance().setImageSize(PropType.Compare_Thumb_Size, newImgSizeX, newImgSizeY);
					imgSize = newImgSizeX;

					gr.setItemWidth(newImgSizeX);
					gr.setItemHeight(newImgSizeY);

					GUIHelper.syncExec(() -> {
					});
				} catch (Exception e1) {
				}

			}
		});

		descLabel = new Label(headerGroup, SWT.NONE);

		gallery = new Gallery(parent, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		System.out.println("sizes:" + sizes[0] + "," + sizes[1]);

		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(3);
		gr.setItemWidth(sizes[0]);
		gr.setItemHeight(sizes[1]);
		gr.setAutoMargin(true);
		gr.setAlwaysExpanded(true);
		gr.setMaxImageHeight(17);
		gr.setMaxImageWidth(17);

		gallery.setGroupRenderer(gr);
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);

		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();

		gallery.setItemRenderer(ir);

		// 테마
		if (AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}

		gallery.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Clears the selection first, so a click on empty space leaves nothing selected
				// rather than the previous items.
				selectionService.setSelection(null);

				GalleryItem[] selection = gallery.getSelection();
				if (selection == null || selection.length < 1) {
					return;
				}

				selectionService.setSelection(selection);

				// Only the first selected item drives the detail part and the event, even when
				// several items are selected.
				GalleryItem item = selection[0];
				IndexEntity indexEntity = (IndexEntity) item.getData();

				amPartService.showPart(mPart, indexEntity, false);

				eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", indexEntity);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				GalleryItem[] selection = gallery.getSelection();
				if (selection.length < 1) {
					return;
				}

				GalleryItem item = selection[0];
				IndexEntity iEntity = (IndexEntity) item.getData();
				String filePath = iEntity.getFilePath();
				// Opens the file with the system's default program only when the indexed path is
				// non-empty and the file exists; otherwise the user sees an error dialog.
				if (!Utils.isEmpty(filePath)) {
					File file = new File(filePath);
					if (file.exists()) {
						Program.launch(filePath);
					} else {
						AMDialog.error("오류", "존재하지 않는 파일입니다.\n" + filePath);
					}
				} else {
					AMDialog.error("오류", "인덱싱된 이미지의 파일정보가 누락되어있습니다.");
				}
			}
		});
	}

	@Override
	public void refresh() {

	}

	@Inject
	@Optional
	public void receiveSelectedSubEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") List<Object> entityList) {
		receiveSelectedEntity(entityList);
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// Only a non-empty list whose first element is a movie file starts a search; other
		// selections leave the gallery as it is.
		if (!entityList.isEmpty() && entityList.get(0) instanceof MovieFileEntity) {
			loading(entityList.get(0));
		}
	}

	private void loading(Object newEntity) {
		if (newEntity == null) {
			return;
		}
		
		this.entity = newEntity;
		
		// The cast holds because entity is set only here, and every caller passes either a checked
		// movie file or the stored entity.
		MovieFileEntity mEntity = (MovieFileEntity) entity;

		String docId = mEntity.getDocId();
		// The file's document id looks up its indexed image entity, which may be null when the
		// file has no indexed image.
		IndexEntity imageIndexEntity = LireService.getInstance().getImageIndexEntity(docId);
		
		// 인덱싱된 이미지가 있으면 썸네일 대신 사용
		byte[] imgData = mEntity.getThumb();
		
		if (imageIndexEntity != null) {
			imgData = imageIndexEntity.getImageData();
		}

		List<IndexEntity> list = new ArrayList<IndexEntity>();

		// With no image data, the list stays empty and the gallery is cleared below.
		if (imgData != null) {
			String mediaType = AMPropService.getInstance().getMediaType().name();
			// The file's own media type, when non-empty, takes precedence over the global
			// preference for the search.
			if (Utils.isNotEmpty(mEntity.getMediaType())) {
				mediaType = mEntity.getMediaType();
			}

			list = LireService.getInstance().similarImageSearch(extractorType, mediaType, imgData);
		}

		// An empty result clears the gallery and redraws it, so results from the previous file are
		// not left on screen.
		if (!list.isEmpty()) {
			galleryLoading(list);
		} else {
			galleryClear();
			gallery.redraw();
		}

	}

	public void galleryLoading(List<IndexEntity> list) {

		// Clears the old items first; since each item disposes its own image, earlier images are
		// freed here.
		galleryClear();

		// 그룹 아이템
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		group.setBackground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(90, 90, 90));
		group.setForeground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(250, 250, 250));
		FontDescriptor boldDescriptor = FontDescriptor.createFrom(group.getFont()).setStyle(SWT.BOLD);
		// The bold font is created for this group, so it is disposed together with the group
		// below.
		final Font boldFont = boldDescriptor.createFont(group.getDisplay());
		group.setFont(boldFont);
		group.setText("유사 영상");
		group.setExpanded(true);

		group.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});

		// 그룹하위 아이템
		addItemToGroup(group, list, false);

		// The parent is relaid out and repainted so that the new group and items appear
		// immediately.
		parent.redraw();
		parent.layout();
		parent.update();
		gallery.redraw();
	}

	private void addItemToGroup(GalleryItem group, List<IndexEntity> list, boolean leaf) {
		// Stays an empty string when the stored entity is not a movie file, so no result is
		// excluded by path.
		String orgFilePath = "";
		if (entity instanceof MovieFileEntity) {
			orgFilePath = ((MovieFileEntity) entity).getFilePath();
		}

		for (IndexEntity indexEntity : list) {
			// Results without image data cannot be drawn as thumbnails and are skipped.
			if (indexEntity.getImageData() == null) {
				logger.debug("image null continue");
				continue;
			}
			
			// 원본 파일 자신은 결과에서 제외
			if (orgFilePath.equals(indexEntity.getFilePath())) {
				continue;
			}

			// Each thumbnail is decoded from the result's stored bytes into an Image owned by its
			// item.
			Image itemImage = new Image(parent.getDisplay(), new ByteArrayInputStream(indexEntity.getImageData()));

			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setImage(itemImage);

			item.setData(indexEntity);

			item.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (!itemImage.isDisposed()) {
						itemImage.dispose();
					}
				}
			});

			String displayName = indexEntity.getDisplayName();

			// Prefixes the similarity score, so a score of 87 on an item named Name shows as
			// "[87%]Name".
			displayName = "[" + String.valueOf(indexEntity.getRealScore()) + "%]" + displayName;
			item.setText(displayName);
		}
	}

	@Inject
	@Optional
	public void receiveEventForClear(@UIEventTopic("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM") AMEntity entity) {
		// Only a folder selection empties the gallery; other entities on this topic leave the
		// current results in place.
		if (entity instanceof MyFolder) {
			galleryClear();
		}
	}
}
