/*
 * Shows the timeline thumbnails of one selected movie file in a gallery and lets the user play the
 * movie from a thumbnail's time. A selected-sub-entity event stores the movie file in entity,
 * reads its stored timeline entries and draws them through galleryLoading. When no entries exist
 * and auto-creation is on, createTimeline schedules a background job that generates thumbnails,
 * replaces the stored timeline and redraws on the UI thread. Add and delete events keep
 * timelineList and the gallery in step. Event handling, timeline creation and playback all share
 * entity, so createTimeline(long) and double-click playback need a movie file to have been
 * received first.
 */
package com.brametix.movie.parts.timeline;

import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.PlayerType;
import com.brametix.movie.helper.PotPlayerManager;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.progress.AbstractLoadService;
import com.brametix.ui.progress.LoadingJob;
import com.brametix.ui.progress.ProgressLoaderVisualizer;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.BRAMETIXPlayer;
import com.brametix.vlcplayer.IAMRCPPlayer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.NoGroupRenderer;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TimelineGalleryPart extends AbstractGalleryPart<TimelineEntity> {

	private Composite parent;

	@Inject
	private UISynchronize sync;

	@Inject
	private IEventBroker eventBroker;

	@Inject
	private EMenuService menuService;

	@Inject
	private ESelectionService selectionService;

	@Inject
	IEclipseContext context;

	/**
	 * Movie file whose timeline is shown; it is null until the first selection event carrying a
	 * MovieFileEntity arrives.
	 */
	private MovieFileEntity entity;

	NoGroupRenderer gr;

	/**
	 * Width and height in pixels that the group renderer gives each thumbnail item.
	 */
	int imgX = 180;
	int imgY = 140;

	TableCombo sizeTC;

	Composite headerComp;
	Label indexMsgLbl;

	/**
	 * Entries currently drawn; galleryLoading replaces this reference with the list it is given.
	 */
	List<TimelineEntity> timelineList = new ArrayList<>();

	/**
	 * Last scheduled generation job. It is checked so that a new generation does not start while
	 * this one is still running.
	 */
	LoadingJob loadingJob;

	@PostConstruct
	public void createComposite(Composite parent) {

		this.parent = parent;

		GridLayoutFactory.fillDefaults().margins(0, 0).
		spacing(0, 0).
		numColumns(1).applyTo(parent);

		// 디폴트는 첫번째 바로 처리한다.
		setMediaType(AMPropService.getInstance().getMediaType());

		gallery = new Gallery(parent, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		gr = new NoGroupRenderer();
		gr.setMinMargin(2);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		gr.setAutoMargin(true);
		gr.setAlwaysExpanded(true);
		gallery.setGroupRenderer(gr);

		// Thumbnails are drawn at low quality while the user scrolls and redrawn at full quality
		// 500 ms after the action ends.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);

		gallery.setBackground(AMColor.getColor(0, 0, 0));
		gallery.setForeground(AMColor.getColor(255, 255, 255));

		// 여기서다크 테마 색 변경됨
		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(ir);
		if (AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}

		menuService.registerContextMenu(gallery, "com.brametix.movie.popupmenu.timelinepopup");

		gallery.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Selection is cleared first and republished only when items are selected, so
				// clicking empty space clears it.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();

				if (selection != null && selection.length >= 1) {
					selectionService.setSelection(selection);
				} else
					return;

				GalleryItem item = selection[0];

				// mouseDown reports the click count, so the first press of a double click posts
				// the selection and the second press, with count 2, starts playback.
				if (e.count == 1) {
					TimelineEntity timelineEntity = (TimelineEntity) item.getData();
					eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", timelineEntity);
				} else if (e.count == 2) {

					TimelineEntity iEntity = (TimelineEntity) item.getData();

					// The preferred player decides playback. The built-in player gets the movie
					// and the timeline entry; otherwise the external player is launched with the
					// file path and thumbnail time, and an IOException there shows a warning
					// dialog.
					PlayerType type = AMPropService.getInstance().getPlayerType();
					if (type == PlayerType.BRAMETIX) {
						IAMRCPPlayer player = BRAMETIXPlayer.getInstance(context);
						player.open();
						player.play(entity, iEntity);
					} else {
						try {
							PotPlayerManager.getInstance().playerRun(entity.getFilePath(), iEntity.getThumbTime());
						} catch (IOException ex) {
							AMDialog.warning(parent.getShell(), "플레이어 오류",
									"다음 팟 플레이어가 설치되어있지 않습니다. 원할한 사용을 위해 설치해주세요.");
						}

					}
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});
	}

	public void refresh() {
	}

	@Inject
	@Optional
	public void receiveSelectedSubEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") List<Object> entityList) {

		receiveSelectedEntity(entityList);
	}

	/**
	 * Ignores the event when the gallery is disposed, the list is empty or its first element is
	 * not a movie file; only the first element is used.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {

		if (gallery.isDisposed())
			return;

		if (entityList.isEmpty())
			return;

		if (!(entityList.get(0) instanceof MovieFileEntity))
			return;

		entity = (MovieFileEntity) entityList.get(0);

		// 1. db load
		List<TimelineEntity> list = TimelineService.getInstance().search(entity.getDocId());

		// 생성 설정이 되어 있는지 확인
		boolean timelineAutoCreate = AMPropService.getInstance().isTimelineAutoCreate();

		// The gallery is emptied before any generation starts so the previous movie's thumbnails
		// do not stay visible. Generation receives the seconds value stored under
		// TIMELINE_GEN_SEC.
		if (list.isEmpty()) {
			galleryLoading(new ArrayList<>());
			if (timelineAutoCreate) {
				long timelineGenSecond = AMPropService.getInstance().getLong(PropType.TIMELINE_GEN_SEC);
				createTimeline(entity, timelineGenSecond);
			}
		} else {
			galleryLoading(list);
		}
	}

	/**
	 * Generates the timeline again for the movie currently stored in entity.
	 */
	public void createTimeline(long timelineGenSecond) {
		createTimeline(entity, timelineGenSecond);
	}

	public void createTimeline(MovieFileEntity cEntity, long timelineGenSecond) {

		// Timeline - ADULT 하나로 통일;
		String accessMsg = AuthService.getInstance().checkAccessMsg(MediaType.Adult, BRAMETIXFunction.Timeline);
		// When the license returns a restriction message, generation is still allowed until the
		// total timeline count exceeds 20: at 20 it proceeds, at 21 an error is shown and nothing
		// is scheduled.
		if (Utils.isNotEmpty(accessMsg)) {
			if (TimelineService.getInstance().getTimelineTotalCount() > 20) {
				AMDialog.error("현재 라이센스의 데이타수 생성 제한 (타임 라인): " + accessMsg);
				return;
			}
		}

		AbstractLoadService loadService = new AbstractLoadService() {
			@Override
			public void evaluate(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					List<TimelineEntity> list = TimelineService.getInstance().getTimelineThumb(cEntity, timelineGenSecond);
					// Stored entries are deleted only when generation produced something, so an
					// empty result keeps the old timeline; the gallery is likewise redrawn only
					// for a non-empty result.
					if (!list.isEmpty()) {
						TimelineService.getInstance().deleteMediaTimeline(cEntity.getDocId());
					}
					TimelineService.getInstance().updateTimelineIndex(cEntity, list);

					// syncExec makes the job wait until the gallery has been rebuilt on the UI
					// thread.
					sync.syncExec(() -> {
						if (!list.isEmpty()) {
							galleryLoading(list);
						}
					});

				} catch (Exception e) {
					// Failures in generation or indexing are printed and shown to the user.
					e.printStackTrace();
					sync.asyncExec(() -> AMDialog.error("타임라인 생성 오류: " + e.getMessage()));
				}
			}
		};

		// A new job is scheduled only if the previous job has finished and no job is found in the
		// loading_job_family family; otherwise the request is dropped without notice. The job
		// starts after a 100 ms delay.
		boolean finished = true;
		if (loadingJob != null) {
			finished = loadingJob.isLoadFinished();
		}

		if (finished) {
			synchronized (this) {
				IJobManager jobManager = Job.getJobManager();
				Job[] jobs = jobManager.find("loading_job_family");

				if (Utils.isEmpty(jobs)) {
					loadingJob = LoadingJob.createService(loadService,
							new ProgressLoaderVisualizer(loadService, gallery));
					loadingJob.schedule(100);
				}
			}
		}
	}

	/**
	 * Clears the old list before adopting the new one, so passing the current timelineList itself
	 * would empty it before it is drawn; timlineAdded passes a copy.
	 */
	public void galleryLoading(List<TimelineEntity> list) {

		timelineList.clear();
		galleryClear();

		timelineList = list;

		if (!gallery.isDisposed() && gallery != null) {
			try {

				// All thumbnails go under one group item, which the NoGroupRenderer lays out
				// without drawing a group header.
				GalleryItem group = new GalleryItem(gallery, SWT.NONE);

				addItemToGroup(group, list, false);

				parent.redraw();
				parent.layout();
				parent.update();
				gallery.redraw();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void addItemToGroup(GalleryItem group, List<TimelineEntity> list, boolean isSorted) {

		for (Iterator<TimelineEntity> it = list.iterator(); it.hasNext();) {
			TimelineEntity entity = it.next();

			// Entries without thumbnail bytes are skipped, so the gallery can show fewer items
			// than timelineList holds.
			if (entity.getThumbImage() == null) {
				continue;
			}

			// Each thumbnail creates its own SWT image, which the dispose listener below releases
			// together with the item.
			Image itemImage = new Image(parent.getDisplay(), new ByteArrayInputStream(entity.getThumbImage()));

			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setImage(itemImage);
			item.setData(entity);
			String displayName = entity.getThumbTimeStr();

			displayName = "[" + displayName + "]";
			item.setText(displayName);

			// 아이템이 dispose 될 때 썸네일 이미지도 해제
			item.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (!itemImage.isDisposed()) {
						itemImage.dispose();
					}
				}
			});

			// Entries whose timeline type is User get a yellow star overlay in the top-left
			// corner.
			if ("User".equals(entity.getTimelineType())) {
				item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay",
						new Image[] { AMImages.StarYellow_High.getImage() });
			}
		}

	}

	@Inject
	@Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") TimelineEntity entity) {

		// Removal relies on TimelineEntity equality, and only the first matching gallery item is
		// removed before returning.
		timelineList.remove(entity);

		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				if (item.isDisposed())
					continue;

				if (item.getData() instanceof TimelineEntity) {
					TimelineEntity itemEntity = (TimelineEntity) item.getData();
					if (itemEntity.equals(entity)) {
						gallery.remove(item);
						return;
					}
				}
			}
		}
	}

	@PreDestroy
	public void destroy() {
		// The disposed check keeps a second call from touching a gallery that is already gone.
		if (!gallery.isDisposed()) {
			gallery.clearAll();
			gallery.dispose();
		}
	}

	@Inject
	@Optional
	public void timlineAdded(@UIEventTopic("TOPIC_BRAMETIX/TIMELINE_ADD") TimelineEntity entity) {

		// A null entity is ignored. Otherwise the entry is added, the list is re-sorted by
		// TimelineEntity's natural order and the whole gallery is rebuilt from a copy.
		if (entity != null) {
			timelineList.add(entity);
			Collections.sort(timelineList);
			galleryLoading(new ArrayList<>(timelineList));
		}
	}
}
