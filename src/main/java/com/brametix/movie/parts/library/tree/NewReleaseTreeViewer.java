/*
 * Extends `TreeViewer` with this package's content provider, a visible header, double-click
 * expand/collapse and column tooltips. Expand and collapse run with redraw paused, to avoid
 * flicker. `createTreeColumn` must be called after construction to add the two columns. Clicking a
 * header updates the sort state, and the date column then installs a name comparator.
 */
package com.brametix.movie.parts.library.tree;

import com.brametix.entity.DateEntity;
import com.brametix.ui.widgets.tree.ExpandCollapseDoubleClickListener;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;

public class NewReleaseTreeViewer extends TreeViewer {
	
	NewReleaseContentProvider contentProvider;
	String sortingProperty;
	/**
	 * Read by the comparator each time it compares, so flipping it changes the next sort without
	 * creating new state.
	 */
	boolean desc = false;
	
	public NewReleaseTreeViewer(Composite parent, int style) {
		super(parent, style);

		getTree().setHeaderVisible(true);

		contentProvider = new NewReleaseContentProvider();
		setContentProvider(contentProvider);

		// double click - expand/collapse 설정
		addDoubleClickListener(new ExpandCollapseDoubleClickListener(this));
		
		ColumnViewerToolTipSupport.enableFor(this);
	}

	@Override
	public ISelection getSelection() {
		return super.getSelection();
	}

	/**
	 * Flickers 제거
	 */
	@Override
	protected void handleTreeExpand(TreeEvent event) {
		// Redraw is paused while the parent expands and creates child items; `finally` turns it
		// back on even if expansion throws.
		getTree().setRedraw(false);				
		try {
			super.handleTreeExpand(event);
		} finally {
			getTree().setRedraw(true);		
		}
	}

	@Override
	protected void handleTreeCollapse(TreeEvent event) {
		getTree().setRedraw(false);				
		try {
			super.handleTreeCollapse(event);
		} finally {
			getTree().setRedraw(true);		
		}
	}
	
	/**
	 * The first column shows image and name through `NewReleaseFirstLabelProvider`; the second
	 * uses `NewReleaseSecondLabelProvider`. Both can be dragged to a new position.
	 */
	public void createTreeColumn() {
		// 1st Column
		TreeViewerColumn column1 = new TreeViewerColumn(this, SWT.LEFT);
		column1.setLabelProvider(new DelegatingStyledCellLabelProvider(new NewReleaseFirstLabelProvider(this)));
		column1.getColumn().setMoveable(true);
	    column1.getColumn().setText("날짜");
	    column1.getColumn().setWidth(270);
	    column1.getColumn().addSelectionListener(new SelectionAdapter() {
	    	@Override
	    	public void widgetSelected(SelectionEvent e) {
	    		updateSortingProperty("날짜");
	    	}
	    });
		
		// 2nd Column
		TreeViewerColumn column2 = new TreeViewerColumn(this, SWT.RIGHT);
	    column2.setLabelProvider(new DelegatingStyledCellLabelProvider(new NewReleaseSecondLabelProvider(this)));
	    column2.getColumn().setMoveable(true);
	    column2.getColumn().setText("작품수");
	    column2.getColumn().setWidth(50);
	    column2.getColumn().addSelectionListener(new SelectionAdapter() {
	    	@Override
	    	public void widgetSelected(SelectionEvent e) {
	    		// The second header passes an empty name, which updates the sort state but
	    		// installs no comparator.
	    		updateSortingProperty("");
	    	}
	    });
	}

	private void updateSortingProperty(String colName) {
		// A repeat click on the same column flips `desc`; a different column sets it to true.
		// Example: the first date click moves null to the date name with desc true, and a second
		// click makes desc false.
		if (sortingProperty == colName)
			desc = !desc;
		else {
			sortingProperty = colName;
			desc = true;
		}

		// Only the date column sets a comparator; for any other name, the earlier comparator stays
		// in place.
		if (colName.equals("날짜")) {		
			// Setting a new comparator makes the viewer re-sort its items.
			setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					if ((e1 instanceof DateEntity) && (e2 instanceof DateEntity)) {
						String t1 = ((DateEntity) e1).getDisplayName();
						String t2 = ((DateEntity) e2).getDisplayName();
						
						// With desc true the names are compared in natural string order, so "A"
						// sorts before "B"; false reverses it.
						if (desc)
							return t1.compareTo(t2);
						else
							return t2.compareTo(t1);
					}
					// Pairs that are not both `DateEntity` count as equal and keep their relative
					// order.
					return 0;
	    		}
			});
		}
	}

}
