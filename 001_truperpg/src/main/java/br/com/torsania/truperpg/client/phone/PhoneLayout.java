/*
 * Works out where the phone frame sits on screen and derives the inner regions from it. of sizes
 * and places the frame for the given screen. Most other accessors scale 200-wide design units by
 * the frame's actual width. They stack the status bar, header, tabs and content from the top, and
 * anchor the home screen's single row of five icons near the bottom.
 */
package br.com.torsania.truperpg.client.phone;

public record PhoneLayout(int screenWidth, int screenHeight, int x, int y, int width, int height) {
    public static final int PHONE_WIDTH = 200;
    public static final int PHONE_HEIGHT = 440;
    /**
     * Height-to-width ratio. Note that 200 × 2.1666667 rounds to 433, not the 440 of PHONE_HEIGHT.
     */
    private static final float ASPECT = 2.1666667f;
    private static final float MAX_HEIGHT_RATIO = 0.65f;
    private static final int MARGIN_RIGHT = 12;
    private static final int HOME_ICON_COUNT = 5;

    public static PhoneLayout of(int screenWidth, int screenHeight) {
        // Example: a 1920×1080 screen caps height at 702, so 440 stands. Width rounds
        // 440/2.1666667 to 203, which is clamped to 200, and height then becomes 433. x is 1708
        // and y is 323.
        int maxHeight = Math.round(screenHeight * MAX_HEIGHT_RATIO);
        int height = Math.min(PHONE_HEIGHT, maxHeight);
        int width = Math.round(height / ASPECT);
        width = Math.min(PHONE_WIDTH, width);
        height = Math.round(width * ASPECT);

        // On narrow screens the width is refit to leave 24 pixels of room, but it never drops
        // below 168 pixels. Height follows from the aspect ratio.
        if (width > screenWidth - 24) {
            width = Math.max(168, screenWidth - 24);
            height = Math.round(width * ASPECT);
        }

        int x = screenWidth - width - MARGIN_RIGHT;
        // Centred vertically, but kept at least 8 pixels below the top.
        int y = Math.max(8, (screenHeight - height) / 2);

        return new PhoneLayout(screenWidth, screenHeight, x, y, width, height);
    }

    public float scaleFactor() {
        return width / (float) PHONE_WIDTH;
    }

    public int scale(int value) {
        // Rounds and never returns less than 1, so even tiny design values still give at least one
        // pixel.
        return Math.max(1, Math.round(value * scaleFactor()));
    }

    public int outerRight() {
        return x + width;
    }

    public int outerBottom() {
        return y + height;
    }

    public int innerLeft() {
        return x + scale(6);
    }

    public int innerRight() {
        return outerRight() - scale(6);
    }

    public int innerTop() {
        return y + scale(6);
    }

    public int innerBottom() {
        return outerBottom() - scale(6);
    }

    public int innerWidth() {
        return innerRight() - innerLeft();
    }

    public int statusBottom() {
        return innerTop() + scale(24);
    }

    public int headerBottom() {
        return statusBottom() + scale(18);
    }

    public int tabsTop() {
        return headerBottom() + scale(8);
    }

    public int tabsBottom() {
        return tabsTop() + scale(18);
    }

    public int contentTop() {
        return tabsBottom() + scale(8);
    }

    public int contentBottom() {
        return innerBottom() - scale(14);
    }

    public int contentHeight() {
        return contentBottom() - contentTop();
    }

    public int centerX() {
        return x + width / 2;
    }

    public int homeIconGapX() {
        return scale(5);
    }

    public int homeIconSize() {
        int gap = homeIconGapX();
        int available = innerWidth() - scale(4);
        // The five icons share the inner width, minus a 4-unit inset and four gaps, and are then
        // clamped to between 30 and 42 scaled units. At scale 1 that is (188 - 4 - 20) / 5 = 32.
        int size = (available - gap * (HOME_ICON_COUNT - 1)) / HOME_ICON_COUNT;
        return Math.max(scale(30), Math.min(scale(42), size));
    }

    public int homeLabelHeight() {
        return 0;
    }

    public int homeGridTop() {
        int iconSize = homeIconSize();
        int bottomChrome = scale(20);
        // The single icon row ends 20 scaled units above the inner bottom, leaving room for the
        // bottom chrome.
        return innerBottom() - bottomChrome - iconSize;
    }

    public int homeRowWidth() {
        int iconSize = homeIconSize();
        int gap = homeIconGapX();
        return HOME_ICON_COUNT * iconSize + (HOME_ICON_COUNT - 1) * gap;
    }

    public int homeRowStartX() {
        return centerX() - homeRowWidth() / 2;
    }

    public int homeFadeTop() {
        return innerTop() + scale(36);
    }

    public boolean contains(double mouseX, double mouseY) {
        // All four edges are inclusive.
        return mouseX >= x && mouseX <= outerRight() && mouseY >= y && mouseY <= outerBottom();
    }
}
