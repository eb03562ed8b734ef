package com.wily.util.properties.hot;

/**
 * Stand-in for the host monitoring agent's API, not shipped: a profile property that the
 * configuration manager hands its value through set, at registration and on each live change.
 */
public abstract class ConfigurationProperty {

	private final String name;
	private final Object defaultValue;

	protected ConfigurationProperty(String name, Object defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	String getName() {
		return name;
	}

	Object getDefaultValue() {
		return defaultValue;
	}

	/** Converts the profile's text to the property's type. */
	abstract Object convert(String text);

	public abstract void set(Object value);
}
