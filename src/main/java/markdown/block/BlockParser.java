/*
 * One block parser class whose kind picks its role. Kind 1 wraps a Paragraph and defers
 * containment and start checks to the base class. Kind 0 wraps a Document, accepts any child
 * block, and continues at the current index.
 */
package markdown.block;

import nodes.Block;
import nodes.Document;
import nodes.Paragraph;

import parser.AbstractBlockParser;

public final class BlockParser extends AbstractBlockParser {
    public final Block parser;
    public final int kind;

    /**
     * Any kind other than 1 gets a Document built with argument 1; only kind 1 gets a Paragraph.
     */
    public BlockParser(int kind) {
        this.kind = kind;
        switch (this.kind) {
            case 1:
                this.parser = new Paragraph();
                break;
            default:
                this.parser = new Document(1);
                break;
        }
    }

    @Override
    public void addLine(CharSequence line) {
        // Lines are ignored for every kind; kind 0 only returns early.
        switch (this.kind) {
            case 0:
                return;
        }
    }

    @Override
    public boolean canContain(Block block) {
        switch (this.kind) {
            case 0:
                return true;
            default:
                return super.canContain(block);
        }
    }

    /**
     * The cast follows the constructor: kind 0 holds the Document, and kind 1 holds the Paragraph.
     */
    @Override
    public final Block getBlock() {
        switch (this.kind) {
            case 0:
                return (Document) this.parser;
            default:
                return (Paragraph) this.parser;
        }
    }

    @Override
    public boolean isContainer() {
        switch (this.kind) {
            case 0:
                return true;
            default:
                return super.isContainer();
        }
    }

    /**
     * Kind 0 always matches and keeps the current index, for example index 5 stays 5. Other kinds
     * never start.
     */
    @Override
    public final BlockStartResult tryStart(ParserState parserState) {
        switch (this.kind) {
            case 0:
                return BlockStartResult.ofIndex(parserState.index);
            default:
                return null;
        }
    }

    private final void consumeSequence(CharSequence line) {
    }
}
