package com.pridaria.auth.util;

import org.apache.log4j.Logger;

/**
 * Use to sort result sets from a SQL query. <br>
 */
public class ArraySort {

    /**
     * Argument problems below are only logged, never thrown, so a bad argument fails later with an
     * array or null exception.
     */
    private static Logger logger = Logger.getLogger(ArraySort.class.getName());

    /**
     * Sort the array following the parameters
     * 
     * @param pEntryTab
     *            The tab to trie.
     * @param pTabOrder
     *            The table to trie.
     * @param pTabOrderAsc
     *            true if we want an orderBy ascending
     * @param pTabNumColumn
     *            true if number column find a different way to sort
     * @return The trie table
     * @throws Exception
     */
    public static String[][] sort(String[][] pEntryTab, int[] pTabOrder, boolean[] pTabOrderAsc, boolean[] pTabNumColumn)
            throws Exception {

        // Check the parameters
        if (pEntryTab != null && pEntryTab.length >= 1) {
            // Execution continues after the log; a null pTabOrder makes the length check below
            // throw NullPointerException.
            if (pTabOrder == null || pTabOrder.length == 0) {
                logger.error("pTabOrder argument is missing");
            }
            if (pTabOrderAsc == null || pTabOrderAsc.length == 0) {
                logger.error("pTabOrderAsc argument is missing");
            }
            if (pTabNumColumn == null || pTabNumColumn.length == 0) {
                logger.error("pTabNumColumn argument is missing");
            }
            // Check table size
            if (pTabOrder.length != pTabOrderAsc.length || pTabOrder.length != pTabNumColumn.length) {
                logger.error("pTabOrder and pTabOrderAsc or pTabNumColumn are not equal");
            }
            // Initialize the index table
            int lTabIndex[] = new int[pEntryTab.length];
            for (int i = 0; i < lTabIndex.length; i++) {
                lTabIndex[i] = i;
            }
            // Definir le nombre d'incr initial
            int size = pEntryTab.length;
            int maxi, incr = 1;
            // This builds the 1, 4, 13, 40 gap sequence. For example, size 20 stops at 40, so the
            // first pass uses gap 13, then gap 4, then the final gap 1.
            while (incr < size - 1) {
                incr = 3 * incr + 1;
            }
            maxi = incr;
            // Expansion par h et coupes h-tries
            for (incr = maxi / 3; incr > 1; incr /= 3) {
                // Each gap pass sorts every interleaved chain starting at 0 through gap-1. Passing
                // size-j as the length keeps j+offset within the array.
                for (int j = 0; j < incr; j++) {
                    insertionSort(pEntryTab, lTabIndex, pTabOrder, pTabOrderAsc, pTabNumColumn, j, size - j, incr);
                }
            }
            // Tri final avec h=1
            insertionSort(pEntryTab, lTabIndex, pTabOrder, pTabOrderAsc, pTabNumColumn, 0, size, 1);
            // Replace the trie index in the table to sort
            String lTabTrie[][] = new String[pEntryTab.length][];
            for (int i = 0; i < lTabIndex.length; i++) {
                // A new outer array is returned, but the rows themselves are shared with pEntryTab
                // and are not copied.
                lTabTrie[i] = pEntryTab[lTabIndex[i]];
            }
            return lTabTrie;
        } else {
            // A null or empty input is returned as is, without logging.
            return pEntryTab;
        }
    }

    // ==========================================================================
    // Private methods
    // ==========================================================================

    /**
     * Sort the array following the parameters
     * 
     * @param pEntryTab
     *            The tab to trie.
     * @param pTabOrder
     *            The table to trie.
     * @param pTabOrderAsc
     *            true if we want an orderBy ascending
     * @param pTabNumColumn
     *            true if number column find a different way to sort
     * @param offset
     *            Start position of the sublist
     * @param n
     *            The size of the sublist
     * @param incr
     *            The increment where in the list we have to make the triage
     */
    private static void insertionSort(String[][] pEntryTab, int[] pTabIndex, int[] pTabOrder, boolean[] pTabOrderAsc,
            boolean[] pTabNumColumn, int offset, int n, int incr) {
        // Walks positions offset, offset+incr, and so on, shifting each element back while it
        // sorts before its gap neighbour.
        for (int i = incr; i < n; i += incr) {
            for (int j = i; j >= incr
                    && compare(pEntryTab, pTabIndex, pTabOrder, pTabOrderAsc, pTabNumColumn, j + offset, j + offset
                            - incr) < 0; j -= incr) {
                exchange(pTabIndex, j + offset, j + offset - incr);
            }
        }
    }

    /**
     * Compare two element in the array on the sort columns
     * 
     * @param pEntryTab
     *            The tab to trie.
     * @param pTabOrder
     *            The table to trie.
     * @param pTabOrderAsc
     *            true if we want an orderBy ascending
     * @param pTabNumColumn
     *            true if number column find a different way to sort
     * @param i1
     *            Index of the first element
     * @param i2
     *            Index of the second element
     * @return The arithmetic comparison of the order
     */
    private static int compare(String[][] pEntryTab, int[] pTabIndex, int[] pTabOrder, boolean[] pTabOrderAsc,
            boolean[] pTabNumColumn, int i1, int i2) {
        int comp = 0;

        // For each column
        for (int k = 0; k < pTabOrder.length; k++) {
            // trier en fonction de la colonne pTabOrder[r], ordre pTabOrderAsc[r]
            // Get the num column
            int col = pTabOrder[k];
            // Every column after the first acts only as a tie-breaker when all earlier columns
            // compare equal.
            boolean triAsc = pTabOrderAsc[k];

            // Comparaison de la valeur pour chacun des objets
            String val1 = pEntryTab[pTabIndex[i1]][col];
            String val2 = pEntryTab[pTabIndex[i2]][col];
            if (pTabNumColumn[k]) {
                // Comparison numeric
                double v1 = 0.0, v2 = 0.0;
                try {
                    // A null or blank numeric cell is treated as 0.0, so it sorts with the zeros.
                    if (val1 != null && val1.trim().length() > 0) {
                        v1 = Double.parseDouble(val1);
                    }
                    if (val2 != null && val2.trim().length() > 0) {
                        v2 = Double.parseDouble(val2);
                    }
                    // NaN compares as -1 against everything, including itself.
                    comp = v1 > v2 ? 1 : (v1 == v2 ? 0 : -1);
                } catch (NumberFormatException e) {
                    // In this case we are not on a number --> Find a trick string comparison
                    comp = lower(val1).compareTo(lower(val2));
                }
            } else {
                // Comparison une chaine
                comp = lower(val1).compareTo(lower(val2));
            }

            if (comp != 0) {
                // A descending column only flips the sign, so ties stay ties.
                return triAsc ? comp : -1 * comp;
            }
        }
        return comp;
    }

    /**
     * Lower-case a cell value, a null cell being treated as an empty string.
     */
    private static String lower(String pValue) {
        return pValue == null ? "" : pValue.toLowerCase();
    }

    /**
     * Inverte two objects in the table
     * 
     * @param pTabIndex
     *            the table
     * @param i1
     *            Index of the first element
     * @param i2
     *            Index of the second element
     */
    private static void exchange(int[] pTabIndex, int i1, int i2) {
        // Echange les elements i1 et i2 dans le tableau
        int temp = pTabIndex[i1];
        // Swaps index entries only; the row arrays themselves are never touched.
        pTabIndex[i1] = pTabIndex[i2];
        pTabIndex[i2] = temp;
    }

}
