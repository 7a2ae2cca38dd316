/*
 * Feeds the tree from `DateEntity` objects. The viewer input is a `DateEntity[]` whose items
 * become the top level. Any other element supplies its children, parent and expander state through
 * its own sub-list.
 */
package com.brametix.movie.parts.library.tree;

import com.brametix.entity.DateEntity;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class provides the children elements of a root element.
 *
 */
public class NewReleaseContentProvider implements IStructuredContentProvider, ITreeContentProvider {
	
	@Override
	public Object[] getChildren(Object parentElement) {
		// Only the input array takes this branch; any other object is cast to `DateEntity`.
		if (parentElement instanceof DateEntity[]) {
			return (DateEntity[])parentElement;
		}

		List<DateEntity> subNode = ((DateEntity)parentElement).getSubEntityList();
		return subNode.toArray();
	}

	@Override
	public Object getParent(Object entity) {
		return ((DateEntity)entity).getParent();
	}
	
	@Override
	public boolean hasChildren(Object element) {
		DateEntity entity = (DateEntity)element;
		return entity.hasSubList();
	}

	@Override
	public Object[] getElements(Object arg0) {
		// The top level is read the same way as children, so the `DateEntity[]` input is returned
		// as is.
		return getChildren(arg0);
	}
	
	@Override
	public void dispose() {
	}
	
	@Override
	public void inputChanged(Viewer arg0, Object oldInput, Object newInput) {
	}

}
