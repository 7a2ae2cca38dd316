package com.brametix.model.type;

/**
 * Which part of a title a file holds, stored by name(). Full: the whole title in one file.
 */
public enum PartGubunType {
	Full
}
