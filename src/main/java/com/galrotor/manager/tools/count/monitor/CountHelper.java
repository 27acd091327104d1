package com.galrotor.manager.tools.count.monitor;

import com.galrotor.manager.tools.count.datamodel.USMCountQueue;

import java.util.ArrayList;
import java.util.List;

/*
 * This internal helper class helps in splitting the list of counts based on the ratio.
 * It basically gives the consumption and returns the list of records which are consumed and also the ones part which are unprocessed
 */
class CountHelper {

	private List<USMCountQueue> rows = null;
	private int ratio = 1;
	private int numEntilementRequired = 0;
	private ArrayList<USMCountQueue> processedList = new ArrayList<USMCountQueue>();
	private ArrayList<USMCountQueue> unProcessedList = new ArrayList<USMCountQueue>();
	
	public CountHelper(List<USMCountQueue> rows, int ratio) {
		this.rows = rows;
		this.ratio = ratio;
	}
	
	public void process () {
		
		// Rows still below the ratio stay here and are only moved to the processed list once a
		// later row pushes the running total past the ratio.
		unProcessedList = new ArrayList<USMCountQueue>();
		long counter = 0; 
		for (int i = 0; i < rows.size(); i++) {
			USMCountQueue cQueue = rows.get(i);
			counter += cQueue.getAddedCounts();
			// Example with ratio 10: rows of 4, 7 and 12 reach 11 at the second row, so one
			// entitlement is counted, a copy holding 6 is marked processed and the row keeps 1;
			// the third row brings the counter to 13, adding one more entitlement and leaving 3.
			if (counter >= ratio) {
				processedList.addAll(unProcessedList);
				unProcessedList = new ArrayList<USMCountQueue>();
				USMCountQueue copiedRow = cQueue.createCopy();
				copiedRow.setAddedCounts(copiedRow.getAddedCounts() - counter % ratio);
				numEntilementRequired += Math.floor(counter / ratio);
				processedList.add(copiedRow);
				cQueue.setAddedCounts((counter % ratio));
				counter = cQueue.getAddedCounts();
			}
			unProcessedList.add(cQueue);
		}
		
	}
	
	public int getTotalEntitlemntesRequired() {
		return numEntilementRequired;
	}
	
	public List<USMCountQueue> getProcessedRows() {
		return processedList;
	}
	
	public List<USMCountQueue> getUnProcessedRows() {
		return unProcessedList;
	}
	
	
}
