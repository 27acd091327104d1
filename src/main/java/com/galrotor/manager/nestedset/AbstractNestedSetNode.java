package com.galrotor.manager.nestedset;

/**
 * Base class of nested set nodes: holds the thread and the bounds and links children. Subclasses
 * keep the parent and the children and give the entity name in
 * {@link #treeSuperclassEntityName}.
 *
 * @param <N> the node type
 */
public abstract class AbstractNestedSetNode<N extends NestedSetNode<N>> implements NestedSetNode<N> {

    /** The tree the node belongs to. */
    protected Long nsThread;

    /** The left bound of the node's interval. */
    protected Long nsLeft;

    /** The right bound of the node's interval. */
    protected Long nsRight;

    /** The entity name under which all nodes of the tree are queried. */
    protected String treeSuperclassEntityName;

    public Long getNsThread() {
        return nsThread;
    }

    public void setNsThread(Long nsThread) {
        this.nsThread = nsThread;
    }

    public Long getNsLeft() {
        return nsLeft;
    }

    public void setNsLeft(Long nsLeft) {
        this.nsLeft = nsLeft;
    }

    public Long getNsRight() {
        return nsRight;
    }

    public void setNsRight(Long nsRight) {
        this.nsRight = nsRight;
    }

    public String getTreeSuperclassEntityName() {
        return treeSuperclassEntityName;
    }

    @SuppressWarnings("unchecked")
    public void addChild(N child) {
        child.setParent((N) this);
        getChildren().add(child);
    }

    public N removeChild(N child) {
        getChildren().remove(child);
        child.setParent(null);
        return child;
    }

    public abstract Object clone();
}
