package com.brametix.opencv.entity;

/**
 * Raised when frames can't be taken from a video in reasonable time (a file without a seek index,
 * or a codec that decodes very slowly). Callers mark such a file "SLOW" and skip it later.
 */
public class VerySlowException extends Exception {
	private static final long serialVersionUID = 1L;

	public VerySlowException(String message) {
		super(message);
	}

	public VerySlowException(String message, Throwable cause) {
		super(message, cause);
	}
}
