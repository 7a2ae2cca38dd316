package com.brametix.entity;

/**
 * A playable file, as the player and its play list see it.
 */
public interface IFileEntity {

	String getFilePath();
}
