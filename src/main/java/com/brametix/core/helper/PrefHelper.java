package com.brametix.core.helper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Choices offered for the preferences.
 */
public class PrefHelper {

	/**
	 * Gallery item sizes, "width x height": portrait sizes for covers, landscape sizes for frames
	 * taken from the video. The stored default (PropType.Thumb_Size) is among them.
	 */
	private static final Set<String> THUMB_SIZES = Collections.unmodifiableSet(new LinkedHashSet<>(List.of(
			"100x140", "120x170", "150x200", "195x220", "160x120", "240x180", "320x240")));

	private PrefHelper() {
	}

	/** The gallery item sizes to choose from, smallest first, portrait before landscape. */
	public static Set<String> getThumbSizeSet() {
		return THUMB_SIZES;
	}
}
