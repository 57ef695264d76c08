package tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node that groups child nodes in the order they are added (null children included).
 */
public final class Node {
    public final List<Node> children = new ArrayList<>();

    public void addChild(Node child) {
        children.add(child);
    }
}
