package com.galrotor.manager.nestedset;

import java.util.regex.Pattern;

 /**
  * This class comprises all the methods used to create the HQL based queries used for reading a nested set from the
  * datastore.
  */
public class NestedSetQueryBuilder
 {
     
	/** The node alias. */
	public static String NODE_ALIAS = "n";
     
     /** The node1 alias. */
     public static String NODE1_ALIAS = "n1";
     
     /** The node2 alias. */
     public static String NODE2_ALIAS = "n2";
     
     /** The node start alias. */
     public static String NODE_START_ALIAS = "nStart";
     
     /** The node tmp alias. */
     public static String NODE_TMP_ALIAS = "nt";
     
     /** The value node alias. */
     public static String VALUE_NODE_ALIAS = "v";
     
     /** The path splitter. */
     private static final Pattern pathSplitter = Pattern.compile("\\|");
     
     /** The projection node alias. */
     public static String PROJECTION_NODE_ALIAS = "nestedSetNode";
     
     /** The projection level alias. */
     public static String PROJECTION_LEVEL_ALIAS = "nestedSetNodeLevel";
     
     /** The start tree. */
     private NestedSetNode startTree;
     
     /** The entity name. */
     private String entityName = null;
     
     /** The entity table name. */
     private String entityTableName = null;
     
     /** The entity name column name. */
     private String entityNameColumnName = null;
     
     /** The entity name property name. */
     private String entityNamePropertyName = null;
     
     /** The db dialect. */
     private String dbDialect = "";
     
     /** The restriction includes start. */
     boolean restrictionIncludesStart = false;
     
     /** The fetch lazy properties. */
     boolean fetchLazyProperties = false;
     
     /**
      * Instantiates a new nested set query builder.
      * 
      * @param startTree the start tree
      */
     public NestedSetQueryBuilder(NestedSetNode startTree)
     {
         super();
         this.startTree = startTree;
     }
     
     /**
      * Instantiates a new nested set query builder.
      * 
      * @param startTree the start tree
      * @param entityName the entity name
      * @param entityTableName the entity table name
      * @param entityNameColumnName the entity name column name
      * @param entityNamePropertyName the entity name property name
      * @param dbDialect the db dialect
      */
     public NestedSetQueryBuilder(NestedSetNode startTree,
    		 String entityName,
    		 String entityTableName, 
    		 String entityNameColumnName, 
    		 String entityNamePropertyName,
    		 String dbDialect)
     {
         super();
         this.startTree = startTree;
         this.entityName = entityName;
         this.entityTableName = entityTableName;
         this.entityNameColumnName = entityNameColumnName;
         this.entityNamePropertyName = entityNamePropertyName;
         this.dbDialect = dbDialect;
         
     }
     
     /**
      * Instantiates a new nested set query builder.
      * 
      * @param startTree the start tree
      * @param entityName the entity name
      * @param dbDialect the db dialect
      */
     public NestedSetQueryBuilder(NestedSetNode startTree, 
    		 String entityName,
    		 String dbDialect)
     {
         super();
         this.startTree = startTree;
         this.entityName = entityName;
         this.dbDialect = dbDialect;
         
     }
     
     /**
      * Instantiates a new nested set query builder.
      * 
      * @param startTree the start tree
      * @param restrictionIncludesStart the restriction includes start
      */
     public NestedSetQueryBuilder(NestedSetNode startTree, 
     		boolean restrictionIncludesStart)
     {
         super();
         this.startTree = startTree;
         this.restrictionIncludesStart = restrictionIncludesStart;
     }

     /**
      * Instantiates a new nested set query builder.
      * 
      * @param startTree the start tree
      * @param restrictionIncludesStart the restriction includes start
      * @param fetchLazyProperties the fetch lazy properties
      */
     public NestedSetQueryBuilder(NestedSetNode startTree, 
     		boolean restrictionIncludesStart, 
     		boolean fetchLazyProperties)
     {
         super();
         this.startTree = startTree;
         this.restrictionIncludesStart = restrictionIncludesStart;
         this.fetchLazyProperties = fetchLazyProperties;

     }
     
     /**
      * Gets the select node clause.
      * 
      * @return the selectNodeClause
      */
     public String getSelectNodeClause()
     {
         StringBuilder clause = new StringBuilder();
          
         clause.append(NODE1_ALIAS)
             .append(" as ")
             .append(PROJECTION_NODE_ALIAS)
             .append(" ");
         
         return clause.toString();
     }
     
     /**
      * Gets the select level clause.
      * 
      * @return the selectLevelClause
      */
     public String getSelectLevelClause()
     {	
         StringBuilder clause = new StringBuilder();

         // Select the level (number | count of parents) 
         clause.append("count(").append(NODE1_ALIAS).append(".id) as ")
             .append(PROJECTION_LEVEL_ALIAS);
         
         return clause.toString();
     }
     
     /**
      * Gets the from clause.
      * 
      * @return the fromClause
      */
     public String getFromClause()
     {
         StringBuilder clause = new StringBuilder();
         
         // Start looking into startTree class nodes in the database
         clause.append(getEntityName()).append(" ").append(NODE1_ALIAS);
         if(fetchLazyProperties)
         {
             clause.append(" fetch all properties");
         }
         
         // ... find if those records satisfy the nested set query
         clause.append(", ").append(getEntityName()).append(" ").append(NODE2_ALIAS);
         
         return clause.toString();
     }
     
     /**
      * Gets the where clause.
      * 
      * @return the whereClause
      */
     public String getWhereClause()
     {
     	return getWhereClause(true);
     }
     
     /**
      * Gets the where clause.
      * 
      * @param restrictOnNodeInfo the restrict on node info
      * 
      * @return the whereClause
      */
     public String getWhereClause(boolean restrictOnNodeInfo)
     {
         // The first three conditions are the nested set containment test: a row n1 matches once
         // for each n2 whose interval [nsLeft, nsRight] contains n1.nsLeft within the same
         // nsThread, including n2 = n1 itself. Grouping by n1 therefore makes count(n1.id) the
         // node's depth counted from the thread root, with the root at 1.
         StringBuilder clause = new StringBuilder();
         
         clause.append(NODE1_ALIAS).append(".nsThread = ").append(NODE2_ALIAS).append(".nsThread");   
         clause.append(" and ").append(NODE1_ALIAS).append(".nsLeft between ");   
         clause.append(NODE2_ALIAS).append(".nsLeft and ").append(NODE2_ALIAS).append(".nsRight");
         // With restrictOnNodeInfo, n2 is limited to the interval bound to :nsThread, :nsLeft and
         // :nsRight, so the count only includes ancestors inside that subtree. When
         // restrictionIncludesStart is false the bounds are strict: the start node itself is not
         // counted, and neither are its ancestors or any node that has no ancestor below the
         // start.
         if (restrictOnNodeInfo)
         {
        	 clause.append(" and ").append(NODE2_ALIAS).append(".nsThread = :nsThread");
        	 // Example with restrictionIncludesStart false and a start interval of 1..10: n2 rows
        	 // with nsLeft 1 or nsRight 10 are excluded, so a direct child of the start counts
        	 // only itself and gets level 1.
        	 clause.append(" and ").append(NODE2_ALIAS).append(".nsLeft ").append(this.restrictionIncludesStart ? ">=" : ">").append(" :nsLeft");
        	 clause.append(" and ").append(NODE2_ALIAS).append(".nsRight ").append(this.restrictionIncludesStart ? "<=" : "< ").append(" :nsRight");
         }
         
         return clause.toString();
     }
     
     /**
      * Gets the group by clause.
      * 
      * @return the groupByClause
      */
     public String getGroupByClause()
     {
         StringBuilder clause = new StringBuilder();
         
         // Every non-aggregated property in the select has to appear in the group by. The
         // superclass properties plus id, nsThread, nsLeft and nsRight cover the selected n1
         // entity.
         String[] startTreePropForGrouping = startTree.getTreeSuperclassPropertiesForGrouping();
         int startTreePropForGroupingLengh = startTreePropForGrouping.length;

         // group by - required to select nested set parents level 
         clause.append(NODE1_ALIAS).append(".id").append(", ");

         // group by any class properties required from the nested set parents
         for(int i = 0; i < startTreePropForGroupingLengh; i++)
         {
             clause.append(NODE1_ALIAS).append(".").append(startTreePropForGrouping[i]);
             if (i != startTreePropForGroupingLengh - 1)
             {
                 clause.append(", ");
             }
         }
         
         if(fetchLazyProperties)
         {
         }
         
         clause.append(", ").append(NODE1_ALIAS).append(".nsThread");
         clause.append(", ").append(NODE1_ALIAS).append(".nsLeft");
         clause.append(", ").append(NODE1_ALIAS).append(".nsRight");
         
         return clause.toString();
     }
     
     /**
      * Gets the order by clause.
      * 
      * @return the orderByClause
      */
     public String getOrderByClause()
     {
         StringBuilder clause = new StringBuilder();
         
         // order by to maintain results in hierarchical order
         clause.append(NODE1_ALIAS).append(".nsLeft").append(" asc");
         
         return clause.toString();
     }
     
     
     /**
      * Returns a simple HQL based nested set query including the level of each node. 
      * 
      * @return the simple query with level
      */
     public String getSimpleQueryWithLevel()
     {   
         // Only nodes whose level is at most :nodeLevel are returned, in nsLeft order. This gives
         // a depth-first, parent-before-child stream, which NestedSetResultTransformer relies on
         // to rebuild the tree.
         StringBuilder query = new StringBuilder();
         
         // complete the hql nested set query
         query.append("select").append(" ")
             .append(this.getSelectLevelClause()).append(", ")
             .append(this.getSelectNodeClause())
             .append(" from ")
             .append(this.getFromClause())
             .append(" where ")
             .append(this.getWhereClause())
             .append(" group by ")
             .append(this.getGroupByClause())
             .append(" having ")
             .append("count(")
             .append(NODE1_ALIAS)
             .append(".id)")
             .append(" <= :nodeLevel")
             .append(" order by ")
             .append(this.getOrderByClause());
         
         return query.toString();
     }
     
     /**
      * Returns a simple HQL based nested set query.
      * 
      * @return the simple query
      */
     public String getSimpleQuery()
     {   
         // The node bound to :id matches itself and every descendant in its nsThread through the
         // between test, as in getWhereClause.
         StringBuilder query = new StringBuilder();
         
         // complete the hql nested set query
         // the query returns the node with the given id and all its descendants
         String entityName = getEntityName(); 
         
         query.append("select ")
         .append(NODE1_ALIAS).append(" as ")
         .append(PROJECTION_NODE_ALIAS)
         .append(" ")
         .append(" from ")
         .append(entityName).append(" ").append(NODE1_ALIAS)
         .append(", ")
         .append(entityName).append(" ").append(NODE2_ALIAS)
         .append(" where ")
         .append(NODE1_ALIAS).append(".nsThread = ").append(NODE2_ALIAS).append(".nsThread and ")
         .append(NODE1_ALIAS).append(".nsLeft between ").append(NODE2_ALIAS).append(".nsLeft and ").append(NODE2_ALIAS).append(".nsRight")
         .append(" and ").append(NODE2_ALIAS).append(".id = :id")
         .append(" order by ")
         .append(NODE1_ALIAS).append(".nsLeft").append(" asc");
         
         return query.toString();
     }
     
     
     /** Will return the query to get the values for a configuration element. */
     public String getValuesQuery(String valueEntityName)
     {   
         StringBuilder query = new StringBuilder();
         String entityName = getEntityName();
         
         query.append("select ")
         .append(VALUE_NODE_ALIAS).append(" from ")
         .append(valueEntityName).append(" ").append(VALUE_NODE_ALIAS)
         
         .append(" where ")
         .append(VALUE_NODE_ALIAS).append(".configurationElement.id in (")
         
     	.append("select ")
     	.append(NODE1_ALIAS).append(".id ")
     	.append(" from ")
     	.append(entityName).append(" ").append(NODE1_ALIAS)
     	.append(", ")
     	.append(entityName).append(" ").append(NODE2_ALIAS)
     	.append(" where ")
     	.append(NODE1_ALIAS).append(".nsThread = ").append(NODE2_ALIAS).append(".nsThread and ")
     	.append(NODE1_ALIAS).append(".nsLeft between ").append(NODE2_ALIAS).append(".nsLeft and ").append(NODE2_ALIAS).append(".nsRight")
     	.append(" and ").append(NODE2_ALIAS).append(".id = :id")
     	.append(")");
         
         return query.toString();
     }
     
     /** Will return the ids of all the elements to be deleted. */
     public String getSelectIDsForBulkDeleteQuery()
     {   
         // Descending nsLeft puts descendants before their ancestors, so deleting the ids in this
         // order removes children before their parents.
         StringBuilder query = new StringBuilder();
         
         String entityName = getEntityName();
         query.append("select ")
         .append(NODE1_ALIAS).append(".id ")
         .append(" from ")
         .append(entityName).append(" ").append(NODE1_ALIAS)
         .append(", ")
         .append(entityName).append(" ").append(NODE2_ALIAS)
         .append(" where ")
         .append(NODE1_ALIAS).append(".nsThread = ").append(NODE2_ALIAS).append(".nsThread and ")
         .append(NODE1_ALIAS).append(".nsLeft between ").append(NODE2_ALIAS).append(".nsLeft and ").append(NODE2_ALIAS).append(".nsRight")
         .append(" and ").append(NODE2_ALIAS).append(".id = :id")
         .append(" order by ").append(NODE1_ALIAS).append(".nsLeft desc");
                 
         return query.toString();
     }

     /** Will bulk delete elements for a specific ID. */
     public String getBulkDeleteQuery()
     {   
         StringBuilder query = new StringBuilder();
         String entityName = getEntityName();
         
         // The dialect string is matched case-sensitively on "mysql" or "mariadb". Any other
         // dialect gets an HQL delete whose subquery reads the table being deleted from. Those two
         // dialects call a stored procedure instead, passing :id.
         if ((dbDialect.indexOf("mysql") < 0) && (dbDialect.indexOf("mariadb") < 0))
         {
             query.append("delete from ")
             .append(entityName).append(" ").append(NODE_ALIAS)
             .append(" where ").append(NODE_ALIAS).append(".id in (")
             .append("select ")
             .append(NODE1_ALIAS).append(".id ")
             .append(" from ")
             .append(entityName).append(" ").append(NODE1_ALIAS)
             .append(", ")
             .append(entityName).append(" ").append(NODE2_ALIAS)
             .append(" where ")
             .append(NODE1_ALIAS).append(".nsThread = ").append(NODE2_ALIAS).append(".nsThread and ")
             .append(NODE1_ALIAS).append(".nsLeft between ").append(NODE2_ALIAS).append(".nsLeft and ").append(NODE2_ALIAS).append(".nsRight")
             .append(" and ").append(NODE2_ALIAS).append(".id = :id")
             .append(")");
         }
         else
         {
             query.append("call deleteConfigurationElement( :id )");
         }
         return query.toString();
     }

     /** Will bulk delete the elements with the given ids. */
     public String getBulkDeleteByIDsQuery()
     {   
         StringBuilder query = new StringBuilder();
         String entityName = getEntityName();
             // :ids is a collection parameter. An empty collection produces "in ()", which some
             // databases reject.
             query.append("delete from ")
             .append(entityName).append(" ").append(NODE_ALIAS)
             .append(" where ").append(NODE_ALIAS).append(".id in (:ids)");
         return query.toString();
     }

     /** Will bulk delete the values of a configuration element and its descendants. */
     public String getBulkDeleteValuesQuery(String valueEntityName)
     {   
         StringBuilder query = new StringBuilder();
         String entityName = getEntityName();
         
         query.append("delete from ")
         .append(valueEntityName).append(" ").append(VALUE_NODE_ALIAS)
         
         .append(" where ")
         .append(VALUE_NODE_ALIAS).append(".configurationElement.id in (")
         
     	.append("select ")
     	.append(NODE1_ALIAS).append(".id ")
     	.append(" from ")
     	.append(entityName).append(" ").append(NODE1_ALIAS)
     	.append(", ")
     	.append(entityName).append(" ").append(NODE2_ALIAS)
     	.append(" where ")
     	.append(NODE1_ALIAS).append(".nsThread = ").append(NODE2_ALIAS).append(".nsThread and ")
     	.append(NODE1_ALIAS).append(".nsLeft between ").append(NODE2_ALIAS).append(".nsLeft and ").append(NODE2_ALIAS).append(".nsRight")
     	.append(" and ").append(NODE2_ALIAS).append(".id = :id")
     	.append(")");
         
         return query.toString();
     }
     
     /**
      * Returns a HQL query to select the path from this start tree to the target node the id refers to.
      * 
      * @return the path to this node
      */

     public String getPathToNodeQuery()
     {
         // Here n1 is the target (:id) and n2 ranges over its ancestors and the target itself.
         // Ordering n2 by nsLeft ascending lists the names from the root down to the target.
         // getWhereClause(false) is used so the path is not cut at the start node.
         StringBuilder query = new StringBuilder();

         // Select only the names of the nested set parents of this tree (root to this tree)
         // ... and not the level(or number) of the nested parent in the query
         query.append("select").append(" ")
         	.append(NODE2_ALIAS)       //get the path from the target node going up to this tree
         	.append(".")
         	.append(getEntityNamePropertyName()); 

         query.append(" from ")
             .append(this.getFromClause())
             .append(" where ")
             .append(this.getWhereClause(false))
             .append(" and ")
             .append(NODE1_ALIAS).append(".id= :id")
             .append(" order by ")
             .append(NODE2_ALIAS).append(".nsLeft").append(" asc");
         return query.toString();
     }
      
     /**
      * Gets the nodes by path pattern sql query.
      * 
      * @param nodePath the node path
      * 
      * @return the nodes by path pattern sql query
      */
     public String getNodeByPathSQLQuery(String nodePath)
     {
     	return getNodesByPathPatternSQLQuery(nodePath, false);
     }

     /**
 	 * Returns a SQL based wildcard query that matches a path to a configuration node in the database.
 	 * The select query returns a hibernate Configuration Table entity with native query.
	 *
	 * @param nodePath - the path to this configuration node.
	 * @return the select query to return a Configuration Table entity (ConfigurationElement by default)
	 */
     public String getNodesByPathPatternSQLQuery(String nodePath)
     {
     	return getNodesByPathPatternSQLQuery(nodePath, true);
     }

     /**
      * Gets the nodes by path pattern sql query.
      * 
      * @param nodePath the node path
      * @param usePattern the use pattern
      * 
      * @return the nodes by path pattern sql query
      */
     public String getNodesByPathPatternSQLQuery(String nodePath,
     		boolean usePattern)
     {
         // A null or empty path returns null, not a query, so callers must handle null.
         if (nodePath == null || nodePath.length() == 0)
             return null;
     	String compareOperator = "="; 
     	if (usePattern)
     		compareOperator = " LIKE ";
         StringBuilder query = new StringBuilder();

         // break down the path to it's individual elements
         String[] pathElements = pathSplitter.split(nodePath);
         int pathSize = pathElements.length;
         int lastNodeIndex = pathSize - 1;

         // identify tables that need SQL joins
         String entityTableName = getEntityTableName();
         String entityNameColumnName = getEntityNameColumnName();
         
         // select from the parent tree table, the last config node
         // ie. NODE1_ALIAS + pathSize-1
         query.append("SELECT ").append(NODE1_ALIAS).append(lastNodeIndex).append(".*");
         
         // the main select query starts with the first path element
         query.append(" FROM ").append(entityTableName).append(" ").append(NODE1_ALIAS).append("0");
         // Alias n1 plus i + 1 is concatenated into names like n10, n11 and so on. Each joined
         // table is a child of the previous one, which fixes consecutive path elements as parent
         // then child.
         for (int i = 0; i < lastNodeIndex; i++)
         {
             // define nested node table aliases eq. nodes n1, n2 and so on
             query.append(" LEFT JOIN ").append(entityTableName).append(" ").append(NODE1_ALIAS).append(i + 1);
             //map the entity nested set table aliases using the path and the relational config tree structure
             query.append(" ON ").append(NODE1_ALIAS).append(i + 1).append(".PARENT_ID=").append(NODE1_ALIAS)
                 .append(i).append(".ID ");
         }

         query.append(" WHERE ");
         int lastIndex = pathSize - 1;
         String upperStart = "";
         String upperEnd = "";  
    	 String collation = "";
    	 String nationalCharInd = "";
    	 
    	 // For these dialects both sides are wrapped in UPPER, making the name comparison
    	 // case-insensitive. Other dialects rely on the column's own collation.
    	 if (this.dbDialect.indexOf("oracle") >= 0 
    			 || this.dbDialect.indexOf("db2") >= 0
    			 || this.dbDialect.indexOf("informix") >= 0)
         {
        	upperStart = "UPPER(";
            upperEnd = ")";
         }

    	 if (this.dbDialect.indexOf("sqlserver") >= 0)
         {
        	// On SQL Server the literal gets an N prefix so it is sent as a Unicode string.
        	nationalCharInd = "N"; 
         }
   	 
         // join the path item query with AND
         for (int i = 0; i < pathSize; i++)
         {
        	query.append(upperStart);
            query.append(NODE1_ALIAS).append(i).append(".").append(entityNameColumnName).append(upperEnd);
         	// When usePattern is true the operator is LIKE, so '%' and '_' inside a path element
         	// act as wildcards. The collation string is always empty.
         	query.append(collation).append(compareOperator);
             // quotes inside the path element are doubled so the literal cannot be closed early
             query.append(upperStart).append(nationalCharInd).append("'").append(pathElements[i].replace("'", "''")).append("'").append(upperEnd);
             if (i != lastIndex)
             {
                 query.append(" AND ");
             }
         }
         
         // exception case: if there is only one node in the path, and it is "Affinium", the system will assume a literal match 
         //   with the root node of a configuration tree
         if (pathSize == 1 && "Affinium".equalsIgnoreCase(pathElements[0]))
         {
             // A single-element path is not anchored to the root, so it matches that name at any
             // depth. The only exception is "Affinium" (any case), which is restricted to rows
             // with no parent.
             query.append(" AND ").append(NODE1_ALIAS).append(0).append(".PARENT_ID IS NULL");
         }
         
         return query.toString();
     }
     
     
     

     /**
      * Gets the entity name.
      * 
      * @return the entity name
      */
     protected String getEntityName()
     {
    	// If no entity name was given, the runtime class name of startTree is used as the HQL
    	// entity name.
    	if (this.entityName != null && this.entityName.length() != 0)
    		return this.entityName;
    	 
        // Launch query based on the node class name (configuration class name or ConfigurationElement)
        return startTree.getClass().getName();
     }

     /**
      * Gets the entity table name.
      * 
      * @return the entity table name
      */
     protected String getEntityTableName()
     {
        return entityTableName;
     }

     /**
      * Gets the entity name column name.
      * 
      * @return the entity name column name
      */
     protected String getEntityNameColumnName()
     {
    	 return entityNameColumnName;
     }

     /**
      * Gets the entity name property name.
      * 
      * @return the entity name property name
      */
     protected String getEntityNamePropertyName()
     {
    	 return entityNamePropertyName;
     }
 }
