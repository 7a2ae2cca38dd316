/*
 * Shows a timeline web page for the selected entity in an SWT browser embedded in an Eclipse e4
 * part. Selections arrive through receiveSelectedEntity, which hands the first item to
 * itemChanged. itemChanged checks the display and media type, stores the target in entity, and
 * schedules a job that may sync a folder's movie files before pointing the browser at a timeline
 * URL. When a display-type event leaves Timeline, getEvent hands the stored entity on and hides
 * the part. postConstruct builds the browser before passing it to initialize.
 */
package com.brametix.movie.parts.timeline;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.corejob.service.moviefile.MovieFolderSync;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.web.WebURL;
import com.brametix.web.dialog.SWTScriptFunction;
import com.brametix.web.util.ParamUtils;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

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

public class TimelineWebPart extends AbstractWebPart<AMEntity> {
	private static final Logger logger = LoggerFactory.getLogger(TimelineWebPart.class);

	@Inject IAMPartService amPartService;
	@Inject IEventBroker eventBroker;

	/**
	 * Holds the last accepted target and is written only in itemChanged on the UI thread; getEvent
	 * reads it. It stays null until a selection passes every check.
	 */
	AMEntity entity;
	private String title = "";

	@Inject
	public TimelineWebPart() {
	}

	@PostConstruct
	public void postConstruct( Composite parent) {

		// Two columns, which the browser spans (see createBrower), so it fills the whole part.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

		createBrower(parent);

		initialize(Display.getDefault(), browser);
	}

	protected void createBrower( Composite parent ){
		browser = new Browser(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(browser);

		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
			}
		});

		browser.addProgressListener(new ProgressAdapter()
		{
			public void completed(ProgressEvent event)
			{
				// A new SWTScriptFunction is created on every completed load, including each URL
				// the job sets.
				new SWTScriptFunction(browser, amPartService, eventBroker);
			}
		});
	}


	public void itemChanged(AMEntity obj) {
		// Unless Timeline is the current display type, the selection is dropped and entity keeps
		// its previous value.
		if( AMPropService.getInstance().getMediaDisplayType() != MediaDisplayType.Timeline ) {
			return;
		}

		// Movie files and timeline entries are ignored.
		if( obj instanceof MovieFileEntity || obj instanceof TimelineEntity ) {
			return;
		}

		MediaType mediaType = AMPropService.getInstance().getMediaType();
		setMediaType(mediaType);

		// setMediaType runs before this check, so any other media type still updates the part but
		// loads nothing.
		if( mediaType != MediaType.Movie && mediaType != MediaType.Adult  && mediaType != MediaType.TV ) {
			return;
		}

		// A folder is copied here, on the UI thread, so the job never writes the field; as in the
		// other views, the copy is what a switch of the display type hands on.
		final AMEntity target = obj instanceof MyFileFolder ? ((MyFileFolder)obj).copy() : obj;
		entity = target;

		// Read once on the UI thread and captured by the job lambda.
		final boolean isFreezingMode = AMPropService.getInstance().getBoolean(PropType.Freezing_Mode);

		Job job = Job.create("Loading", (monitor) -> {

			// Runs in the job, off the UI thread; the URL below is built from the copy.
			if( obj instanceof MyFileFolder ) {
				MyFileFolder folder = (MyFileFolder) target;

				DriveStatus driveStatus = folder.getDriveStatus();
				// Syncs only when the drive is not Offline, Total or Virtual and freezing mode is
				// off. For example, an online drive with freezing off is synced, using the copy's
				// sub-open flag.
				if( ! ( driveStatus == DriveStatus.Offline
						|| driveStatus == DriveStatus.Total
						|| driveStatus == DriveStatus.Virtual
						|| isFreezingMode )
				) {
					MovieFolderSync movieFileLoader = new MovieFolderSync(folder, mediaType, folder.isSubOpen(), isFreezingMode );
					movieFileLoader.folderDataLoading(monitor, true);
				}

				// The sub-open flag is cleared on obj, the original folder, not on the copy that
				// was synced.
				if( obj instanceof MyFileFolder ) {
					((MyFileFolder)obj).setSubOpen(false);
				}
			}

			// The returned id is passed into the URL together with the media type name and the
			// fixed "AMDB" type.
			long pId = ParamUtils.setParamEntity( target );
			String dbType = "AMDB";

			String url = WebURL.getWebTimelineView(mediaType.name(), pId, dbType, true);

			setUrl(url);

		});
		// A user job may have its progress shown by the platform; schedule returns at once.
		job.setUser(true);
		job.schedule();
		// Runs right after scheduling; the copy has the display name of obj.
		mPart.setLabel(entity.getDisplayName());
	}

	@Inject @Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType") MediaDisplayType mediaDisplayType ) {
		if( logger.isDebugEnabled() ) {
			logger.debug("getEvent(MediaDisplayType) : "+mediaDisplayType);
		}

		// Acts only when leaving Timeline while the part is shown; in every other case it does
		// nothing.
		if( mediaDisplayType != MediaDisplayType.Timeline && isShown() ) {

			// re-publish the current entity as the selection before hiding this part
			amPartService.showPart( mPart, entity );
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity );
			amPartService.hidePart( mPart );
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// Only the first element is used; an empty list throws IndexOutOfBoundsException.
		itemChanged((AMEntity)entityList.get(0));
	}

}
