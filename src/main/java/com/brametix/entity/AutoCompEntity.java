package com.brametix.entity;

import java.io.Serializable;

/**
 * One suggestion of the input auto-completion: a value found in a column.
 */
public class AutoCompEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value = "";

	public AutoCompEntity() {
	}

	public AutoCompEntity(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
