/*
 * Holds an item's id, name and folder id, with an optional folder path, campaign code and
 * flowchart name, and compares items by id alone. The id-less constructor sets id to -1, so all
 * such items compare and test equal to each other.
 */
package com.galrotor.migration.common;

import java.util.Comparator;

public class MigItem implements Comparator{

    public  long id;
    public  String name;
    public  long folderID;
    public  String folderPath;
    public  String campaignCode;
	public  String flowchartName;
	
    public void setFolderPath(String path) {
    	folderPath = path;
    }
    
    public String getFolderPath() {
    	return folderPath;
    }
    
    public MigItem(long id, String name, long folderID){
        this.id = id;
        this.name = name;
        this.folderID = folderID;
    }
    
    public MigItem(long id, String name, long folderID, String flowchartName){
        this.id = id;
        this.name = name;
        this.folderID = folderID;
        this.flowchartName = flowchartName;  
    }
    

    public MigItem(String name, long folderID) {
    	this.id = -1;
    	this.name = name;
    	this.folderID = folderID;
    }

    
    /**
     * With a campaign code the result is name, underscore, code: name "Q1" with code "C7" gives
     * "Q1_C7". A null code returns the name alone.
     */
    public String getFile(){
        if(campaignCode==null){
            return name;
        }else{
            return name+"_"+campaignCode;
        }
    }

    
    /**
     * Both arguments are cast to MigItem, so any other type throws ClassCastException.
     */
    @Override
    public int compare(Object o1, Object o2) {
        long id1, id2;

        id1 = ((MigItem) o1).id;
        id2 = ((MigItem) o2).id;

        int result;

        if(id1 < id2) {

            result = -1;
        }
        else if (id1 == id2) {

            result = 0;
        }
        else  {

            result = 1;
        }

        return result;
    }


    @Override
    public boolean equals(Object obj) {

        // Equality uses id alone and is false for anything that is not a MigItem. hashCode is
        // overridden to match.
        if (!(obj instanceof MigItem)) {
            return false;
        }
        return id == ((MigItem) obj).id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does, so equal ids give equal
        // hashes.
        return (int) (id ^ (id >>> 32));
    }

}
