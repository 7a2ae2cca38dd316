/*
 * Shows a local live-view web page in an embedded browser, fed with a list of movie files.
 * itemChanged acts only while the display type is Live and the media type is Movie, Adult or TV.
 * It fills the ParamContext singleton with a list sorted by file name before it sets the URL, so
 * the page reads that list. Folders are loaded in a background job, while other entities are read
 * from the database on the calling thread. When the display type moves away from Live, the part
 * passes its current entity on through the part service and hides itself.
 */
package com.brametix.movie.parts.live;

import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.helper.MovieFolderLoader;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.ui.GUIHelper;
import com.brametix.web.LocalURL;
import com.brametix.web.dialog.SWTScriptFunction;
import com.brametix.web.util.ParamContext;
import com.github.pagehelper.PageInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveViewPart extends AbstractWebPart<AMEntity> {
	private static final Logger logger = LoggerFactory.getLogger(LiveViewPart.class);

	@Inject 
	IAMPartService amPartService;
	@Inject 
	IEventBroker eventBroker;

	AMEntity entity;
	private String title = "";
	
	@Inject
	public LiveViewPart() {
	}

	@PostConstruct
	public void postConstruct(Composite parent) { 
		// A two-column grid, with the browser spanning both columns below.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		this.createBrower(parent);
		this.initialize(Display.getDefault(), this.browser);
	}
	@Override
	protected void createBrower(Composite parent) {
		this.browser = new Browser(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(browser);
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
			}
		});
		
		// Constructed only for its effect on the browser; no reference to it is kept.
		new SWTScriptFunction(browser, amPartService, eventBroker);
		browser.addProgressListener(new ProgressAdapter(){
			public void completed(ProgressEvent event) {
			}
		});
	}

	@Override
	public void itemChanged(AMEntity obj) {
		if (AMPropService.getInstance().getMediaDisplayType() != MediaDisplayType.Live) {
			return;
		}
		
		// Clearing happens before any early return below, so a list from an earlier item is not
		// left in the shared context.
		ParamContext.getInstance().clear();
		if (obj instanceof MovieFileEntity) {
			return;
		} else {
			MediaType mediaType = AMPropService.getInstance().getMediaType();
			setMediaType(mediaType);

			if (mediaType != MediaType.Movie && mediaType != MediaType.Adult && mediaType != MediaType.TV) {
		    	return;
			}

			// The list is final so the job's lambda can fill it, and both branches fill it before
			// it is sorted and published.
			final List<MovieFileEntity> dbList = new ArrayList<>();
			dbList.clear();

			if (obj instanceof MyFileFolder) {
				// The job works on a copy. entity points at that copy, so the check on the UI
				// thread can tell whether this request is still the latest one.
				MyFileFolder folder = ((MyFileFolder)obj).copy();
				entity = folder;
				((MyFileFolder)obj).setSubOpen(false);
				
				Job job = Job.create("Loading", (IJobFunction) (monitor) -> {
					// Total and Virtual drives are read from the database: the first page of up to
					// 500 files, sorted by name. Other drives are scanned on disk through
					// MovieFolderLoader.
					if (folder.getDriveStatus() == DriveStatus.Total || folder.getDriveStatus() == DriveStatus.Virtual) {
						PageInfo<MovieFileEntity> pageInfo = 
								AMDB.getMovieFileDB().getMovieFileList(mediaType.name(), folder, 1, 500, SortType.FileName);
						dbList.addAll(pageInfo.getList());
					} else {
						Map<String, MovieFileEntity> outputList = null;

						try {
							boolean isFreezingMode = AMPropService.getInstance().getBoolean(PropType.Freezing_Mode);
							MovieFolderLoader movieFileLoader = new MovieFolderLoader(folder, getMediaType(), folder.isSubOpen(), isFreezingMode);
							outputList = movieFileLoader.folderDataLoading(monitor, true);
							dbList.addAll(outputList.values());
						} catch(Exception e) {
							logger.error("", e);
							GUIHelper.asyncExec(() -> Dialog.showException(e));
						}
					}
					dbList.sort(Comparator.comparing(FileTypeEntity::getFileName)) ; 
					sync.syncExec(new Runnable() {
						@Override
						public void run() {
							// Drops stale results. For example, if folder A is selected and then
							// folder B, then when A's job finishes, entity is B's copy and A's
							// list is discarded.
							if (entity == folder) {
								ParamContext.getInstance().setMovieFileList(dbList);
								setUrl(LocalURL.getLiveView());
							}
						}
					});
					return Status.OK_STATUS;
				});
				job.schedule();
			} else {
				entity = obj;
				// Runs synchronously on the calling thread, and a null result is tolerated.
				PageInfo<MovieFileEntity> pageInfo = 
						AMDB.getMovieFileDB().getMovieFileList(getMediaType().name(), entity, -1, -1, SortType.FileName);
				if (pageInfo != null) {
					dbList.addAll(pageInfo.getList());
				}
				// With no files, neither the label nor the URL changes.
				if(dbList.isEmpty()) {
					return;
				}
				if (entity instanceof AMEntity) {
					title = entity.getDisplayName();
					// The part's tab label becomes the entity's display name.
					mPart.setLabel(title);
				}

				dbList.sort(Comparator.comparing(FileTypeEntity::getFileName)) ; 
				ParamContext.getInstance().setMovieFileList(dbList);
				setUrl(LocalURL.getLiveView());
			}
		}
	}
	@Inject
    @Optional
    public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType") MediaDisplayType mediaDisplayType ) {
		if (logger.isDebugEnabled()) {
			logger.debug("getEvent(MediaDisplayType) : " + mediaDisplayType);
		}

		// The order matters: first the service shows mPart with the current entity, then the
		// selection is posted, then this part is hidden.
		if (mediaDisplayType != MediaDisplayType.Live && isShown()) {
			amPartService.showPart(mPart, entity);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
	        amPartService.hidePart(mPart);
		}
	}
	@Override
	public void refresh() {
	}
	@Override
	protected void receiveSelectedEntity(List<Object> object) {
		// Uses only the first element, and assumes the list is non-empty and that this element is
		// an AMEntity.
		itemChanged((AMEntity) object.get(0));
	}
}
