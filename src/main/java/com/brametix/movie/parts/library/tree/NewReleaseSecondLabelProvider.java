/*
 * Supplies the styled text for a tree column: each DateEntity is shown as its movie count, with no
 * image.
 */
package com.brametix.movie.parts.library.tree;

import com.brametix.entity.DateEntity;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class NewReleaseSecondLabelProvider 
							extends LabelProvider 
								implements DelegatingStyledCellLabelProvider.IStyledLabelProvider
{

	/**
	 * The viewer argument is accepted but not used.
	 */
	public NewReleaseSecondLabelProvider(Viewer viewer) {
		
	}
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public Image getImage(Object obj) {
		return null;
	}

	@Override
	public StyledString getStyledText(Object element) {
		StyledString styledString = new StyledString();
		
		// The cast assumes that every tree element is a DateEntity. The empty StyledString created
		// above is simply replaced.
		DateEntity dateEntity = (DateEntity)element;
		styledString = new StyledString(dateEntity.getMovieCnt() + "");
		
		return styledString;
	}

}
