package com.galrotor.manager.web.view;

import java.util.LinkedList;
import java.util.List;

/**
 * <code>PrefMatrix</code> is a class representing the contents of the
 * preference map.
 */
public class PrefMatrix {
    private List<PrefRow> rows;

    private String[] colIds;
    private String[] colNames;

    /**
     * A class representing the rows of the preference matrix.
     */
    public static class PrefRow {
        private String rowId;
        private String prefName;
        private Boolean[] prefCellContent;
        private List<PrefRow> children;

        public PrefRow(String rowId, String prefName, Boolean[] values) {
            this.rowId = rowId;
            this.prefName = prefName;
            this.prefCellContent = values;
        }

        public PrefRow(String rowId, String prefName, List<PrefRow> children) {
            this.rowId = rowId;
            this.prefName = prefName;
            this.children = children;
        }

        public String getRowId() {
            return rowId;
        }
        
        /**
         * Returns the preference values across applications corresponding to
         * this preference row.
         * 
         * @return an array of preference values
         */
        public Boolean[] getPrefCellContent() {
            Boolean[] result = prefCellContent;

            if (prefCellContent == null) {
                int numCols = children.get(0).getPrefCellContent().length;
                result = new Boolean[numCols];
                
                int index;
                
                for (index = 0;index < numCols;index++)
                    result[index] = true;
                
                for (PrefRow child : children) {
                    Boolean[] operand = child.getPrefCellContent();
                    
                    for (index = 0;index < numCols;index++)
                        result[index] &= operand[index];
                }
                
                prefCellContent = result;
            }
            
            return result;
        }

        public String getPrefName() {
            return prefName;
        }

        public List<PrefRow> getChildren() {
            return children;
        }

        public boolean isParent() {
            return (children!=null && !children.isEmpty());
        }
    }

    /**
     * Initializes this <code>PrefMatrix</code> object with the applications
     * for which we want to display preferences
     * @param colIds the identifiers of the applications for which preferences
     *        will be displayed
     * @param colNames the names of the applications for which preferences will
     *        be displayed
     */
    public PrefMatrix(String[] colIds, String[] colNames) {
        this.colIds = colIds;
        this.colNames = colNames;
    }

    public String[] getColIds() {
        return colIds;
    }

    public String[] getColNames() {
        return colNames;
    }

    public int getColCount() {
        return colNames.length;
    }

    public void setRows(List<PrefRow> rows) {
        this.rows = rows;
    }

    private List<PrefRow> getInitializedRows() {
        if (rows==null)
            rows = new LinkedList<PrefRow>();
        
        return rows;
    }
    
    public void addRow(PrefRow row) {
        getInitializedRows().add(row);
    }
    
    public void addRows(List<PrefRow> rows) {
        getInitializedRows().addAll(rows);
    }

    public List<PrefRow> getRows() {
        return rows;
    }
}
