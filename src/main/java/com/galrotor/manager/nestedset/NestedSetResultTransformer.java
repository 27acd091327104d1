package com.galrotor.manager.nestedset;

import com.galrotor.manager.configuration.dao.hibernate.ConfigurationDaoImpl;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.Property;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.hibernate.StaleObjectStateException;
import org.hibernate.transform.ResultTransformer;

/**
 * Nested set specific {@link ResultTransformer}.
 * 
 * @param <N> the generic type
 */
public class NestedSetResultTransformer<N extends NestedSetNode> implements ResultTransformer {
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 4471374068485208936L;
    
    /** The root node. */
    N rootNode;
    
    /** The current parent. */
    N currentParent;
    
    /** The id of the user whose preferences are processed. */
    long userId;
    
    /** The Constant logger. */
    private static final Logger logger = Logger.getLogger(NestedSetResultTransformer.class);

    /**
	 * NestedSetResultTransformer.
	 */
	public NestedSetResultTransformer() {
		this.rootNode = null;
		this.currentParent = null;
		this.userId = 0;
	}

	/**
	 * NestedSetResultTransformer.
	 * 
	 * @param userId the user id
	 */
	public NestedSetResultTransformer(long userId) {
		this.rootNode = null;
		this.currentParent = null;
		this.userId = userId;
	}
	
	/**
	 * NestedSetResultTransformer.
	 * 
	 * @param rootNode the root node
	 */
	public NestedSetResultTransformer(N rootNode) {
        this.rootNode = rootNode;
        this.currentParent = this.rootNode;
        this.userId = 0;
    }
    
    /* (non-Javadoc)
     * @see org.hibernate.transform.ResultTransformer#transformTuple(java.lang.Object[], java.lang.String[])
     */
    public Object transformTuple(Object[] objects, String[] aliases) {
        
    	// Rows must arrive in nsLeft order, parent before child, and objects[0] must be the node.
    	// The first row becomes the root unless a root was passed in. Every other node is attached
    	// to currentParent, and currentParent then moves down to that node, so the next row is
    	// tried as its child first.
    	N objNode = (N) objects[0];
    	
    	try {
        	//this case for setting the preferences in context for the user
        	//  and properties that are preferences only.
        	Set<ConfigurationValue> values = null;
        	if (objNode instanceof Property)
        	{
        		Property prop = (Property) objNode;
        		if (prop.isPreference()) {
        			// The filter works on a copy of the value set, so the loaded entity keeps the
        			// values of every user.
        			values = prop.getValues();
        			prop.setValues(new TreeSet<ConfigurationValue>((SortedSet<ConfigurationValue>) values));
            		ConfigurationDaoImpl.processPreferences(prop, userId);
        		}
        	}
    		
	        N nestedSetNode = null;
	        // A clone is attached instead of the loaded entity, so the tree built here is separate
	        // from the session's instances.
	        nestedSetNode = (N) objNode.clone();
	        if (values != null) {
	            ((Property) objNode).setValues(values);
	        }
	        if(rootNode == null)
	        {
	            rootNode = nestedSetNode;
	            currentParent = rootNode;
	            return nestedSetNode;
	        }
	        
	        // Ids are compared with != on whatever getId returns, so for boxed ids this is a
	        // reference comparison and equal ids can still take this branch. findParentInTree then
	        // resolves it with equals.
	        if (nestedSetNode.getParent().getId() != currentParent.getId())
	        {
	            N foundParent = findParentInTree(nestedSetNode.getParent().getId(), currentParent);
	            if (foundParent == null)
	            {
	                // A node whose parent is not on the current ancestor chain is dropped.
	                // currentParent is left unchanged in that case.
	                return null;
	            }
	            currentParent = foundParent;
	        }
	        currentParent.addChild(nestedSetNode);
	    
	        currentParent = nestedSetNode;
	        // Only the root row returns a value, and every later row returns null. The result list
	        // therefore holds the root followed by nulls, and transformList passes it through as
	        // it is.
	        return null;
    	}
    	catch (Exception ex)
    	{
    		// Any failure, including a null parent, a failed clone or an error in preference
    		// processing, is reported as a StaleObjectStateException for this node.
    		logger.error("Error while transformTuple , Throwing StaleObjectStateException");
    		logger.error("Error while transformTuple , configuration class (" + objNode.getClass().getName() + ") " 
    				+ " and configure id " + objNode.getId());
    		throw new StaleObjectStateException(objNode.getClass().getName(), objNode.getId());
    	}
    }
    
    /**
     * Find parent in tree.
     * 
     * @param parentId the parent id
     * @param startNode the start node
     * 
     * @return the parent node, or null if it is not an ancestor of the start node
     */
    private N findParentInTree(Serializable parentId, N startNode)
    {
        // This walks up from startNode through getParent until an id equals parentId. It returns
        // null once it reaches a node with no parent without finding a match.
        if(!parentId.equals(startNode.getId()) &&
                startNode.getParent() != null)
        {
            return findParentInTree(parentId, (N) startNode.getParent());
        }
        if (parentId.equals(startNode.getId()))
        {
            return startNode;
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.hibernate.transform.ResultTransformer#transformList(java.util.List)
     */
    public List transformList(List list) {
        return list;
    }
    
    /* 
     * Uses the class name hash to validate equivalence of different nested set transformers
     */
    @Override
    public int hashCode() {
        // All instances share one hash and compare equal, so two transformers count as equivalent
        // even when their userId, root or state differ.
        return NestedSetResultTransformer.class.getName().hashCode();
    }
    
    /**
     * Equals.
     * 
     * @param other the other
     * 
     * @return true, if successful
     */
    @Override
    public boolean equals(Object other) {
        return (other != null && NestedSetResultTransformer.class.isInstance(other));
    }

}
