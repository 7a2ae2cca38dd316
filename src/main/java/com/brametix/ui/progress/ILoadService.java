package com.brametix.ui.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A piece of loading work run by a {@link LoadingJob} in the background.
 */
public interface ILoadService {

	/**
	 * Does the work. Runs on the job's thread: widgets may only be touched through the display.
	 * @param monitor reports progress; shown by the job's {@link ProgressLoaderVisualizer}
	 */
	void evaluate(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
