package com.galrotor.manager.nestedset;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.event.spi.EventSource;
import org.hibernate.query.Query;

/**
 * Common part of the operations that change the shape of a nested set tree: moving the bounds of
 * the nodes that follow a position, both in the database and in the nodes the session holds.
 *
 * @param <N> the node type
 */
public abstract class NestedSetOperation<N extends NestedSetNode<N>> {

    private static final Logger logger = Logger.getLogger(NestedSetOperation.class);

    /** The node the operation works on. */
    protected N node;

    protected NestedSetOperation(N node) {
        this.node = node;
    }

    /** Work to do before {@link #execute(EventSource)}; computes what the operation changes. */
    public abstract void beforeExecution();

    /** Changes the bounds of the other nodes of the tree. */
    public abstract void execute(EventSource session);

    /**
     * The entity name used in the update statements.
     */
    protected String getEntityName() {
        String entityName = node.getTreeSuperclassEntityName();
        if (entityName == null || entityName.length() == 0) {
            entityName = node.getClass().getName();
        }
        return entityName;
    }

    /**
     * Adds offset to every left bound above leftAbove and to every right bound at or above
     * rightFrom in the thread, in the database and in the nodes of that tree the session holds.
     * Nodes of the excluded subtree (by identity) are left alone.
     */
    protected void shift(EventSource session, long thread, long leftAbove, long rightFrom, long offset, List<N> excluded) {
        if (offset == 0) {
            return;
        }
        String entityName = getEntityName();
        Query updateLeft = session.createQuery("update " + entityName + " n set n.nsLeft = n.nsLeft + :offset "
                + "where n.nsThread = :thread and n.nsLeft > :position");
        updateLeft.setParameter("offset", offset);
        updateLeft.setParameter("thread", thread);
        updateLeft.setParameter("position", leftAbove);
        int leftCount = updateLeft.executeUpdate();

        Query updateRight = session.createQuery("update " + entityName + " n set n.nsRight = n.nsRight + :offset "
                + "where n.nsThread = :thread and n.nsRight >= :position");
        updateRight.setParameter("offset", offset);
        updateRight.setParameter("thread", thread);
        updateRight.setParameter("position", rightFrom);
        int rightCount = updateRight.executeUpdate();

        if (logger.isDebugEnabled()) {
            logger.debug("Nested set thread " + thread + " shifted by " + offset + ": " + leftCount
                    + " left and " + rightCount + " right bounds");
        }

        // the nodes already loaded keep the values they were read with; bring them in line
        List<Object> entities = new ArrayList<Object>(session.getPersistenceContext().getEntitiesByKey().values());
        for (Object entity : entities) {
            if (!(entity instanceof NestedSetNode) || isExcluded(entity, excluded)) {
                continue;
            }
            NestedSetNode<?> loaded = (NestedSetNode<?>) entity;
            if (loaded.getNsThread() == null || loaded.getNsThread().longValue() != thread
                    || !isInTree(entityName, loaded)) {
                continue;
            }
            if (loaded.getNsLeft() != null && loaded.getNsLeft().longValue() > leftAbove) {
                loaded.setNsLeft(loaded.getNsLeft().longValue() + offset);
            }
            if (loaded.getNsRight() != null && loaded.getNsRight().longValue() >= rightFrom) {
                loaded.setNsRight(loaded.getNsRight().longValue() + offset);
            }
        }
    }

    private boolean isInTree(String entityName, NestedSetNode<?> loaded) {
        String name = node.getTreeSuperclassEntityName();
        if (name == null || name.length() == 0) {
            return node.getClass().isInstance(loaded);
        }
        return entityName.equals(loaded.getTreeSuperclassEntityName());
    }

    private boolean isExcluded(Object entity, List<N> excluded) {
        if (excluded != null) {
            for (N n : excluded) {
                if (n == entity) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The node and all its descendants, parents before children.
     */
    protected List<N> collectSubtree(N root) {
        List<N> nodes = new ArrayList<N>();
        collect(root, nodes);
        return nodes;
    }

    private void collect(N current, List<N> nodes) {
        nodes.add(current);
        if (current.getChildren() != null) {
            for (N child : new ArrayList<N>(current.getChildren())) {
                collect(child, nodes);
            }
        }
    }
}
