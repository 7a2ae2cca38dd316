package com.brametix.entity;

import java.util.List;

/**
 * The media information shown in the info part, common to a catalogue title (MovieEntity) and a
 * file of the library (MovieFileEntity).
 */
public interface IMovieEntity {

	String getPartNo();

	String getTitle();

	String getDesc();

	String getLabel();

	void setLabel(String label);

	String getMaker();

	String getMediaType();

	String getMediaGroup();

	String getRegion();

	String getReleasedDate();

	String getRefUrl();

	String getSubTitle();

	Integer getMyRate();

	/** Running time from the catalogue, in seconds; 0 when unknown. */
	int getVideoLength();

	List<String> getEntNameList();

	List<String> getCategoryList();

	boolean isVirtual();
}
