package com.brametix.javacv.entity;

/**
 * How a thumbnail frame is chosen: any frame (None), a frame with a face (MaleOrFemale), or a
 * frame with a female face (Female).
 */
public enum FaceDetectType {
	None,
	MaleOrFemale,
	Female
}
