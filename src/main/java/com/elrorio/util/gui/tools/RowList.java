package com.elrorio.util.gui.tools;

/**
 * A model whose rows can be reordered; each move returns the row's new index.
 */
public interface RowList {
    /**
     * The returned index lets a caller keep track of the moved row.
     */
    int moveUp(int index);

    int moveDown(int index);
}
