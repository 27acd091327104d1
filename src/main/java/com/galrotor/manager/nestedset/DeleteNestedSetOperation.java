package com.galrotor.manager.nestedset;

import org.hibernate.event.spi.EventSource;

/**
 * Closes the gap that a deleted subtree leaves in its nested set tree: the nodes after it, and the
 * right bounds of the nodes that enclosed it, move down by the width of its interval. Call it
 * after the subtree's rows are deleted.
 *
 * @param <N> the node type
 */
public class DeleteNestedSetOperation<N extends NestedSetNode<N>> extends NestedSetOperation<N> {

    private long thread;

    private long right;

    private long span;

    public DeleteNestedSetOperation(N node) {
        super(node);
    }

    public void beforeExecution() {
        thread = node.getNsThread().longValue();
        right = node.getNsRight().longValue();
        span = right - node.getNsLeft().longValue() + 1;
    }

    public void execute(EventSource session) {
        // the subtree's nodes were evicted and lie at or below right, so none of them moves
        shift(session, thread, right, right + 1, -span, null);
    }
}
