package com.brametix.util.time;

/**
 * Measures the time between start() and stop().
 */
public class BenchmarkTimer {
	private long startNanos = -1;
	private long elapsedNanos;
	private boolean running;

	public BenchmarkTimer() {
	}

	/** Starts (or restarts) the measurement. */
	public void start() {
		startNanos = System.nanoTime();
		elapsedNanos = 0;
		running = true;
	}

	/** Ends the measurement; the elapsed time stays readable. */
	public void stop() {
		if(running){
			elapsedNanos = System.nanoTime() - startNanos;
			running = false;
		}
	}

	/** Milliseconds from start() to stop(), or to now while still running; 0 before start(). */
	public long getMilliseconds() {
		if(running){
			return (System.nanoTime() - startNanos) / 1_000_000L;
		}
		return elapsedNanos / 1_000_000L;
	}

	@Override
	public String toString() {
		return getMilliseconds() + " ms";
	}
}
