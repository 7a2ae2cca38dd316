package com.brametix.model.type;

/**
 * Source and target language of a translation request: AUTO lets the translator detect the
 * source language.
 */
public enum TransLangType {
	AUTO,
	KOREAN
}
