package com.google.tagmanager;

import android.content.Context;

/**
 * Stand-in for the Tag Manager v3 entry point, which no registry serves. Containers are the app's
 * default containers (see Container); there is no Tag Manager server.
 */
public class TagManager {

	private static TagManager instance = null;

	private final Context context;
	private final DataLayer dataLayer = new DataLayer();

	private TagManager(Context context) {
		this.context = context;
	}

	public static TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager(context.getApplicationContext());
		}
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	/** The callback hears of the saved container later, on the main looper. */
	public Container openContainer(String containerId, Container.Callback callback) {
		Container container = new Container(context, containerId, callback);
		dataLayer.add(container);
		container.load(Container.RefreshType.SAVED);
		return container;
	}
}
