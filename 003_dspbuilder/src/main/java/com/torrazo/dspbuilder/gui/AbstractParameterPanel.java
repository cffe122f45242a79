/*
 * Base panel with a titled border and a GridBagLayout. Its helpers place a label and its input
 * component on one grid row.
 */
package com.torrazo.dspbuilder.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/*
 *  The class helps with adding and laying out components in a GUI
 */

public abstract class AbstractParameterPanel extends JPanel {

	/**
	 * This sets the grid position on the caller's constraints object itself, so a reused gbc keeps
	 * the last row and column set here.
	 */
	protected static void addToGrid(JPanel panel, JComponent component,
			int row, int col, GridBagConstraints gbc) {
		gbc.gridx = col;
		gbc.gridy = row;
		panel.add(component, gbc);
	}

	public AbstractParameterPanel() {
		this("Parameters");
	}

	AbstractParameterPanel(String borderTitle) {
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createTitledBorder(borderTitle));
	}

	/**
	 * The label goes in column 0 and takes no extra width. The component goes in column 2 with a
	 * 10-pixel left inset and takes all spare horizontal space, and column 1 stays empty.
	 */
	protected void addButton(JPanel panel, int row, JComponent label,
			JComponent component) {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0;
		addToGrid(panel, label, row, 0, c);
		c.insets = new Insets(0, 10, 0, 0);
		c.weightx = 1.0;
		addToGrid(panel, component, row, 2, c);
	}
}
