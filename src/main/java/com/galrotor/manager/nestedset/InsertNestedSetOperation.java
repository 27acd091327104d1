package com.galrotor.manager.nestedset;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.hibernate.Session;
import org.hibernate.event.spi.EventSource;

/**
 * Places a node and its descendants into a nested set tree, either as a new subtree (right bound
 * 0: the subtree goes in at the left position, which is the right bound of the new parent) or in
 * the place of the node's stored subtree (right bound given: the subtree replaces the interval
 * left..right).
 * <p>
 * {@link #beforeExecution()} numbers the subtree from the left position and works out by how much
 * the following nodes must move ({@link #getShiftOffset()}); {@link #execute(EventSource)} moves
 * them; {@link #recalculateNesteSetTree(NestedSetNode, long, long, Session)} numbers the subtree
 * again and gives its new right bound. The saved nodes of the subtree, whose stored bounds the
 * caller then writes, are in {@link #getUpdatedNodesLeft()} and {@link #getUpdatedNodesRight()}.
 *
 * @param <N> the node type
 */
public class InsertNestedSetOperation<N extends NestedSetNode<N>> extends NestedSetOperation<N> {

    private final long thread;

    private final long left;

    private final long right;

    private long shiftOffset = 0;

    private SortedSet<N> updatedNodesLeft;

    private SortedSet<N> updatedNodesRight;

    public InsertNestedSetOperation(N node, long thread, long left, long right) {
        super(node);
        this.thread = thread;
        this.left = left;
        this.right = right;
    }

    public void beforeExecution() {
        long newRight = recalculateNesteSetTree(node, thread, left, null);
        long newSpan = newRight - left + 1;
        long oldSpan = right == 0 ? 0 : right - left + 1;
        shiftOffset = newSpan - oldSpan;
    }

    /**
     * Moves the nodes after the insert position (and the right bounds of the enclosing nodes) by
     * the shift offset.
     */
    public void execute(EventSource session) {
        long position = right == 0 ? left : right;
        shift(session, thread, position, position, shiftOffset, collectSubtree(node));
    }

    /**
     * Numbers the subtree of the node depth first, starting with the given left bound, and puts
     * it into the given thread.
     *
     * @return the right bound of the node
     */
    public long recalculateNesteSetTree(N node, long thread, long left, Session session) {
        updatedNodesLeft = new TreeSet<N>(new BoundComparator(true));
        updatedNodesRight = new TreeSet<N>(new BoundComparator(false));
        return number(node, thread, left);
    }

    private long number(N current, long thread, long left) {
        current.setNsThread(thread);
        current.setNsLeft(left);
        long next = left + 1;
        if (current.getChildren() != null) {
            List<N> children = new ArrayList<N>(current.getChildren());
            for (N child : children) {
                next = number(child, thread, next) + 1;
            }
        }
        current.setNsRight(next);
        if (current.getId() != 0) {
            updatedNodesLeft.add(current);
            updatedNodesRight.add(current);
        }
        return next;
    }

    /** By how much the nodes after the subtree move; 0 when the subtree keeps its size. */
    public long getShiftOffset() {
        return shiftOffset;
    }

    /** The saved nodes of the subtree, by left bound. */
    public SortedSet<N> getUpdatedNodesLeft() {
        return updatedNodesLeft;
    }

    /** The saved nodes of the subtree, by right bound. */
    public SortedSet<N> getUpdatedNodesRight() {
        return updatedNodesRight;
    }

    private class BoundComparator implements Comparator<N> {
        private final boolean byLeft;

        BoundComparator(boolean byLeft) {
            this.byLeft = byLeft;
        }

        public int compare(N a, N b) {
            Long va = byLeft ? a.getNsLeft() : a.getNsRight();
            Long vb = byLeft ? b.getNsLeft() : b.getNsRight();
            return va.compareTo(vb);
        }
    }
}
