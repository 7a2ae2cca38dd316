package com.brametix.web.util;

import com.brametix.entity.AMEntity;

/**
 * Hands an entity to a local web page by number: the page's URL carries the number and the
 * page reads the entity back from {@link ParamContext}.
 */
public class ParamUtils {

	private ParamUtils() {
	}

	/** Stores the entity and gives the number a page URL takes as its pId. */
	public static long setParamEntity(AMEntity entity) {
		return ParamContext.getInstance().keep(entity);
	}

	/** The entity stored under pId, null when unknown. */
	public static AMEntity getParamEntity(long pId) {
		Object value = ParamContext.getInstance().getKept(pId);
		return value instanceof AMEntity ? (AMEntity) value : null;
	}
}
