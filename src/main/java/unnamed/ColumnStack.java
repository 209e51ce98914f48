/*
 * Keeps a board of block kinds in static arrays shared by every instance, fills it at random, and
 * animates two changes to it: taking the block at slot 0 of a chosen column, and pushing a new
 * column in at index 0. pickTop or pushItems change the state and arm an animation. tick, called
 * once per frame, applies a phase's pending array change on that phase's first frame and then
 * counts a pixel offset down to zero. render draws the grid from one sprite sheet, shifting the
 * moving blocks by that offset. Because cells, columnFill and columnCount are static, constructing
 * a new instance replaces the board for all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColumnStack {
    public static int columnCount;
    /**
     * Indexed [column][slot]. render draws column i as a horizontal line at y = 156 - (i + 2) *
     * blockHeight, so column 0 is lowest and slot 0 is leftmost. Zero means empty and any other
     * value is a block kind.
     */
    public static int[][] cells;
    /**
     * Number of occupied slots in each column, counted from slot 0. The methods here keep blocks
     * below this count and zeros above it.
     */
    public static int[] columnFill;
    public boolean animating;
    /**
     * One-shot flag, set when a phase starts, so that tick makes that phase's array change on its
     * first frame only.
     */
    public boolean pending;
    /**
     * Pixels taken from offsetX on each tick of the idle phase. slideSpeed does the same for
     * offsetY in the slide and push phases.
     */
    public static int dropSpeed;
    public static int slideSpeed;
    public static int stateIdle;
    public static int stateSlide;
    public static int statePush;
    /**
     * Horizontal shift of the selected column in the idle phase. offsetY is the vertical shift of
     * moving blocks, upward in the slide phase and downward in the push phase. Both count down to
     * 0.
     */
    public int offsetX;
    public int offsetY;
    public int state;
    public int selectedColumn;
    public boolean nearFull;

    static {
        stateIdle = 0;
        stateSlide = 1;
        statePush = 2;
    }

    /**
     * Builds a board of columns columns of innerLen slots, with the first fullCount columns full
     * and the rest empty, so fullCount must not exceed columns. Example: (5, 4, 3) gives fills 5,
     * 5, 5, 0 and kinds 1 to 3, each used five times.
     */
    public ColumnStack(int innerLen, int columns, int fullCount) {
        this.nearFull = false;
        this.dropSpeed = 6;
        this.slideSpeed = 6;
        this.pending = true;
        this.columnFill = new int[columns];
        for (int i = 0; i < fullCount; ++i) {
            this.columnFill[i] = innerLen;
        }
        for (int i = fullCount; i < columns; ++i) {
            this.columnFill[i] = 0;
        }
        // Set before initCells, which reads it.
        this.columnCount = columns;
        this.cells = new int[columns][];
        for (int i = 0; i < this.cells.length; ++i) {
            this.cells[i] = new int[innerLen];
        }
        initCells(innerLen, fullCount);
        this.nearFull = false;
    }

    /**
     * Deals kinds 1 to fullCount into the first fullCount columns so that each kind appears
     * exactly n times. There are n copies of each kind and fullCount columns of n slots, so the
     * totals match.
     */
    private static void initCells(int n, int fullCount) {
        int[] itemCounts = new int[fullCount];
        int[] pool = new int[fullCount];
        for (int i = 0; i < fullCount; ++i) {
            itemCounts[i] = n;   // copies left of each kind, starting at one column's length
            pool[i] = i;
        }
        // fills the first fullCount columns at random; a used-up kind leaves the pool
        for (int i = 0; i < fullCount; ++i) {
            for (int j = 0; j < cells[i].length; ++j) {
                // Maps a random int to a position in the current pool, whose length changes as
                // kinds are removed.
                int index = Math.abs(MagnetCanvas.random.nextInt() % pool.length);
                // Example: with pool {0, 2} and nextInt() giving -5, -5 % 2 is -1 and abs gives
                // index 1, so the slot gets kind 3. Stored kinds are pool values plus one, which
                // leaves zero free to mean empty.
                cells[i][j] = pool[index] + 1;
                --itemCounts[pool[index]];
                // The pool.length > 1 test keeps the pool from emptying, which would make the
                // modulo above divide by zero. The last kind runs out exactly on the last slot.
                if (pool.length > 1 && itemCounts[pool[index]] == 0) {
                    // Rebuilds pool without the entry at index by copying the parts before and
                    // after it.
                    int[] array = new int[pool.length];
                    System.arraycopy(pool, 0, array, 0, pool.length);
                    pool = new int[array.length - 1];
                    if (index > 0) {
                        System.arraycopy(array, 0, pool, 0, index);
                        System.arraycopy(array, index + 1, pool, index, array.length - index - 1);
                    } else {
                        // With index 0, array.length - 1 is the same count the other branch would
                        // copy.
                        System.arraycopy(array, index + 1, pool, index, array.length - 1);
                    }
                }
            }
        }
        // clears the columns past columnCount
        for (int i = ColumnStack.columnCount; i < cells.length; ++i) {
            for (int j = 0; j < cells[i].length; ++j) {
                cells[i][j] = 0;
            }
        }
    }

    /**
     * Starts removing the block at slot 0 of column n and returns its kind. The array change waits
     * for the next tick. Column n should hold at least one block, because tick copies
     * columnFill[n] - 1 slots.
     */
    public final int pickTop(int n) {
        this.animating = true;
        this.pending = true;
        this.state = ColumnStack.stateIdle;
        this.offsetX = BlockStack.blockWidth;
        this.offsetY = BlockStack.blockHeight;
        this.selectedColumn = n;
        return cells[n][0];
    }

    /**
     * Advances the current animation by one frame. The state checks follow one another, so when
     * the idle phase switches to the slide phase, the slide phase runs in the same call.
     */
    public final void tick() {
        if (this.animating) {
            if (this.state == ColumnStack.stateIdle) {
                if (this.pending) {
                    // Shifts slots 1 to fill - 1 down one place, dropping slot 0. The vacated top
                    // slot is then zeroed and the fill reduced. Example: fill 3 holding {4, 2, 5}
                    // becomes {2, 5, 0} with fill 2.
                    System.arraycopy(cells[this.selectedColumn], 1, cells[this.selectedColumn], 0, columnFill[this.selectedColumn] - 1);
                    cells[this.selectedColumn][columnFill[this.selectedColumn] - 1] = 0;
                    --columnFill[this.selectedColumn];
                    this.pending = false;
                }
                // Example: if blockWidth were 16, offsetX would go 10, 4, then -2, clamped to 0,
                // so the idle phase lasts three ticks.
                this.offsetX -= dropSpeed;
                if (this.offsetX < 0) {
                    this.offsetX = 0;
                }
                if (this.offsetX <= 0) {
                    this.state = ColumnStack.stateSlide;
                    this.pending = true;
                    this.offsetY = BlockStack.blockHeight;
                }
            }
            if (this.state == ColumnStack.stateSlide) {
                if (this.pending) {
                    // Walks up from the selected column while the next column is longer. It moves
                    // the next column's slots beyond this column's fill down into this column and
                    // swaps the two fills. Example: fills 2 and 4 move slots 2 and 3 down and
                    // leave fills 4 and 2; the walk then compares the next pair using the new fill
                    // of 2.
                    for (int column = this.selectedColumn; column < columnCount - 1 &&
                            columnFill[column + 1] > columnFill[column]; ++column) {
                        System.arraycopy(cells[column + 1], columnFill[column], cells[column],
                                columnFill[column], columnFill[column + 1] - columnFill[column]);
                        // Zeros the moved slots so that the column above keeps only zeros past its
                        // new fill.
                        for (int i = columnFill[column]; i < columnFill[column + 1]; ++i) {
                            cells[column + 1][i] = 0;
                        }
                        int temp = columnFill[column];
                        columnFill[column] = columnFill[column + 1];
                        columnFill[column + 1] = temp;
                    }
                    this.pending = false;
                }
                this.offsetY -= slideSpeed;
                if (this.offsetY < 0) {
                    this.offsetY = 0;
                }
                // Once animating is false, render draws every block in place whatever the state.
                if (this.offsetY <= 0) {
                    this.animating = false;
                    this.offsetY = BlockStack.blockHeight;
                }
            }
            // No array change here, because pushItems has already made it. Only the offset moves.
            if (this.state == ColumnStack.statePush) {
                this.offsetY -= slideSpeed;
                if (this.offsetY <= 0) {
                    this.offsetY = 0;
                }
                if (this.offsetY <= 0) {
                    this.animating = false;
                    this.offsetY = 0;
                }
            }
        }
    }

    /**
     * Inserts array as a new column 0 and moves every column up one. If the top column already
     * holds blocks, it changes nothing and returns false. Otherwise it arms the push animation and
     * returns true.
     */
    public final boolean pushItems(int[] array) {
        if (columnFill[columnCount - 1] > 0) {
            return false;
        }
        // Copies from the top down so that each column is read before it is overwritten. Column 0
        // keeps its old contents until array replaces them.
        for (int i = columnCount - 1; i > 0; --i) {
            System.arraycopy(cells[i - 1], 0, cells[i], 0, cells[i - 1].length);
            columnFill[i] = columnFill[i - 1];
        }
        // array must be no longer than a column. Slots past it are cleared of the blocks that
        // moved up.
        System.arraycopy(array, 0, cells[0], 0, array.length);
        for (int i = array.length; i < cells[0].length; ++i) {
            cells[0][i] = 0;
        }
        columnFill[0] = array.length;
        this.animating = true;
        this.state = ColumnStack.statePush;
        // render draws every block one block lower, and tick raises them into place.
        this.offsetY = BlockStack.blockHeight;
        return true;
    }

    /**
     * True when the column just below the top has blocks, so the next pushItems would fill the top
     * column. Needs at least two columns.
     */
    public final void checkNearFull() {
        this.nearFull = (columnFill[columnCount - 2] > 0);
    }

    /**
     * Indices outside 0 to columnCount - 1 give false rather than an exception.
     */
    public static boolean isColumnFilled(int n) {
        if (n < columnCount && n >= 0) {
            if (columnFill[n] > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Draws each non-empty slot as one frame of elementsImage at x = blockWidth * (slot + 1), y =
     * 156 - (column + 2) * blockHeight, adding the phase's offset to the moving blocks. Kinds 1 to
     * 5 come from the sheet's first row as frame kind - 1, and kinds 6 and up from the second row
     * as frame kind - 6, so kind 7 shows frame 1 of row 1.
     */
    public final void render(Graphics g) {
        int spriteRow = 0;
        int index = 0;
        if (!this.animating) {
            for (int i = 0; i < this.cells.length; ++i) {
                for (int j = 0; j < this.cells[i].length; ++j) {
                    if (this.cells[i][j] != 0) {
                        if (this.cells[i][j] < 6) {
                            spriteRow = 0;
                            index = this.cells[i][j] - 1;
                        } else {
                            spriteRow = 1;
                            index = this.cells[i][j] - 6;
                        }
                        // clipRect narrows the current clip to this block's cell.
                        g.clipRect(BlockStack.blockWidth * (j + 1), 156 - (i + 2) * BlockStack.blockHeight, BlockStack.blockWidth, BlockStack.blockHeight);
                        // Shifting the sheet left by index frames shows only that frame through
                        // the clip.
                        g.drawImage(MagnetCanvas.elementsImage, BlockStack.blockWidth * (j + 1) -
                                BlockStack.blockWidth * index, 156 - (i + 2) * BlockStack.blockHeight -
                                BlockStack.blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
                        // Restores the full 176 by 208 clip. clipRect only intersects with the
                        // existing clip, so without this reset the next cell would be clipped
                        // away.
                        g.setClip(0, 0, 176, 208);
                    }
                }
            }
        } else if (this.state == ColumnStack.stateIdle) {
            for (int i = 0; i < this.cells.length; ++i) {
                if (i != this.selectedColumn) {
                    for (int j = 0; j < this.cells[i].length; ++j) {
                        if (this.cells[i][j] != 0) {
                            if (this.cells[i][j] < 6) {
                                spriteRow = 0;
                                index = this.cells[i][j] - 1;
                            } else {
                                spriteRow = 1;
                                index = this.cells[i][j] - 6;
                            }
                            g.clipRect(BlockStack.blockWidth * (j + 1), 156 - (i + 2) * BlockStack.blockHeight, BlockStack.blockWidth, BlockStack.blockHeight);
                            g.drawImage(MagnetCanvas.elementsImage, BlockStack.blockWidth * (j + 1) -
                                    BlockStack.blockWidth * index, 156 - (i + 2) * BlockStack.blockHeight -
                                    BlockStack.blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, 176, 208);
                        }
                    }
                } else {
                    for (int j = 0; j < this.cells[i].length; ++j) {
                        if (this.cells[i][j] != 0) {
                            if (this.cells[i][j] < 6) {
                                spriteRow = 0;
                                index = this.cells[i][j] - 1;
                            } else {
                                spriteRow = 1;
                                index = this.cells[i][j] - 6;
                            }
                            g.clipRect(BlockStack.blockWidth * (j + 1) + this.offsetX,
                                    156 - (i + 2) * BlockStack.blockHeight,
                                    BlockStack.blockWidth, BlockStack.blockHeight);
                            g.drawImage(MagnetCanvas.elementsImage, BlockStack.blockWidth * (j + 1) -
                                    BlockStack.blockWidth * index + this.offsetX,
                                    156 - (i + 2) * BlockStack.blockHeight -
                                            BlockStack.blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, 176, 208);
                        }
                    }
                }
            }
        } else if (this.state == ColumnStack.stateSlide) {
            for (int i = 0; i < this.cells.length; ++i) {
                if (i <= this.selectedColumn) {
                    for (int j = 0; j < this.cells[i].length; ++j) {
                        if (this.cells[i][j] != 0) {
                            if (this.cells[i][j] < 6) {
                                spriteRow = 0;
                                index = this.cells[i][j] - 1;
                            } else {
                                spriteRow = 1;
                                index = this.cells[i][j] - 6;
                            }
                            g.clipRect(BlockStack.blockWidth * (j + 1), 156 - (i + 2) * BlockStack.blockHeight, BlockStack.blockWidth, BlockStack.blockHeight);
                            g.drawImage(MagnetCanvas.elementsImage, BlockStack.blockWidth * (j + 1) -
                                    BlockStack.blockWidth * index, 156 - (i + 2) * BlockStack.blockHeight -
                                    BlockStack.blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, 176, 208);
                        }
                    }
                } else {
                    for (int j = 0; j < this.cells[i].length; ++j) {
                        if (this.cells[i][j] != 0) {
                            if (j >= this.columnFill[this.selectedColumn]) {
                                if (this.cells[i][j] < 6) {
                                    spriteRow = 0;
                                    index = this.cells[i][j] - 1;
                                } else {
                                    spriteRow = 1;
                                    index = this.cells[i][j] - 6;
                                }
                                g.clipRect(BlockStack.blockWidth * (j + 1), 156 - (i + 2) * BlockStack.blockHeight - this.offsetY,
                                        BlockStack.blockWidth, BlockStack.blockHeight);
                                g.drawImage(MagnetCanvas.elementsImage, BlockStack.blockWidth * (j + 1) -
                                                BlockStack.blockWidth * index, 156 - (i + 2) * BlockStack.blockHeight -
                                                BlockStack.blockHeight * spriteRow - this.offsetY,
                                        Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, 176, 208);
                            } else {
                                if (this.cells[i][j] < 6) {
                                    spriteRow = 0;
                                    index = this.cells[i][j] - 1;
                                } else {
                                    spriteRow = 1;
                                    index = this.cells[i][j] - 6;
                                }
                                g.clipRect(BlockStack.blockWidth * (j + 1), 156 - (i + 2) * BlockStack.blockHeight,
                                        BlockStack.blockWidth, BlockStack.blockHeight);
                                g.drawImage(MagnetCanvas.elementsImage, BlockStack.blockWidth * (j + 1) -
                                        BlockStack.blockWidth * index,
                                        156 - (i + 2) * BlockStack.blockHeight -
                                                BlockStack.blockHeight * spriteRow, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, 176, 208);
                            }
                        }
                    }
                }
            }
        } else if (this.state == ColumnStack.statePush) {
            for (int i = 0; i < this.cells.length; ++i) {
                for (int j = 0; j < this.cells[i].length; ++j) {
                    if (this.cells[i][j] != 0) {
                        if (this.cells[i][j] < 6) {
                            spriteRow = 0;
                            index = this.cells[i][j] - 1;
                        } else {
                            spriteRow = 1;
                            index = this.cells[i][j] - 6;
                        }
                        g.clipRect(BlockStack.blockWidth * (j + 1),
                                156 - (i + 2) * BlockStack.blockHeight + this.offsetY,
                                BlockStack.blockWidth, BlockStack.blockHeight);
                        g.drawImage(MagnetCanvas.elementsImage, BlockStack.blockWidth * (j + 1) -
                                BlockStack.blockWidth * index,
                                156 - (i + 2) * BlockStack.blockHeight -
                                        BlockStack.blockHeight * spriteRow + this.offsetY,
                                Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 176, 208);
                    }
                }
            }
        }
    }
}
