package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's hit builder: an event hit as a map of its fields.
 */
public class MapBuilder {

	private final Map<String, String> map = new HashMap<>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		// Plain field names as keys; GA v3 uses &-prefixed parameter keys.
		builder.map.put("hitType", "event");
		builder.map.put("eventCategory", category);
		builder.map.put("eventAction", action);
		builder.map.put("eventLabel", label);
		builder.map.put("eventValue", (value == null) ? null : value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<>(map);
	}
}
