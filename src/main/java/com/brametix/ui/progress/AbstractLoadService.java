package com.brametix.ui.progress;

/**
 * Base of the loading work the parts write as anonymous classes; they implement
 * {@link #evaluate(org.eclipse.core.runtime.IProgressMonitor)}.
 */
public abstract class AbstractLoadService implements ILoadService {
}
