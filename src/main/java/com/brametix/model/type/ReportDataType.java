package com.brametix.model.type;

/**
 * What a report/tree node stands for: an actor, a category or a maker (studio).
 */
public enum ReportDataType {
	Actor,
	Category,
	Maker
}
