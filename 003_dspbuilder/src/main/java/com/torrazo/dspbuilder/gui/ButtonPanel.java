/*
 * Right-aligned row of standard dialog buttons, built from a set of BUTTON kinds. The factories
 * pick common sets, and getButton finds a created button by its kind.
 */
package com.torrazo.dspbuilder.gui;

import java.awt.FlowLayout;
import java.util.EnumMap;
import java.util.EnumSet;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public enum BUTTON {
		OK("OK"), CANCEL("Cancel"), HELP("Help"), APPLY("Apply");
		private String labelText;

		BUTTON(String labelText) {
			this.labelText = labelText;
		}
	}

	private EnumMap<BUTTON, JButton> buttonMap;

	public static ButtonPanel createOKAppyButtonPanel() {
		return new ButtonPanel(EnumSet.of(BUTTON.OK, BUTTON.CANCEL,
				BUTTON.APPLY));
	}

	public static ButtonPanel createOKCancelButtonPanel() {
		return new ButtonPanel(EnumSet.of(BUTTON.OK, BUTTON.CANCEL));
	}

	public static ButtonPanel createOKHelpCancel() {
		return new ButtonPanel(EnumSet.of(BUTTON.OK, BUTTON.CANCEL, BUTTON.HELP));
	}

	ButtonPanel(EnumSet<BUTTON> buttonsToFetch) {
		super(new FlowLayout(FlowLayout.RIGHT));
		buttonMap = new EnumMap<BUTTON, JButton>(BUTTON.class);
		// Buttons are added in enum order (OK, Cancel, Help, Apply) whatever the set's order.
		// getButton returns null for a kind that was not requested.
		for (BUTTON k : BUTTON.values())
			if (buttonsToFetch.contains(k)) {
				JButton button = new JButton(k.labelText);
				this.add(button);
				buttonMap.put(k, button);
			}
	}

	public JButton getButton(BUTTON k) {
		return buttonMap.get(k);
	}
}
