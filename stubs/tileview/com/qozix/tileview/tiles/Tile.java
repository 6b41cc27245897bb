/*
 * Stand-in for TileView's tile (com.qozix.tileview.tiles.Tile): one cell of a detail level, with
 * the level's data and the cell's place in the level's grid.
 */
package com.qozix.tileview.tiles;

public class Tile {
    private final Object mData;
    private final int mRow;
    private final int mColumn;

    public Tile(Object data, int row, int column) {
        mData = data;
        mRow = row;
        mColumn = column;
    }

    public Object getData() {
        return mData;
    }

    public int getRow() {
        return mRow;
    }

    public int getColumn() {
        return mColumn;
    }
}
