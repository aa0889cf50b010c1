/*
 * Holds a row and column; the empty constructor leaves both zero.
 */
package unnamed;

/**
 * A board cell.
 */
final class Cell {

    int row;
    int col;

    Cell() {
    }

    Cell(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
