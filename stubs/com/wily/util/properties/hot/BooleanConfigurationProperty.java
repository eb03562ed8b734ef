package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

/**
 * Stand-in for the host monitoring agent's API, not shipped: a true/false profile property.
 * Only the name and the default are used.
 */
public abstract class BooleanConfigurationProperty extends ConfigurationProperty {

	public BooleanConfigurationProperty(String name, Boolean defaultValue, IModuleFeedbackChannel feedback,
			Module module, Object localizer) {
		super(name, defaultValue);
	}

	@Override
	Object convert(String text) {
		return Boolean.valueOf(text.trim());
	}
}
