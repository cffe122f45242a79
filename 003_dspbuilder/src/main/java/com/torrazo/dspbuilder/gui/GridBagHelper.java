/*
 * Builds a fresh GridBagConstraints from the given cell, spans, weights and fill, then adds the
 * component to the container with it; all other constraint fields keep their defaults.
 */
package com.torrazo.dspbuilder.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

/**
 * Places a component in a GridBagLayout container in one call.
 */
public class GridBagHelper {

	public static void addComponent(Container container, int gridx, int gridy,
			int gridwidth, int gridheight, double weightx, double weighty,
			int fill, Component component) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = gridx;
		c.gridy = gridy;
		c.gridwidth = gridwidth;
		c.gridheight = gridheight;
		c.weightx = weightx;
		c.weighty = weighty;
		c.fill = fill;
		container.add(component, c);
	}
}
