/*
 * An Eclipse e4 part that shows the adult-media table view in an embedded SWT browser. Entities
 * arrive at itemChanged, either directly or through the ALL_DATA_LOADING event. Each one is
 * filtered by display mode, entity kind and media type. A surviving entity is registered with
 * WebBridge in a background job, and the returned id is built into the URL that is loaded. When
 * the display type changes away from Table, the part passes its current entity to showPart,
 * reposts it on ALL_DATA_LOADING and then hides itself.
 */
package com.brametix.movie.parts.moviedb;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.web.WebBridge;
import com.brametix.web.WebURL;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieWebTablePart extends AbstractWebPart<AMEntity> {

	private static final Logger logger = LoggerFactory.getLogger(MovieWebTablePart.class);
	
	@Inject
	IAMPartService amPartService;
	
	@Inject IEventBroker eventBroker;

	AMEntity entity;
	
    private String title = "";

	@Inject
	public MovieWebTablePart() {
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		// Two-column grid; the browser spans both columns.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		
		createBrower(parent);
    	// Must follow createBrower, because initialize receives the browser field that call
    	// assigns.
    	initialize(Display.getDefault(), browser);
	}

	protected void createBrower(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(browser);
		
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
			}
		});
	}

	@Override
	public void itemChanged(AMEntity obj) {
		
		// In any mode but Table the method returns before the media type is recorded.
		if (ConfigManager.instance().appConfig().mediaDisplayType != MediaDisplayType.Table) {
			return;
		}
		
		if (obj instanceof MovieFileEntity || obj instanceof TimelineEntity) {
			return;
		}
		
		MediaType mediaType = ConfigManager.instance().getMediaType();
		
		// The media type is set before the Adult check, so other types update it but load no page.
		setMediaType(mediaType);
		
		if (mediaType != MediaType.Adult) {
			return;
		}
		
    	// The job reads this field when it runs, not obj, so a later itemChanged before then
    	// changes which entity is registered.
    	this.entity = obj;
		Job job = Job.create("Loading", (ICoreRunnable) monitor -> {
			long pId = WebBridge.setParamEntity(entity);
			String url = WebURL.getWebTableView(MediaType.Adult.name(), pId, IDBConnection.DBType.MediaDB.name());
			setUrl(url);
		});
		// A user job, so Eclipse reports its progress to the user.
		job.setUser(true);
		job.schedule();

	    // The label updates at once, without waiting for the job's page load.
	    mPart.setLabel(entity.getDisplayName());               
	}

	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType") MediaDisplayType mediaDisplayType) {
		// Reacts only while this part is visible and the new mode is not Table.
		if (mediaDisplayType != MediaDisplayType.Table && isShown()) {
			if (mediaDisplayType == MediaDisplayType.Timeline) {
				AMDialog.notify("지원 불가","성인 DB 작품 조회의 경우, 타임라인 모드는 지원되지 않습니다. 기본 모드로 전환됩니다.");
			}
			amPartService.showPart(mPart, entity);
			eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING",entity);
			amPartService.hidePart(mPart);
		}
	}

	@Override
	public void refresh() {
	}

	@Inject 
	@Optional
	public void allMovieDBLoading(@UIEventTopic("TOPIC_BRAMETIX/ALL_DATA_LOADING") AMEntity entity) {
		itemChanged(entity);
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		
	}
}
