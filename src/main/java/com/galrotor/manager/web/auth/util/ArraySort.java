/*
 * Sorts a table of string rows on several columns. A Shell sort permutes an index array rather
 * than the rows, and the result is a new array of row references in sorted order. Sort key k names
 * a column pTabOrder[k], a direction pTabOrderAsc[k], and whether pTabNumColumn[k] compares
 * numerically; compare walks the keys in order and the first unequal key decides.
 */
package com.galrotor.manager.web.auth.util;

import org.apache.log4j.Logger;

public class ArraySort {

	private static Logger logger = Logger.getLogger(ArraySort.class.getName());

	public static String[][] sort(String[][] pEntryTab, int[] pTabOrder, boolean[] pTabOrderAsc, boolean[] pTabNumColumn) throws Exception {
		if (pEntryTab == null || pEntryTab.length < 1) {
			return pEntryTab;
		}
		// These checks only log; the sort goes on with the arrays as given.
		if (pTabOrder == null || pTabOrder.length == 0) {
			logger.error("pTabOrder argument is missing");
		}
		if (pTabOrderAsc == null || pTabOrderAsc.length == 0) {
			logger.error("pTabOrderAsc argument is missing");
		}
		if (pTabNumColumn == null || pTabNumColumn.length == 0) {
			logger.error("pTabNumColumn argument is missing");
		}
		if (pTabOrder.length != pTabOrderAsc.length || pTabOrder.length != pTabNumColumn.length) {
			logger.error("pTabOrder and pTabOrderAsc or pTabNumColumn are not equal");
		}
		int lTabIndex[] = new int[pEntryTab.length];
		for (int i = 0; i < lTabIndex.length; i++)
			lTabIndex[i] = i;
		int size = pEntryTab.length;
		// Shell sort: largest gap of the 3h+1 sequence below size - 1
		int h;
		// Finds the first term of 1, 4, 13, 40 and so on that is not below size - 1; the next loop
		// divides by 3 before using it. For 20 rows, h stops at 40, so gapped passes run with 13
		// and 4, then the final pass uses 1.
		for (h = 1; h < size - 1; h = 3 * h + 1)
			;
		for (h /= 3; h > 1; h /= 3) {
			for (int i = 0; i < h; i++) {
				// Runs one gapped insertion sort per offset: with h 4 and i 1, positions 1, 5, 9,
				// 13 and 17 are ordered among themselves.
				insertionSort(pEntryTab, lTabIndex, pTabOrder, pTabOrderAsc, pTabNumColumn, i, size - i, h);
			}

		}

		insertionSort(pEntryTab, lTabIndex, pTabOrder, pTabOrderAsc, pTabNumColumn, 0, size, 1);
		String lTabTrie[][] = new String[pEntryTab.length][];
		for (int i = 0; i < lTabIndex.length; i++)
			lTabTrie[i] = pEntryTab[lTabIndex[i]];

		return lTabTrie;
	}

	private static void insertionSort(String[][] pEntryTab, int[] pTabIndex, int[] pTabOrder, boolean[] pTabOrderAsc, boolean[] pTabNumColumn, int offset, int n, int incr) {
		for (int i = incr; i < n; i += incr)
			for (int j = i; j >= incr && compare(pEntryTab, pTabIndex, pTabOrder, pTabOrderAsc, pTabNumColumn, j + offset, j + offset - incr) < 0; j -= incr)
				exchange(pTabIndex, j + offset, j + offset - incr);

	}

	private static int compare(String[][] pEntryTab, int[] pTabIndex, int[] pTabOrder, boolean[] pTabOrderAsc, boolean[] pTabNumColumn, int i1, int i2) {

		int comp = 0;
		for (int k = 0; k < pTabOrder.length; k++) {

			int col = pTabOrder[k];
			boolean triAsc = pTabOrderAsc[k];

			String val1 = pEntryTab[pTabIndex[i1]][col];
			String val2 = pEntryTab[pTabIndex[i2]][col];

			// Empty or null numeric cells count as 0, and values that fail to parse fall back to
			// case-insensitive text order. Numeric order puts "9" before "10", which text order
			// would reverse.
			if (pTabNumColumn[k]) {
				double v1 = 0, v2 = 0;
				try {
					// S'il ne s'agit pas d'une chaîne vide
					if (val1 != null && val1.trim().length() > 0) {
						v1 = (Double.parseDouble(val1));
					}
					if (val2 != null && val2.trim().length() > 0) {
						v2 = (Double.parseDouble(val2));
					}

					comp = (v1 > v2) ? 1 : (v1 == v2) ? 0 : -1;

				} catch (NumberFormatException e) {
					comp = val1.toLowerCase().compareTo(val2.toLowerCase());
				}
			} else {
				// Alors on considère qu'il s'agit d'une chaîne
				comp = val1.toLowerCase().compareTo(val2.toLowerCase());
			}
			// Descending keys negate the result, a tie moves on to the next key, and 0 means every
			// key tied.
			if (comp != 0)
				return triAsc ? comp : -1 * comp;
		}

		return comp;
	}

	private static void exchange(int[] pTabIndex, int i1, int i2) {
		int temp = pTabIndex[i1];
		pTabIndex[i1] = pTabIndex[i2];
		pTabIndex[i2] = temp;
	}
}
