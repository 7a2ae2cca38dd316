/*
 * Builds a tab page holding a single tree that lists date-type root entries for the owning tab
 * part's media type. The constructor lays out the composite and creates the tree with its columns.
 * `refresh` rebuilds the roots and sets them as the tree input, preserving whichever nodes the
 * user had expanded. `clear` leaves the tree unchanged.
 */
package com.brametix.movie.parts.library;

import com.brametix.entity.DateEntity;
import com.brametix.entity.DateEntity.DateType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.library.tree.NewReleaseTreeViewer;
import com.brametix.movie.parts.tab.ITabItem;
import com.brametix.movie.parts.tab.ITabPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class NewProductComp extends Composite implements ITabItem {

	NewReleaseTreeViewer treeViewer;
	ITabPart tabPart;
	
	public NewProductComp(ITabPart tabPart, int style) {
		// The tab part supplies the parent widget, so this composite becomes a page of the tab
		// part's folder.
		super(tabPart.getTabFolder(), style);
		this.tabPart = tabPart;
		
		createCompsite();
	}
	
	private void createCompsite() {
		// One column with no margins; the next line makes this composite fill and grab space in
		// its parent's grid cell.
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
		
		treeViewer = createTreeViewer(this);
		
		// The tree takes all space in the composite.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getControl());
	}
	
	public NewReleaseTreeViewer createTreeViewer(Composite comp) {
		NewReleaseTreeViewer viewer = new NewReleaseTreeViewer(comp, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

	    // Create columns.
		viewer.createTreeColumn();
		
		return viewer;
	}
	
	public NewReleaseTreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	private DateEntity[] getRoots() {
		List<DateEntity> rootList = new ArrayList<>();
		
		// `Adult_DB` yields two roots (Censored, UnCensored); every other media type yields a
		// single Manga root, so the array is never empty.
		if (tabPart.getMediaType() == MediaType.Adult_DB) {
			rootList.add(new DateEntity(DateType.Censored, 0, 0, 0));
			rootList.add(new DateEntity(DateType.UnCensored, 0, 0, 0));
		} else {
			rootList.add(new DateEntity(DateType.Manga, 0, 0, 0));
		}
		
		DateEntity[] rootArr = new DateEntity[rootList.size()];
		rootList.toArray(rootArr);
		
		return rootArr;
	}
	
	private void refreshInput() {
		// Expansion state is read before `setInput`, because resetting the input rebuilds the tree
		// items and drops it.
		Object[] expandedElements = treeViewer.getExpandedElements();
		TreePath[] expandedTreePaths = treeViewer.getExpandedTreePaths();

		DateEntity[] roots = getRoots();

		treeViewer.setInput(roots);
		
		// Restore expanded state.
		if (expandedElements == null || expandedElements.length < 1) {
			List<DateEntity> expandList = new ArrayList<>();
			
			expandList.add(roots[0]);
			if (tabPart.getMediaType() == MediaType.Adult_DB) {
				expandList.add(roots[1]);
			}
			DateEntity[] arr = new DateEntity[expandList.size()];
			expandList.toArray(arr);
			
			treeViewer.setExpandedElements(arr);
			
		} else {
			// New root objects are matched to the saved ones through the viewer's element
			// comparison, so this relies on how `DateEntity` compares.
			treeViewer.setExpandedElements(expandedElements);
			treeViewer.setExpandedTreePaths(expandedTreePaths);
		}
		
	}	
		
	@Override
	public void refresh() {
		refreshInput();
	}
	
	@Override
	public void clear() {}

}
