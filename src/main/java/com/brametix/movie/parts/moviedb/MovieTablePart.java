/*
 * Shows movies in a NatTable part, loaded for an actor, category, studio or subtitle filter, and
 * flags each movie as having a file or as virtual by matching part numbers against movie-file
 * records. postConstruct must run first: it builds the table through the base class and wires row
 * selection, a cover-loading job on cell selection and an SWT context menu. loading fetches the
 * movies, stores the filter in obj and the result in dbList, and fills the table; refresh redraws
 * from dbList. Two broker events link this part to others: leaving Table display replays the
 * stored filter as an all-data event and hides this part, and that event calls loading.
 */
package com.brametix.movie.parts.moviedb;

import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.SubTitleType;
import com.brametix.movie.parts.PropData;
import com.brametix.resource.AMImages;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.dialog.ImageViewDialog;
import com.brametix.util.ImageUtil;
import com.github.pagehelper.PageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.IRowIdAccessor;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.RowSelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultRowSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MovieTablePart extends AbstractTablePart<MovieEntity> {

	/**
	 * Shows this part for an entity on selection and on display-type change, and hides it again
	 * when the display type leaves Table.
	 */
	@Inject IAMPartService amPartService;
	@Inject private ESelectionService selectionService;
	@Inject private EMenuService menuService;
	@Inject private IEventBroker eventBroker;


	/**
	 * Last filter object that loading completed with; null until then, and getEvent only acts when
	 * it is an AMEntity.
	 */
	Object obj;

	/**
	 * Movies from the latest loading call, which refresh redisplays without querying again.
	 */
	private List<MovieEntity> dbList = new ArrayList<MovieEntity>();
	@Inject
	public MovieTablePart() {
	}

	@PostConstruct
	public void postConstruct(MApplication app, Composite parent) {
		parent.setLayout(new FillLayout());

		mPart.setLabel("[Table]");
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		Composite comp2 = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp2);
		GridDataFactory.fillDefaults().hint(150, 0).grab(false, false).applyTo(comp2);

		createNatTable(comp, PropData.Movie.PROP_NAMES, PropData.Movie.PROP_MAP, PropData.Movie.PROP_WIDTHS);
		natTable.addLayerListener(new ILayerListener() {

			@Override
			public void handleLayerEvent(ILayerEvent event) {
				if(event instanceof CellSelectionEvent) {
					List<MovieEntity> selectList = getSelectedEntity();
					selectionService.setSelection(selectList);

					if(selectList.size() > 0) {
						// Only the first selected movie's cover is fetched, in a background job so
						// the UI thread stays free; a failed fetch is printed and leaves the cover
						// as it was, and the part is still shown.
						Job job = Job.create("Image Loading", (ICoreRunnable) monitor -> {
							MovieEntity movie = selectList.get(0);
							try {
								byte[] imgData = ImageUtil.getImage(movie.getCoverUrl());
								movie.setCover(imgData);

							} catch (Exception e) {
								e.printStackTrace();
							}
							// showPart and the broker post run through asyncExec because the job
							// thread is not the UI thread.
							GUIHelper.asyncExec(new Runnable() {
								@Override
								public void run() {
									amPartService.showPart(mPart, movie);
									eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", movie);
								}
							});
						});
						job.schedule();

					}
				} else if(event instanceof RowSelectionEvent) {

				}
			}
		});

		natTable.addConfiguration(new BodyMenuConfiguration(natTable, bodyLayerStack.getSelectionLayer()));

		// Keying rows by part number lets the selection follow the movie rather than its row
		// position when rows move through sorting or filtering.
		bodyLayerStack.getSelectionLayer().setSelectionModel(new RowSelectionModel(bodyLayerStack.getSelectionLayer(), bodyLayerStack.getBodyDataProvider(), new IRowIdAccessor<MovieEntity>() {

			@Override
			public Serializable getRowId(MovieEntity rowObject) {
				return rowObject.getPartNo(); //return row id object
			}
		}));
		bodyLayerStack.getSelectionLayer().addConfiguration(new DefaultRowSelectionLayerConfiguration());
		menuService.registerContextMenu(natTable, "com.brametix.movie.popupmenu.MovieTable");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		natTable.refresh();
	}
	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		uiBindingRegistry.registerDoubleClickBinding(
				MouseEventMatcher.bodyLeftClick(SWT.NONE),
				new IMouseAction() {
					public void run(NatTable natTable, MouseEvent event) {
					}
				});

	}



	/**
	 * Replaces the table's rows in place and redraws; an empty list shows an empty table.
	 */
	private void updateTable(List<MovieEntity> list) {
		getList().clear();
		getList().addAll(list);
		natTable.refresh();
	}

	/**
	 * Returns an empty list when nothing is selected. A Range's end is exclusive, so rows 2 to 4
	 * selected arrive as start 2, end 5 and read rows 2, 3 and 4. Null row objects are dropped.
	 */
	public List<MovieEntity> getSelectedEntity() {
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		List<MovieEntity> selectList = new ArrayList<>();
		for(Range r : selections) {
			for (int i = r.start; i < r.end; i++) {
				MovieEntity selEntity = bodyLayerStack.getBodyDataProvider().getRowObject(i);
				if(selEntity!=null)
					selectList.add(selEntity);			}
		}
		return selectList;
	}

	@Override
	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		return null;
	}

	public void toggleGrouping() {
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
	}

	public void toggleFilter() {
		filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
	}
	public void refresh() {
		updateTable(dbList);
	}

	/**
	 * Every filter except SubTitleType first loads its movies with the -1, -1 arguments; a null
	 * result returns before obj or the table change. Actor, category and studio each fetch their
	 * Adult movie files; any other AMEntity leaves hasHash null, so its movies are shown
	 * unflagged.
	 */
	public void loading(Object obj) {
		Map<String, MovieFileEntity> hasHash=null;
		if(!(obj instanceof SubTitleType)) {
			dbList = AMDB.getMediaDB().getMovieListByEntity(obj,-1,-1);
			if(dbList==null) return;
		}
		if(obj instanceof ActorEntity) {
			ActorEntity actor = (ActorEntity)obj;
			mPart.setLabel("[ALL]" + actor.getEntName());
			PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(MediaType.Adult.name(), actor);
			// Files are keyed by file path here, and Collectors.toMap throws IllegalStateException
			// if two files share a path.
			hasHash = pageInfo.getList().stream().collect(Collectors.toMap(MovieFileEntity::getFilePath, Function.identity()));

		} else if(obj instanceof CategoryEntity) {
			CategoryEntity entity = (CategoryEntity)obj;
			mPart.setLabel("[ALL]" + entity.getCategoryName());
			PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(MediaType.Adult.name(), entity);
			hasHash = pageInfo.getList().stream().collect(Collectors.toMap(MovieFileEntity::getFilePath, Function.identity()));

		} else if(obj instanceof StudioEntity) {
			StudioEntity entity = (StudioEntity)obj;
			mPart.setLabel("[ALL]" + entity.getStudioName());
			// The studio query takes the studio name, not the entity as the actor and category
			// queries do.
			PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(MediaType.Adult.name(), entity.getStudioName());
			hasHash = pageInfo.getList().stream().collect(Collectors.toMap(MovieFileEntity::getFilePath, Function.identity()));

		} else if(obj instanceof SubTitleType) {
			mPart.setLabel("자막이 존재하는 모든 작품");
			// This branch replaces dbList without a null check and takes the files already keyed
			// from the database.
			dbList = AMDB.getMediaDB().getMovieAllHasSubTitle();
			hasHash = AMDB.getMovieFileDB().getMovieFileBySubTitle(MediaType.Adult);

		}
		// Indexes the files found by part number, so movies can be matched to files by part
		// number.
		Map<String, MovieFileEntity> hasList = new HashMap<String, MovieFileEntity>();
		if(hasHash!=null) {
			for (MovieFileEntity movie: hasHash.values()) {
				// When several files share a part number, the one iterated last wins, and HashMap
				// iteration order is unspecified, so which file decides the flag is not fixed.
				hasList.put(movie.getPartNo(), movie);
			}
		}

		// A movie is only ever flagged here, never cleared: a wish-list file marks every listed
		// movie with its part number virtual, any other file marks it as having a file.
		for (MovieEntity entity : dbList) {
			MovieFileEntity file = hasList.get(entity.getPartNo());
			if(file!=null) {
				if(file.isVirtual()) {
					entity.setVirtual(true);
				}else {
					entity.setHasFile(true);
				}
			}
		}
		// obj is set only after the list is loaded, so getEvent replays the last filter that
		// actually filled the table.
		this.obj = obj;
		updateTable(dbList);
	}

	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {
		// Column i gets the label PROP_LABELS[i], so PROP_LABELS must be at least as long as
		// PROP_NAMES or the loop throws ArrayIndexOutOfBoundsException.
		MovieLabelAccumulator columnLabelAccumulator = new MovieLabelAccumulator(bodyLayerStack);
		bodyLayerStack.setConfigLabelAccumulator(columnLabelAccumulator);
		for(int i=0; i< PropData.Movie.PROP_NAMES.length; i++) {
			columnLabelAccumulator.registerColumnOverrides(i, PropData.Movie.PROP_NAMES[i], PropData.Movie.PROP_LABELS[i]);
		}
	}
	@Override
	protected AbstractRegistryConfiguration getRegistryConfiguration() {
		// The grid configuration gets the body data provider, so its settings can read row
		// objects.
		return new MovieGridConfig(bodyLayerStack.getBodyDataProvider());
	}
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
	}

	/**
	 * Builds the body's SWT context menu once, when constructed, and registers a right-button
	 * binding that hands that menu to CellPopupMenuAction.
	 */
	class BodyMenuConfiguration extends AbstractUiBindingConfiguration {
		private final SelectionLayer selectionLayer;
		private Menu bodyMenu;
		public BodyMenuConfiguration(NatTable natTable, SelectionLayer selectionLayer) {
			this.selectionLayer = selectionLayer;
			bodyMenu = createBodyMenu(natTable).build();

			natTable.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
				}
			});
		}
		private PopupMenuBuilder createBodyMenu(NatTable natTable) {
			// setMenu makes this the table's native menu, so SWT shows it on a right-click.
			Menu menu = new Menu(natTable);
			natTable.setMenu(menu);
			MenuItem viewMenu = new MenuItem(menu, SWT.NONE);
			viewMenu.setImage(AMImages.Movie.getImage());
			viewMenu.setText("커버 크게 보기");
			viewMenu.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Works on the first selected movie only: it shows the cover bytes if the
					// selection job already loaded them, otherwise it gives the dialog the cover
					// URL.
					List<MovieEntity> selectList = getSelectedEntity();
					if(selectList.size() > 0) {
						MovieEntity movie = selectList.get(0);
						if(movie!=null) {
							if(movie.getCover()!=null) {
								ImageViewDialog dlg = new ImageViewDialog(natTable.getShell(), movie.getCover());
								dlg.open();
							}else {
								ImageViewDialog dlg = new ImageViewDialog(natTable.getShell(), movie.getCoverUrl());
								dlg.open();
							}
						}
					}
				}

			});

			return new PopupMenuBuilder(natTable, menu);
		}
		@Override
		public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
			// Button 3 is the right mouse button in SWT, and the matcher is limited to the body
			// region.
			MouseEventMatcher matcher = new MouseEventMatcher(SWT.NONE, GridRegion.BODY, 3) {
				@Override
				public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels) {
					super.matches(natTable, event, regionLabels);
					return false;					
				}
			};
			uiBindingRegistry.registerMouseDownBinding(matcher, new CellPopupMenuAction(bodyMenu, selectionLayer));

		}
	}

	private class CellPopupMenuAction implements IMouseAction {
		private final Menu menu;
		public CellPopupMenuAction(Menu menu, SelectionLayer selectionLayer) {
			this.menu = menu;
		}
		/**
		 * Attaches the mouse event's data to the menu before showing it.
		 */
		public void run(NatTable natTable, MouseEvent event) {
			menu.setData(event.data);
			menu.setVisible(true);
		}
	}

	@Inject @Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType") MediaDisplayType mediaDisplayType) {
		// Acts only when the display type moves away from Table, while this part is shown and a
		// filter was loaded. It shows the part for that entity, posts the all-data event so every
		// subscriber loads the same entity, this part's own allMovieDBLoading included, then hides
		// this part.
		if(mediaDisplayType != MediaDisplayType.Table && isShown()) {
			if(obj instanceof AMEntity) {
				amPartService.showPart(mPart, (AMEntity)obj);
				eventBroker.post("TOPIC_BRAMETIX/ALL_DATA_LOADING", obj);
				amPartService.hidePart(mPart);
			}
		}
	}
	@Inject @Optional
	public void allMovieDBLoading(@UIEventTopic("TOPIC_BRAMETIX/ALL_DATA_LOADING") AMEntity entity) {
		loading(entity);
	}

}
