package com.wily.util.properties.hot;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host monitoring agent's API, not shipped: registers profile properties and
 * hands them their values, from the profile or else their default, and later their live changes.
 */
public class ConfigurationManager {

	private final Properties profile;
	private final Map<String, ConfigurationProperty> hotProperties = new ConcurrentHashMap<String, ConfigurationProperty>();

	public ConfigurationManager(Properties profile) {
		this.profile = profile;
	}

	public void add(ConfigurationProperty property, boolean hot) {
		if (hot) {
			hotProperties.put(property.getName(), property);
		}
		String text = profile.getProperty(property.getName());
		property.set(text == null ? property.getDefaultValue() : property.convert(text));
	}

	/** A live change of a registered hot property, as the host makes it. */
	public void change(String name, String text) {
		ConfigurationProperty property = hotProperties.get(name);
		if (property != null) {
			property.set(property.convert(text));
		}
	}
}
