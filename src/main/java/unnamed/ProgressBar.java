/*
 * Counts hits on a yellow 102 by 14 bar at (3, 31), drawing one red segment per hit, with the
 * newest segment growing in as decay is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    public static int barWidth;
    public static int barHeight;
    public boolean filled;
    public int trailWidth;
    public int hits;
    public static int decayStep;
    public static int maxCount;
    public boolean nearFull;

    static {
        ProgressBar.maxCount = 15;
        ProgressBar.barWidth = 102;
        ProgressBar.barHeight = 14;
        ProgressBar.decayStep = 1;
    }

    public ProgressBar() {
        this.hits = 0;
        this.filled = false;
        this.nearFull = false;
    }

    public final void increment() {
        this.filled = true;
        ++this.hits;
        // The trail starts at one segment, 102 / 15 = 6 pixels, and hides the newest segment.
        // decay then uncovers one pixel per call, so the segment shows fully after six calls.
        this.trailWidth = ProgressBar.barWidth / ProgressBar.maxCount;
    }

    public final void decay() {
        if (this.filled) {
            this.trailWidth -= ProgressBar.decayStep;
        }
        if (this.trailWidth <= 0) {
            this.trailWidth = 0;
        }
    }

    public final boolean isFull() {
        // True only from the sixteenth hit on, while updateNearFull is set from the fourteenth.
        if (this.hits > ProgressBar.maxCount) {
            return true;
        }
        return false;
    }

    public final void updateNearFull() {
        this.nearFull = (this.hits >= ProgressBar.maxCount - 1);
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 0);
        g.fillRect(3, 31, ProgressBar.barWidth, ProgressBar.barHeight);
        if (this.hits > 0) {
            // Integer division leaves 15 hits at 90 of 102 pixels.
            final int n = ProgressBar.barWidth / ProgressBar.maxCount * this.hits;
            g.setColor(255, 0, 0);
            g.fillRect(3, 31, n - this.trailWidth, ProgressBar.barHeight);
        }
    }
}
