package com.google.tagmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tag Manager v3 data layer: pushing an "event" fires the matching tags of each
 * open container.
 */
public class DataLayer {

	private final List<Container> containers = new ArrayList<>();

	void add(Container container) {
		containers.add(container);
	}

	/**
	 * Unlike the real data layer, keys other than "event" aren't stored.
	 */
	public void push(Object key, Object value) {
		if ("event".equals(key)) {
			for (Container container : containers) {
				container.fire(String.valueOf(value));
			}
		}
	}
}
