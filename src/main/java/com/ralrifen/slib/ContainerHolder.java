/*
 * A single static slot for the whole process: getContainer gives null until setContainer runs, and
 * each later set replaces the earlier container.
 */
package com.ralrifen.slib;

import com.google.tagmanager.Container;

/**
 * Keeps the opened Tag Manager container for the process, so that GTM_Handler can read it.
 */
public class ContainerHolder {

	private static Container _container = null;

	public static Container getContainer() {
		return _container;
	}

	public static void setContainer(Container container) {
		_container = container;
	}
}
