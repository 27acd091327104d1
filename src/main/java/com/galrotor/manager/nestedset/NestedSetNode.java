package com.galrotor.manager.nestedset;

import java.util.Set;

/**
 * A node of a tree stored as a nested set: every node carries the thread (the tree it belongs to)
 * and the left and right bounds of its interval. A node's interval contains the intervals of all
 * its descendants, so a subtree is read with a single range query.
 *
 * @param <N> the node type
 */
public interface NestedSetNode<N extends NestedSetNode<N>> extends Cloneable {

    /** The persistent id; 0 for a node not yet saved. */
    long getId();

    N getParent();

    void setParent(N parent);

    Set<N> getChildren();

    /** Links the child below this node. */
    void addChild(N child);

    /** Unlinks the child from this node and returns it. */
    N removeChild(N child);

    Long getNsThread();

    void setNsThread(Long nsThread);

    Long getNsLeft();

    void setNsLeft(Long nsLeft);

    Long getNsRight();

    void setNsRight(Long nsRight);

    /** The entity name under which all nodes of the tree are queried. */
    String getTreeSuperclassEntityName();

    /** The properties of the entity, other than id and the nested set bounds, that queries group by. */
    String[] getTreeSuperclassPropertiesForGrouping();

    /** A copy of this node alone, without its children. */
    Object clone();
}
