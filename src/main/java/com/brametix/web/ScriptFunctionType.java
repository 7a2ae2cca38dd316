package com.brametix.web;

/**
 * What a local page asks the program for when its script calls
 * {@code callSWTScript(type, payload)}: the type is one of these names, the payload is
 * URL-encoded text.
 */
public enum ScriptFunctionType {
	/** Actor image page: payload is the ParamContext key of the chosen ImageEntity. */
	ActorImageChange,
	/** Actor image page: payload is the chosen (cropped) image as a data URL. */
	ActorImageChangeFromBlob,
	/** Sync page: payload is the index of the chosen title in ParamContext's title list. */
	Sync,
	/** Live and timeline pages: payload is "listId|index" of the clicked file. */
	SelectEntity,
	/** Timeline page: payload is "listId|index|seconds" of the clicked frame. */
	SelectTimeline
}
