/*
 * Recognizes the start of a block quote line and computes the column where its content begins. A
 * BlockQuote node is created once per instance and returned as its block.
 */
package markdown.block;

import nodes.Block;
import nodes.BlockQuote;

import parser.AbstractBlockParser;

public final class BlockQuoteStart extends AbstractBlockParser {
    public final BlockQuote blockQuote = new BlockQuote();

    /**
     * A marker counts only at indent below 4, at an index inside the line, on a '>' character; an
     * index equal to the line length gives false.
     */
    public static boolean isBlockQuoteMarker(ParserState parserState, int index) {
        CharSequence line = parserState.line;
        if (parserState.indent >= 4 || index >= line.length() || line.charAt(index) != '>') {
            return false;
        }
        return true;
    }

    @Override
    public final Block getBlock() {
        return this.blockQuote;
    }

    @Override
    public final BlockStartResult tryStart(ParserState parserState) {
        int nextNonSpace = parserState.nextNonSpace;
        if (!isBlockQuoteMarker(parserState, nextNonSpace)) {
            return null;
        }
        // Example: line "> a" at column 0 with indent 0 puts the marker at column 0. The space at
        // index 1 moves content to column 2; with no space it would start at column 1.
        int markerColumn = parserState.column + parserState.indent;
        int newColumn = markerColumn + 1;
        CharSequence line = parserState.line;
        int afterMarker = nextNonSpace + 1;
        if (afterMarker < line.length()) {
            char next = line.charAt(afterMarker);
            // an optional tab or space after '>' belongs to the marker
            if (next == '\t' || next == ' ') {
                newColumn = markerColumn + 2;
            }
        }
        // newIndex is -1 because the result is given as a column only.
        return new BlockStartResult(-1, newColumn, false);
    }
}
