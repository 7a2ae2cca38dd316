/*
 * Reads the first element of a structured selection from the double click and flips its expanded
 * state in the viewer given at construction.
 */
package com.brametix.ui.widgets.tree;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Expands a collapsed tree node, or collapses an expanded one, when it is double-clicked.
 */
public class ExpandCollapseDoubleClickListener implements IDoubleClickListener {

	private final AbstractTreeViewer viewer;

	public ExpandCollapseDoubleClickListener(AbstractTreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		if(!(event.getSelection() instanceof IStructuredSelection)) {
			return;
		}
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		// With several items selected only the first counts; an empty selection yields null.
		if(element == null || !viewer.isExpandable(element)) {
			return;
		}
		// Each double click reverses the one before.
		viewer.setExpandedState(element, !viewer.getExpandedState(element));
	}
}
