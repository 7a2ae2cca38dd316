package com.brametix.entity;

/**
 * A series (label) of titles, used to list the titles of one series.
 */
public class SeriesEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	private String series = "";
	private String mediaType = "";

	public SeriesEntity() {
	}

	public SeriesEntity(String series) {
		this.series = series;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	@Override
	public String getDisplayName() {
		return nvl(series);
	}
}
