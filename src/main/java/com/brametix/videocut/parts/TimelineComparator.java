/*
 * Orders timeline entries by media id and then by time in milliseconds, ascending, so each media's
 * entries are grouped together in time order.
 */
package com.brametix.videocut.parts;

import com.brametix.entity.TimelineEntity;

import java.util.Comparator;

public class TimelineComparator implements Comparator<TimelineEntity> {
	@Override
	public int compare(TimelineEntity o1, TimelineEntity o2) {
		int mediaCmp = o1.getMediaId().compareTo(o2.getMediaId());
		if (mediaCmp != 0) {
			return mediaCmp;
		}
		if (o1.getTimeMs() > o2.getTimeMs()) {
			return 1;
		} else if (o1.getTimeMs() < o2.getTimeMs()) {
			return -1;
		}
		return 0;
	}

}
