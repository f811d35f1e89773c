package com.belmevia.sdk.pub.gui.core.filter;

/**
 * A filter that is always applied; subclasses give the condition.
 */
public abstract class SCBaseFilter<T, ID> implements IBaseFilter<T, ID> {

	@Override
	public boolean isValid() {
		return true;
	}

}
