/*
 * Writes migrated key/value pairs into application categories of the current target partition,
 * setting one string property per pair and saving its category right away.
 */
package com.galrotor.migration.utils;

import com.galrotor.management.config.Category;

import java.util.ArrayList;

import org.apache.log4j.Level;

public class SVRCFGWriter extends ASMWriter {

	/**
	 *  WriteCategory overrides ASMWriter and writes the category to config
	 * 	Example as following
    <category name="Total">
		<property name="maxDataTrimSizeKilobytes" value="4" />
		<property name="logOptionForInactiveCalls" value="no_logging" />
		<property name="nullCallID" value="no_logging" />
		<property name="numberOfIserverWorkerThreads" value="2" />
		<property name="numberOfDatabaseWorkerThreads" value="1" />
	</category>
	 **/	
	@Override
	protected boolean WriteCategory(ArrayList<KeyValue> arrayList) {
		String catName = null;
		Category cat = null;
		String tempCatName;
		String propName;
		String defaultDestPartition;
		String dstPartitionName = "/partitions/" + migrationConfig.getCurrentTargetPartition();
		for(int i=0; i<arrayList.size(); i++) {
			KeyValue keyValue=arrayList.get(i);
			String varSpec=keyValue.getKey();
			defaultDestPartition = dstPartitionName;
			
			// The key splits at its last dot, so it must contain one: with target partition P, the
			// key "Total.maxDataTrimSizeKilobytes" gives category "/partitions/P/Total" and
			// property "maxDataTrimSizeKilobytes".
			int idx = varSpec.lastIndexOf('.');
			tempCatName=varSpec.substring(0, idx);
			propName=varSpec.substring(idx+1);
			
			catName=defaultDestPartition + "/" + tempCatName;
			cat=this.configClient.getApplicationCategory(catName);
			// The method stops at the first category it cannot find or save, and pairs already
			// saved stay saved.
			if (cat == null) {
				logger.l7dlog(Level.ERROR, "MigCfgUtilityError_GetCatFailed", new Object[] { catName }, null);
				return false;
			}
			
			cat.setStringProperty(propName,(String)keyValue.getValue());
		    try{
		        if (cat!=null) this.configClient.saveApplicationCategory(cat, catName);
		    } catch(Exception ex) {
		    	logger.error(ex, ex);
		    	return false;
		    }
		}
		return true;
	}
}
