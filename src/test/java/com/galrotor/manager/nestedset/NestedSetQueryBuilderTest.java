package com.galrotor.manager.nestedset;

import static org.junit.Assert.*;

import org.junit.Test;

import com.galrotor.manager.configuration.datamodel.Category;

public class NestedSetQueryBuilderTest
{
    /** Without an entity name, the values query reads the nodes from the start tree's class. */
    @Test
    public void valuesQueryNamesTheStartTreeClass()
    {
        String query = new NestedSetQueryBuilder(new Category()).getValuesQuery("ConfigurationValue");
        assertTrue(query, query.contains(" from " + Category.class.getName() + " n1, " + Category.class.getName() + " n2 "));
    }

    /** Without an entity name, the bulk value delete reads the nodes from the start tree's class. */
    @Test
    public void bulkDeleteValuesQueryNamesTheStartTreeClass()
    {
        String query = new NestedSetQueryBuilder(new Category()).getBulkDeleteValuesQuery("ConfigurationValue");
        assertTrue(query, query.contains(" from " + Category.class.getName() + " n1, " + Category.class.getName() + " n2 "));
    }

    /** A subtree read, its values and its bulk delete stay inside the start node's thread. */
    @Test
    public void subtreeQueriesCompareTheThread()
    {
        NestedSetQueryBuilder builder = new NestedSetQueryBuilder(new Category());
        for (String query : new String[] { builder.getSimpleQuery(), builder.getValuesQuery("ConfigurationValue"),
                builder.getSelectIDsForBulkDeleteQuery(), builder.getBulkDeleteQuery(), builder.getBulkDeleteValuesQuery("ConfigurationValue") })
        {
            assertTrue(query, query.contains("n1.nsThread = n2.nsThread and n1.nsLeft between n2.nsLeft and n2.nsRight"));
        }
    }
}
