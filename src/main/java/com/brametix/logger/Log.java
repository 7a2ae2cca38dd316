package com.brametix.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messages of the program's work (sync, thumbnails, folder loading) for the user's log.
 * Each message goes to the slf4j logger named after the calling class.
 */
public final class Log {

	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private Log() {
	}

	/** Logs a failure. */
	public static void sendError(String message) {
		logger().error(message);
	}

	/** Logs a progress or result message. */
	public static void sendInfo(String message) {
		logger().info(message);
	}

	/** The logger of the class that called sendError or sendInfo. */
	private static Logger logger() {
		Class<?> caller = WALKER.walk(frames -> frames
				.map(StackWalker.StackFrame::getDeclaringClass)
				.filter(c -> c != Log.class)
				.findFirst()
				.orElse(Log.class));
		return LoggerFactory.getLogger(caller);
	}
}
