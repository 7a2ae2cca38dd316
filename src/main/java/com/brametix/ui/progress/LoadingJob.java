package com.brametix.ui.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs an {@link ILoadService} as a background job while a {@link ProgressLoaderVisualizer} shows
 * its progress over a control. All loading jobs belong to the family {@link #FAMILY}, so a part can
 * ask the job manager whether one is still running.
 */
public class LoadingJob extends Job {

	/** Job family of every loading job. */
	public static final String FAMILY = "loading_job_family";

	private final ILoadService service;
	private final ProgressLoaderVisualizer visualizer;
	private volatile boolean loadFinished;

	protected LoadingJob(ILoadService service, ProgressLoaderVisualizer visualizer) {
		super("Loading");
		this.service = service;
		this.visualizer = visualizer;
	}

	/** A new, not yet scheduled, job for the service. The visualizer may be null. */
	public static LoadingJob createService(ILoadService service, ProgressLoaderVisualizer visualizer) {
		return new LoadingJob(service, visualizer);
	}

	/** True once the service has run to its end (also after a failure or a cancel). */
	public boolean isLoadFinished() {
		return loadFinished;
	}

	@Override
	public boolean belongsTo(Object family) {
		return FAMILY.equals(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IProgressMonitor jobMonitor = monitor != null ? monitor : new NullProgressMonitor();
		IProgressMonitor shown = visualizer == null ? jobMonitor : new ProgressMonitorWrapper(jobMonitor) {
			@Override
			public void beginTask(String name, int totalWork) {
				super.beginTask(name, totalWork);
				visualizer.beginTask(name, totalWork);
			}

			@Override
			public void setTaskName(String name) {
				super.setTaskName(name);
				visualizer.setTaskName(name);
			}

			@Override
			public void subTask(String name) {
				super.subTask(name);
				visualizer.setTaskName(name);
			}

			@Override
			public void worked(int work) {
				super.worked(work);
				visualizer.worked(work);
			}
		};
		if(visualizer != null) {
			visualizer.start();
		}
		try {
			service.evaluate(shown);
			return jobMonitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return Status.CANCEL_STATUS;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			return new Status(IStatus.ERROR, "com.brametix.movie", "Loading failed: " + cause.getMessage(), cause);
		} finally {
			if(visualizer != null) {
				visualizer.stop();
			}
			jobMonitor.done();
			loadFinished = true;
		}
	}
}
