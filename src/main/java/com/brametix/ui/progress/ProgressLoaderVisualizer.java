package com.brametix.ui.progress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the progress of a loading service over a control (a gallery): while the service runs, a
 * box in the middle of the control reads the task name and the percentage, with a bar when the
 * amount of work is known. Called by {@link LoadingJob} from its thread; the drawing happens on the
 * UI thread.
 */
public class ProgressLoaderVisualizer implements PaintListener {

	private static final int BOX_W = 220;
	private static final int BOX_H = 44;

	private final ILoadService service;
	private final Control control;

	private volatile boolean active;
	private volatile String taskName = "Loading...";
	private volatile int totalWork = -1;
	private volatile int worked;

	public ProgressLoaderVisualizer(ILoadService service, Control control) {
		this.service = service;
		this.control = control;
		if(control != null && !control.isDisposed()) {
			control.addPaintListener(this);
			control.addDisposeListener(e -> active = false);
		}
	}

	/** The service whose progress this shows. */
	public ILoadService getService() {
		return service;
	}

	void start() {
		worked = 0;
		totalWork = -1;
		active = true;
		redraw();
	}

	/** Ends the display; the visualizer then leaves the control for good. */
	void stop() {
		active = false;
		if(control == null || control.isDisposed() || control.getDisplay().isDisposed()) {
			return;
		}
		control.getDisplay().asyncExec(() -> {
			if(!control.isDisposed()) {
				control.removePaintListener(this);
				control.redraw();
			}
		});
	}

	void beginTask(String name, int total) {
		if(name != null && !name.isEmpty()) {
			taskName = name;
		}
		totalWork = total;
		worked = 0;
		redraw();
	}

	void setTaskName(String name) {
		if(name != null && !name.isEmpty()) {
			taskName = name;
			redraw();
		}
	}

	void worked(int work) {
		worked += work;
		redraw();
	}

	private void redraw() {
		if(control == null || control.isDisposed()) {
			return;
		}
		Display display = control.getDisplay();
		if(!display.isDisposed()) {
			display.asyncExec(() -> {
				if(!control.isDisposed()) {
					control.redraw();
				}
			});
		}
	}

	@Override
	public void paintControl(PaintEvent e) {
		if(!active) {
			return;
		}
		Rectangle area = control.getBounds();
		int x = Math.max(0, (area.width - BOX_W) / 2);
		int y = Math.max(0, (area.height - BOX_H) / 2);
		GC gc = e.gc;
		Display display = control.getDisplay();
		gc.setAlpha(220);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRoundRectangle(x, y, BOX_W, BOX_H, 8, 8);
		gc.setAlpha(255);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.drawRoundRectangle(x, y, BOX_W, BOX_H, 8, 8);

		int total = totalWork;
		String text = taskName;
		if(total > 0) {
			int percent = Math.min(100, worked * 100 / total);
			text += "  " + percent + "%";
			gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRectangle(x + 10, y + BOX_H - 12, (BOX_W - 20) * percent / 100, 5);
		}
		gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		Point ts = gc.textExtent(text);
		gc.drawText(text, x + Math.max(4, (BOX_W - ts.x) / 2), y + 6, true);
	}
}
