package com.galrotor.migration.utils;

import java.util.ArrayList;

/*
 * Specific data of a master map line.
 * A class to hold the details of one line of master map data.
 */
public class MasterMapDataGeneric implements IMasterMapData {

	public ArrayList<Object> tokens = new ArrayList<Object>();

	/**
	 * Print the content on one line. No line terminator.
	 */
	@Override
	public String toString() {
		int count = tokens.size();
		String s = "";
		for (int i = 0; i < count; i++) {
			// Tokens are joined with ", ", e.g. tokens A, B, C print as "A, B, C".
			if (i > 0) s += ", ";
			s += tokens.get(i);
		}
		return s;
	}
}
