/*
 * Small working replacement for the TV/movie entry of an open movie database's web API: only
 * what this program uses (the season picker holds one). A plain value object.
 */
package com.brametix.ws.entity.tmdb;

public class Movie {

	private int id;
	private String title = "";
	private int numberOfSeasons;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public int getNumberOfSeasons() {
		return numberOfSeasons;
	}

	public void setNumberOfSeasons(int numberOfSeasons) {
		this.numberOfSeasons = numberOfSeasons;
	}
}
