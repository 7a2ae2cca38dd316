/*
 * Labels the first tree column from each `DateEntity`: its image and display name. The styled text
 * carries no style ranges. Returning null colours leaves the tree's default foreground and
 * background.
 */
package com.brametix.movie.parts.library.tree;

import com.brametix.entity.DateEntity;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class NewReleaseFirstLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, IColorProvider {

	public NewReleaseFirstLabelProvider(Viewer viewer) {
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Every element is cast to `DateEntity`, so only such objects may reach this provider.
	 */
	public Image getImage(Object obj) {
		DateEntity entity = (DateEntity)obj;
		return entity.getImage();
	}
	
	public String getText(Object arg0) {
		DateEntity entity = (DateEntity)arg0;
		return entity.getDisplayName();
	}

	@Override
	public StyledString getStyledText(Object element) {
		DateEntity entity = (DateEntity)element;
		return new StyledString(entity.getDisplayName());
	}

	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}
	
}
