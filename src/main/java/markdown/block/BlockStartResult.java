/*
 * Result of a block start attempt: a new index or a new column, plus a flag for replacing the
 * active block.
 */
package markdown.block;

public final class BlockStartResult {
    public boolean replaceActive;
    public int newIndex;
    public int newColumn;

    public BlockStartResult(int newIndex, int newColumn, boolean replaceActive) {
        this.newIndex = newIndex;
        this.newColumn = newColumn;
        this.replaceActive = replaceActive;
    }

    /**
     * Fills only the index and leaves the column at -1.
     */
    public static BlockStartResult ofIndex(int newIndex) {
        return new BlockStartResult(newIndex, -1, false);
    }

    public BlockStartResult() {
    }
}
