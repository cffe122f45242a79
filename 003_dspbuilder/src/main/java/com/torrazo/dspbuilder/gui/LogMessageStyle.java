package com.torrazo.dspbuilder.gui;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Static methods and data for styling log messages in the Message panel. 
 *
 */

final class LogMessageStyle {

	public static final String ERROR = "Error";
	public static final String WARNING = "Warning";
	public static final String CRITICAL_WARNING = "Critical Warning";
	public static final String EXTRA_INFO = "Extra Info";
	public static final String INFO = "Info";
	/**
	 * Matches a tag at the start of a line, after optional whitespace and an optional "# ** "
	 * prefix. The \b keeps "Information" from matching Info. For example, "# ** Error: x" gives
	 * "Error".
	 */
	private static final Pattern LOG_MATCHER = Pattern.compile(
			"\\s*(# \\*\\* )?(" + INFO
					+ "|" + ERROR
					+ "|" + WARNING
					+ "|" + CRITICAL_WARNING
					+ "|" + EXTRA_INFO
					+ ")\\b");

	/**
	 * Group 1 is the optional prefix and group 2 is the tag.
	 */
	private static final int MESSAGE_REGEXP_GROUP = 2;
	public static final String DEFAULT = "regular";

	private LogMessageStyle() {
	}

	/**
	 * Add styles to the provided JTextPane
	 * 
	 * @param ta text pane to add styles to
	 */
	static void addStyles(JTextPane ta) {
		final StyledDocument doc = ta.getStyledDocument();
		final Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);
		// Style names equal the tag strings, so getStyle's result can be passed directly to
		// getStyle on the document.
		doc.addStyle(DEFAULT, defaultStyle);

		Style s;
		s = doc.addStyle(INFO, defaultStyle);
		StyleConstants.setForeground(s, Color.GREEN.darker().darker());

		// Extra info inherits the info style
		s = doc.addStyle(EXTRA_INFO, s);

		s = doc.addStyle(WARNING, defaultStyle);
		StyleConstants.setForeground(s, Color.BLUE);

		// Critical warning inherits the warning style
		s = doc.addStyle(CRITICAL_WARNING, s);

		s = doc.addStyle(ERROR, defaultStyle);
		StyleConstants.setForeground(s, Color.RED);
	}

	/**
	 * Find out which tag, if any, that a given message is tagged with, return
	 * the default style tag (i.e., no tag) if no message tag is found
	 * 
	 * @param message the message
	 * @return the tag found in the message
	 */
	static String getStyle(String message) {
		final Matcher m = LOG_MATCHER.matcher(message);
		// lookingAt anchors at the start but allows any text after the tag.
		if (m.lookingAt()) {
			return m.group(MESSAGE_REGEXP_GROUP);
		} else {
			return DEFAULT;
		}
	}
}
