package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

/**
 * Stand-in for the host monitoring agent's API, not shipped: a whole-number profile property.
 * Only the name and the default are used.
 */
public abstract class IntegerConfigurationProperty extends ConfigurationProperty {

	public IntegerConfigurationProperty(String name, int defaultValue, String description, String unit, boolean hot,
			boolean positive, IModuleFeedbackChannel feedback, Module module, Object localizer) {
		super(name, defaultValue);
	}

	@Override
	Object convert(String text) {
		return Integer.valueOf(text.trim());
	}
}
