package com.brametix.ui.widgets;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Sash;

/**
 * A SashForm whose sash folds a side away on a double click: the left (top) side gets no room and
 * the right (bottom) side all of it; a second double click gives the old weights back. With
 * {@link #setNoHideLeft(boolean)} the left side stays and the right side is folded instead.
 */
public class CustomSashForm extends SashForm {

	private static final String HOOKED = CustomSashForm.class.getName() + ".hooked";

	private boolean noHideLeft;
	/** The weights before a side was folded; null while both sides show. */
	private int[] savedWeights;

	public CustomSashForm(Composite parent, int style) {
		super(parent, style);
		// SashForm makes its sashes while laying out, so they are hooked after each resize.
		addListener(SWT.Resize, e -> getDisplay().asyncExec(this::hookSashes));
	}

	/** True keeps the left (top) side from being hidden; the double click then hides the right. */
	public void setNoHideLeft(boolean noHideLeft) {
		this.noHideLeft = noHideLeft;
	}

	/**
	 * Folds one side to nothing, or gives the sides their former weights back when one is folded;
	 * the side depends on noHideLeft. The sash stays visible, so it can be double-clicked again.
	 */
	public void toggleHide() {
		int[] weights = getWeights();
		if(weights.length < 2) {
			return;
		}
		if(savedWeights != null && savedWeights.length == weights.length) {
			int[] restore = savedWeights;
			savedWeights = null;
			setWeights(restore);
			return;
		}
		int total = Arrays.stream(weights).sum();
		if(total <= 0) {
			return;
		}
		savedWeights = weights;
		int[] folded = new int[weights.length];
		if(noHideLeft) {
			folded[0] = total;
		} else {
			folded[weights.length - 1] = total;
		}
		setWeights(folded);
	}

	private void hookSashes() {
		if(isDisposed()) {
			return;
		}
		for(Control child : getChildren()) {
			if(child instanceof Sash && child.getData(HOOKED) == null) {
				child.setData(HOOKED, Boolean.TRUE);
				child.addListener(SWT.MouseDoubleClick, (Event e) -> toggleHide());
			}
		}
	}
}
