/*
 * Collects log text in a read-only styled text pane inside a scroll pane. Bytes written to the
 * stream from getLogStream are gathered per line, decoded at each newline and appended on the
 * Swing event thread with a colour chosen by LogMessageStyle, and every byte is also forwarded to
 * an optional external stream. A character counter trims the oldest half of the text once it
 * passes the limit. A right-click popup offers clearing the messages.
 */
package com.torrazo.dspbuilder.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Panel for accumulating messages, maintains a
 * FIFO redirection stream.  Automatically flushes old messages when message buffer is full.
 * 
 */
public class MessagePanel extends JScrollPane {
    /**
     * Once the counted text passes this many characters, the oldest text is removed so that half
     * this amount remains.
     */
    private static final int MAX_BUFFER = 100000; // max buffer length in characters
    private JTextPane textArea;
    private MessageStream logStream;
    /**
     * Characters appended since the last trim or clear; trimming is based on this counter rather
     * than the document length.
     */
    private int count = 0;

    public MessagePanel(OutputStream stream) {
        super(VERTICAL_SCROLLBAR_ALWAYS, HORIZONTAL_SCROLLBAR_NEVER);
        setBorder(BorderFactory.createTitledBorder("Messages"));

        textArea = new JTextPane();
        textArea.setEditable(false);
        textArea.setFont(getFont());
        LogMessageStyle.addStyles(textArea);

        setViewportView(textArea);
        // The given stream may be null, in which case lines only go to the pane.
        logStream = new MessageStream(stream);

        // Create a popup
        final JPopupMenu popup = new JPopupMenu();

        final JMenuItem clear = new JMenuItem("Clear Messages");
        popup.add(clear);
        clear.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                clearMessages();
            }
        });
        final PopupListener popupListener = new PopupListener(popup);
        textArea.addMouseListener(popupListener);
    }

    public void addLogLine(final String line) {

        try {
            Runnable appendLine = new Runnable() {
                @Override
                public void run() {
                    addLogLineInEventThread(line);
                }
            };
            // invokeAndWait cannot be called on the event thread, so there the append is queued;
            // other threads block until the line is in the pane, which keeps lines in write order.
            if (SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(appendLine);
            } else {
                SwingUtilities.invokeAndWait(appendLine);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void addLogLineInEventThread(final String line) {
        // Seek to end of text area

        try {
            // Trim example: count 100010 removes the first 50010 characters and sets count to
            // 50000, then the new line is added.
            if (count > MAX_BUFFER) {
                // Flush half the buffer

                try {
                    textArea.getDocument().remove(0, count - (MAX_BUFFER / 2));
                    count = MAX_BUFFER / 2;
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
            // Counts the line's characters, including its trailing newline.
            count += line.length();

            final StyledDocument doc = textArea.getStyledDocument();
            // A leading tag such as Error or Warning picks the matching style; any other line uses
            // DEFAULT.
            final String styleName = LogMessageStyle.getStyle(line);
            textArea.getStyledDocument().insertString(doc.getLength(), line, doc.getStyle(styleName));

            // Moving the caret to the end scrolls the view to the newest line.
            textArea.setCaretPosition(doc.getLength());
        } catch (BadLocationException e) {
            // Shouldn't get here
            e.printStackTrace();
        }
    }

    public OutputStream getLogStream() {
        return logStream;
    }

    public String getLogData() {
        return textArea.getText();
    }

    /**
     * Resetting the counter makes the next trim measure from an empty pane.
     */
    public void clearMessages() {
        count = 0;
        textArea.setText("");

    }

    class MessageStream extends OutputStream {

        private StringBuilder currentline = new StringBuilder();
        private ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();
        private OutputStream externalStream;

        public MessageStream(OutputStream externalStream) {
            this.externalStream = externalStream;
        }

        @Override
        public void write(int b) throws IOException {
            // Bytes are collected and the whole line is decoded at the newline, in the charset that the writers encode with.
            lineBytes.write(b);
            // Bytes stay buffered until a newline arrives, so a line without a trailing newline is
            // not shown yet; decoding the whole line at once keeps multi-byte characters from
            // being split.
            if ((char) b == '\n') {
                currentline.append(new String(lineBytes.toByteArray(), Charset.defaultCharset()));
                lineBytes.reset();
                // Each line is passed on with its newline, and the builder is emptied so it only
                // ever holds one line.
                addLogLine(currentline.toString());
                currentline.setLength(0);
            }
            // Forwarding happens for every byte, whether or not it ended a line.
            if (externalStream != null) {
                externalStream.write(b);
            }
        }

        // Close the external stream if present
        public void closeExternalStream() throws IOException {
            if (externalStream != null) {
                externalStream.close();
                // After closing, writes go only to the pane, and a second call does nothing.
                externalStream = null;
            }
        }
    }

    public void closeFileStream() throws IOException {
        logStream.closeExternalStream();
    }

    // Class to show the popup when the popup trigger is pressed in the Messages
    // window
    private static class PopupListener extends MouseAdapter {
        private JPopupMenu popup;

        public PopupListener(JPopupMenu popupMenu) {
            this.popup = popupMenu;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Both press and release are checked because the popup trigger fires on either one
         * depending on the platform.
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

    }
}
