/*
 * Titled panel that shows a read-only, word-wrapped description in the panel's own background and
 * font.
 */
package com.torrazo.dspbuilder.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class DescriptionPanel extends JPanel {

	/**
	 * Component name given to the text area, so a lookup by name can find it.
	 */
	static final String DESCRIPTION_TEXTAREA = "DESCRIPTION_TEXTAREA";

	private JTextArea descriptionTextArea;

	DescriptionPanel() {
		super(new BorderLayout());
		this.setBorder(BorderFactory.createTitledBorder("Description"));
		descriptionTextArea = new JTextArea();
		descriptionTextArea.setName(DESCRIPTION_TEXTAREA);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setWrapStyleWord(true);
		descriptionTextArea.setEditable(false);
		descriptionTextArea.setBackground(getBackground());
		descriptionTextArea.setFont(getFont());

		add(descriptionTextArea, BorderLayout.CENTER);
	}

	public void setDescription(String desc) {
		descriptionTextArea.setText(desc);
	}

}
