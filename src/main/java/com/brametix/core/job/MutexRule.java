package com.brametix.core.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Scheduling rule that lets one job at a time run among the jobs sharing the same rule object.
 */
public class MutexRule implements ISchedulingRule {

	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
