package com.torrazo.dspbuilder.simulation.templates;

/**
 * Helper class used to determine the position of MASK parameters on a GUI dialog.
 */
public final class CoordInfo {

    private static final int DEFAULT_GAP_Y = 30;
    private static final int DEFAULT_GAP_X = 30;
    private static final int DEFAULT_MARGIN_Y = 10;
    private static final int DEFAULT_MARGIN_X = 10;
    /**
     * Tallest control in the current row; startNewRow advances y by this plus gapY, then resets
     * it.
     */
    private int maxHeight = 0;
    private static final int ALLOWED_WIDTH = 700;
    private int marginX = DEFAULT_MARGIN_X;
    private int marginY = DEFAULT_MARGIN_Y;
    private int x = marginX;
    private int y = marginY;
    private int gapX;
    private int gapY;
    private static final int  DESCRIPTION_HEIGHT = 60;

    /**
     * Construct a CoordInfo object with the default gap and margin sizes.
     */
    public CoordInfo() {
        this.gapX = DEFAULT_GAP_X;
        this.gapY = DEFAULT_GAP_Y;
    }

    /**
     * Constructor for the coordinate info object.
     * @param gapX The horizontal gap size.
     * @param gapY The vertical gap size.
     * @param margX The horizontal margin
     * @param margY The vertical margin
     */
    public CoordInfo(int gapX, int gapY, int margX, int margY) {
        this.gapX = gapX;
        this.gapY = gapY;

        // A negative margin keeps the default of 10 for that axis.
        if (margX >= 0) {
            this.marginX = margX;
            this.x = margX;
        }
        if (margY >= 0) {
            this.marginY = margY;
            this.y = margY;
        }
    }

    /**
     * @param width  Width of the control.
     * @param height Height of the control
     * @return The bounding rectangle "[left top right bottom]" of the next free position in the dialog.
     */
    public String getNextPosition(int width, int height) {
        // A control at the start of a row is never wrapped, even when wider than 700. With gapX
        // 30, x=610 and width 100, the sum 740 exceeds 700 and a new row starts.
        if (this.x != this.marginX) {
            if (this.x + this.gapX + width > ALLOWED_WIDTH) {
                startNewRow();
            }
        }

        // Calculate the next position.
        StringBuilder position = new StringBuilder();
        // With defaults, a first call with (100, 20) gives "[10 10 110 30]" and leaves x at 140.
        position.append('[');
        position.append(this.x);
        position.append(' ');
        position.append(this.y);
        position.append(' ');
        position.append(this.x + width);
        position.append(' ');
        position.append(this.y + height);
        position.append(']');

        // New current x pos.
        this.x += width + this.gapX;

        // The maximum height of the row is kept track of for the row wrap.
        this.maxHeight = Math.max(this.maxHeight, height);

        return position.toString();
    }

    public void addDescription() {
	 // Moves down 60 without resetting x or the row height.
	 this.y += DESCRIPTION_HEIGHT;
    }

    public void startNewRow() {
        this.x = this.marginX;
        this.y += this.maxHeight + this.gapY;
        this.maxHeight = 0;
    }
}
