/*
 * Accumulates one day's usage audits per product from count queue records, and converts them to
 * and from a compact JSON form so that a saved day can be merged into fresh totals. processCount
 * routes each record by product to a map keyed by partition, or, for Deliver and link-connector
 * records, to a map keyed by partition and then feature name, and updates the running maximum,
 * minimum and count. toJson flattens the maps into arrays under one-letter keys. mergeJson reads
 * such an object back and combines each saved audit with the matching in-memory one.
 */
package com.galrotor.manager.tools.count.audit;

import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.count.datamodel.USMCountQueue;
import com.galrotor.manager.tools.helper.LicenseUtility;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class AuditDetails
{
  /**
   * Day the audits cover; toJson writes it as dd/MM/yyyy under "dt".
   */
  private Date date;
  private DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
  
  /**
   * Single-feature products keep one audit per partition name, with records that have no partition
   * stored under "MASTER".
   */
  private HashMap<String, ProductAudit> campaignPartitionMap = new HashMap();
  private HashMap<String, ProductAudit> interactPartitionMap = new HashMap();
  private HashMap<String, ProductAudit> platformPartitionMap = new HashMap();
  
  private HashMap<String, ProductAudit> journeyPartitionMap = new HashMap();
  /**
   * Multi-feature products keep one audit per feature name inside each partition.
   */
  private HashMap<String, HashMap<String, ProductAudit>> deliverPartitionMap = new HashMap();
  private HashMap<String, HashMap<String, ProductAudit>> linkPartitionMap = new HashMap();
  
  public AuditDetails(Date date)
  {
    this.date = date;
  }
  
  public Date getDate()
  {
    return this.date;
  }
  
  /**
   * Folds one queue record into the audit for its product, partition and feature. A record whose
   * product matches none of the six handled values leaves audit null and changes nothing.
   */
  public void processCount(USMCountQueue countQueue)
  {
    // The branches below compare this enum value by identity against each product constant.
    ProductDetails.PRODUCTS product = ProductDetails.PRODUCTS.getProduct(countQueue.getProduct());
    // Records without a partition are counted under "MASTER", the same key that mergeJson treats
    // specially for Deliver.
    String partition = countQueue.getPartition() != null ? countQueue.getPartition() : "MASTER";
    
    ProductAudit audit = null;
    if (product == ProductDetails.PRODUCTS.CAMPAIGN)
    {
      audit = (ProductAudit)this.campaignPartitionMap.get(partition);
      if (audit == null)
      {
        // The first record for a partition fixes the feature name this audit carries; later
        // records for that partition reuse the audit whatever their feature name.
        audit = new ProductAudit(countQueue.getFeatureName(), partition);
        this.campaignPartitionMap.put(partition, audit);
      }
    }
    else if (product == ProductDetails.PRODUCTS.PLATFORM)
    {
      audit = (ProductAudit)this.platformPartitionMap.get(partition);
      if (audit == null)
      {
        audit = new ProductAudit(countQueue.getFeatureName(), partition);
        this.platformPartitionMap.put(partition, audit);
      }
    }
    else if (product == ProductDetails.PRODUCTS.INTERACT)
    {
      audit = (ProductAudit)this.interactPartitionMap.get(partition);
      if (audit == null)
      {
        audit = new ProductAudit(countQueue.getFeatureName(), partition);
        this.interactPartitionMap.put(partition, audit);
      }
    }
    else if (product == ProductDetails.PRODUCTS.JOURNEY)
    {
      audit = (ProductAudit)this.journeyPartitionMap.get(partition);
      if (audit == null)
      {
        audit = new ProductAudit(countQueue.getFeatureName(), partition);
        this.journeyPartitionMap.put(partition, audit);
      }
    }
    else if (product == ProductDetails.PRODUCTS.DELIVER)
    {
      // A missing partition map is seeded with the feature mapped to null, so the lookup below
      // misses and the audit is created. Only a partition and feature pair not yet present gets a
      // new audit assigned to audit; for a pair already present audit stays null, so the max and
      // min step is skipped.
      HashMap<String, ProductAudit> hashMap = (HashMap)this.deliverPartitionMap.get(partition);
      if (hashMap == null)
      {
        hashMap = new HashMap();
        hashMap.put(countQueue.getFeatureName(), null);
      }
      ProductAudit productAudit = (ProductAudit)hashMap.get(countQueue.getFeatureName());
      if (productAudit == null)
      {
        audit = new ProductAudit(countQueue.getFeatureName(), countQueue.getAddedCounts(), partition);
        hashMap.put(countQueue.getFeatureName(), audit);
        // The partition map is stored only here, after its first audit has been added.
        this.deliverPartitionMap.put(partition, hashMap);
      }
    }
    else if (product == ProductDetails.PRODUCTS.LINK_CONNECTOR)
    {
      // Uses the same first-record-only creation as Deliver, without the null seeding; the
      // partition map is stored only once its first audit is added.
      HashMap<String, ProductAudit> hashMap = (HashMap)this.linkPartitionMap.get(partition);
      if (hashMap == null) {
        hashMap = new HashMap();
      }
      ProductAudit productAudit = (ProductAudit)hashMap.get(countQueue.getFeatureName());
      if (productAudit == null)
      {
        audit = new ProductAudit(countQueue.getFeatureName(), countQueue.getAddedCounts(), partition);
        hashMap.put(countQueue.getFeatureName(), audit);
        this.linkPartitionMap.put(partition, hashMap);
      }
    }
    // A min of -1 is treated as not yet set and is replaced by any record. Example: with a stored
    // max of 7 and min of 3, a record of 9 raises max to 9 with that record's date and min stays
    // 3; a record of 2 lowers min to 2.
    if (audit != null)
    {
      if (audit.getMax() < countQueue.getAddedCounts())
      {
        audit.setMax(countQueue.getAddedCounts());
        audit.setMaxTimestamp(countQueue.getDateAdded());
      }
      if ((audit.getMin() > countQueue.getAddedCounts()) || (audit.getMin() == -1L))
      {
        audit.setMin(countQueue.getAddedCounts());
        audit.setMinTimestamp(countQueue.getDateAdded());
      }
      // The record's added count is passed to setCount; what that does with it is decided in
      // ProductAudit.
      audit.setCount(countQueue.getAddedCounts());
    }
  }
  
  /**
   * Builds the object that mergeJson reads back: "np" is the non-prod flag, "dt" the date, "c",
   * "i", "p" and "j" hold the single-feature maps, and "d" holds Deliver.
   */
  public JSONObject toJson()
    throws JSONException
  {
    JSONObject jObject = new JSONObject();
    jObject.put("np", LicenseUtility.isNonProdModeEnabled());
    
    jObject.put("dt", this.dateFormatter.format(getDate()));
    jObject.put("c", productMapToJsonArray(this.campaignPartitionMap));
    jObject.put("i", productMapToJsonArray(this.interactPartitionMap));
    jObject.put("p", productMapToJsonArray(this.platformPartitionMap));
    jObject.put("j", productMapToJsonArray(this.journeyPartitionMap));
    jObject.put("d", productMapToJsonArrayForMultiFeature(this.deliverPartitionMap));
    return jObject;
  }
  
  /**
   * Adds one element per partition, each being the audit's own JSON; an empty map yields an empty
   * array. Element order follows HashMap iteration, so it is not stable.
   */
  private JSONArray productMapToJsonArray(Map<String, ProductAudit> productMap)
    throws JSONException
  {
    JSONArray data = new JSONArray();
    if (productMap.size() > 0)
    {
      Iterator<String> partitionIterator = productMap.keySet().iterator();
      while (partitionIterator.hasNext())
      {
        ProductAudit aud = (ProductAudit)productMap.get(partitionIterator.next());
        data.add(aud.toJson());
      }
    }
    return data;
  }
  
  /**
   * Flattens both levels into one array. The partition grouping survives only through the
   * partition each audit records in its JSON, which mergeJson regroups on.
   */
  private JSONArray productMapToJsonArrayForMultiFeature(HashMap<String, HashMap<String, ProductAudit>> deliverPartitionMap)
    throws JSONException
  {
    JSONArray data = new JSONArray();
    if (deliverPartitionMap.size() > 0)
    {
      Set<Map.Entry<String, HashMap<String, ProductAudit>>> entrySet = deliverPartitionMap.entrySet();
      for (Map.Entry<String, HashMap<String, ProductAudit>> entry : entrySet)
      {
        HashMap<String, ProductAudit> hashMap = (HashMap)entry.getValue();
        
        Iterator<String> partitionIterator = hashMap.keySet().iterator();
        while (partitionIterator.hasNext())
        {
          ProductAudit aud = (ProductAudit)hashMap.get(partitionIterator.next());
          data.add(aud.toJson());
        }
      }
    }
    return data;
  }
  
  /**
   * Merges a saved object from toJson into the in-memory totals; a null object changes nothing.
   */
  public void mergeJson(JSONObject object)
    throws JSONException, ParseException
  {
    if (object != null)
    {
      addJsonArrayToProductMap(this.campaignPartitionMap, object.getJSONArray("c"));
      addJsonArrayToProductMap(this.interactPartitionMap, object.getJSONArray("i"));
      addJsonArrayToProductMap(this.platformPartitionMap, object.getJSONArray("p"));
      addJsonArrayToProductMap(this.journeyPartitionMap, object.getJSONArray("j"));
      
      // The first pass groups the saved Deliver audits by partition, then by feature name.
      JSONArray deliverArray = object.getJSONArray("d");
      
      HashMap<String, HashMap<String, ProductAudit>> previousdeliverPartitionMap = new HashMap();
      HashMap<String, ProductAudit> previousMasterproductMap = new HashMap();
      for (int i = 0; i < deliverArray.length(); i++)
      {
        ProductAudit pa = ProductAudit.fromJson(deliverArray.getJSONObject(i));
        if (pa.getPartition().equals("MASTER"))
        {
          previousMasterproductMap.put(pa.getFeatureName(), pa);
          // previousMasterproductMap is the same map that is placed under "MASTER", so both
          // branches add into one map.
          if ((previousdeliverPartitionMap.get("MASTER") == null) || (((HashMap)previousdeliverPartitionMap.get("MASTER")).isEmpty()))
          {
            previousdeliverPartitionMap.put(pa.getPartition(), previousMasterproductMap);
          }
          else
          {
            HashMap<String, ProductAudit> hashMap = (HashMap)previousdeliverPartitionMap.get("MASTER");
            hashMap.put(pa.getFeatureName(), pa);
          }
        }
        else
        {
          HashMap<String, ProductAudit> previousNonMasterproductMap = null;
          if (!previousdeliverPartitionMap.containsKey(pa.getPartition())) {
            previousNonMasterproductMap = new HashMap();
          } else {
            previousNonMasterproductMap = (HashMap)previousdeliverPartitionMap.get(pa.getPartition());
          }
          previousNonMasterproductMap.put(pa.getFeatureName(), pa);
          previousdeliverPartitionMap.put(pa.getPartition(), previousNonMasterproductMap);
        }
      }
      // The second pass runs only when Deliver counts already exist in memory; otherwise the loop
      // at the end adopts the saved partitions whole.
      if (!this.deliverPartitionMap.isEmpty())
      {
        // Iterates over a shallow copy because the loop body puts entries into
        // deliverPartitionMap, which would break iteration over that map's own entry set.
        HashMap<String, HashMap<String, ProductAudit>> deliverPartitionMapCopy = new HashMap();
        deliverPartitionMapCopy.putAll(this.deliverPartitionMap);
        
        Set<Map.Entry<String, HashMap<String, ProductAudit>>> entrySet = deliverPartitionMapCopy.entrySet();
        for (Map.Entry<String, HashMap<String, ProductAudit>> entry : entrySet)
        {
          String partition = (String)entry.getKey();
          if (partition.equals("MASTER"))
          {
            addJsonArrayToProductMapForMutiFetureForMaster((HashMap)deliverPartitionMapCopy.get(partition), object.getJSONArray("d"));
          }
          else
          {
            // For a partition other than MASTER, this partition's saved entries are collected into
            // partitionArr for merging, and the loop also fills in other in-memory data along the
            // way.
            JSONArray arr = object.getJSONArray("d");
            HashMap<String, ProductAudit> previousproductMap = new HashMap();
            JSONArray partitionArr = new JSONArray();
            for (int i = 0; i < arr.length(); i++)
            {
              ProductAudit pa = ProductAudit.fromJson(arr.getJSONObject(i));
              if (pa.getPartition().equals(partition)) {
                partitionArr.add(arr.getJSONObject(i));
              }
              if (pa.getPartition().equals("MASTER"))
              {
                previousproductMap.put(pa.getFeatureName(), pa);
                // Saved MASTER features that are absent from the in-memory MASTER map are added
                // unchanged; if no MASTER map exists in memory, nothing is added here.
                HashMap<String, ProductAudit> hashMap = (HashMap)this.deliverPartitionMap.get("MASTER");
                if ((hashMap != null) && (!hashMap.containsKey(pa.getFeatureName()))) {
                  hashMap.put(pa.getFeatureName(), pa);
                }
              }
              if (!this.deliverPartitionMap.containsKey(pa.getPartition()))
              {
                // Never null: previousdeliverPartitionMap was built from this same array, so every
                // partition read here has an entry. The in-memory map then shares that map object
                // with the first-pass grouping.
                HashMap<String, ProductAudit> previousProductMapForPartition = (HashMap)previousdeliverPartitionMap.get(pa.getPartition());
                previousProductMapForPartition.put(pa.getFeatureName(), pa);
                this.deliverPartitionMap.put(pa.getPartition(), previousProductMapForPartition);
              }
            }
            addJsonArrayToProductMapForMutiFeture((HashMap)entry.getValue(), partitionArr, partition);
          }
        }
      }
      // In the final pass, any saved partition still absent from memory is taken over with its
      // saved audits unchanged.
      Set<String> keySet = previousdeliverPartitionMap.keySet();
      for (String partition : keySet) {
        if (!this.deliverPartitionMap.containsKey(partition)) {
          this.deliverPartitionMap.put(partition, (HashMap)previousdeliverPartitionMap.get(partition));
        }
      }
    }
  }
  
  /**
   * Merges saved MASTER entries into the in-memory MASTER map, skipping the one feature that
   * addJsonArrayToProductMapForMutiFeture handles specially. A feature not yet present is inserted
   * as the saved object.
   */
  private void addJsonArrayToProductMapForMutiFetureForMaster(HashMap<String, ProductAudit> productMap, JSONArray arr)
    throws JSONException, ParseException
  {
    for (int i = 0; i < arr.length(); i++)
    {
      ProductAudit pa = ProductAudit.fromJson(arr.getJSONObject(i));
      if ((!pa.getFeatureName().equals("Deliver_Push_Kumulos")) && (pa.getPartition().equals("MASTER"))) {
        if (productMap.get(pa.getFeatureName()) != null)
        {
          ProductAudit hist = (ProductAudit)productMap.get(pa.getFeatureName());
          if (hist.getMax() < pa.getMax())
          {
            hist.setMax(pa.getMax());
            hist.setMaxTimestamp(pa.getMaxTimestamp());
          }
          // Takes the smaller minimum, and a stored -1 gives way to any saved value that is set.
          // Example: stored max 5, min 2 and count 10 merged with saved max 8, min 1 and count 4
          // gives max 8, min 1 and count 14.
          if (((hist.getMin() == -1L) && (pa.getMin() != -1L)) || (hist.getMin() > pa.getMin()))
          {
            hist.setMin(pa.getMin());
            hist.setMinTimestamp(pa.getMinTimestamp());
          }
          hist.setCount(pa.getCount() + hist.getCount());
        }
        else
        {
          productMap.put(pa.getFeatureName(), pa);
        }
      }
    }
    // Puts the merged map back under "MASTER"; when called from mergeJson, it is the same map
    // object already stored there.
    this.deliverPartitionMap.put("MASTER", productMap);
  }
  
  /**
   * Merges the saved entries of one partition into that partition's feature map, combining max,
   * min and count in the same way as for MASTER.
   */
  private void addJsonArrayToProductMapForMutiFeture(HashMap<String, ProductAudit> productMap, JSONArray arr, String partition)
    throws JSONException, ParseException
  {
    for (int i = 0; i < arr.length(); i++)
    {
      ProductAudit pa = ProductAudit.fromJson(arr.getJSONObject(i));
      if (pa.getPartition().equals(partition)) {
        if (productMap.get(pa.getFeatureName()) != null)
        {
          ProductAudit hist = (ProductAudit)productMap.get(pa.getFeatureName());
          if (hist.getMax() < pa.getMax())
          {
            hist.setMax(pa.getMax());
            hist.setMaxTimestamp(pa.getMaxTimestamp());
          }
          if (((hist.getMin() == -1L) && (pa.getMin() != -1L)) || (hist.getMin() > pa.getMin()))
          {
            hist.setMin(pa.getMin());
            hist.setMinTimestamp(pa.getMinTimestamp());
          }
          // For this feature the saved audit replaces the stored one. It keeps its own saved max,
          // min and timestamps, but takes over the in-memory count instead of summing.
          if (pa.getFeatureName().equals("Deliver_Push_Kumulos"))
          {
            pa.setCount(hist.getCount());
            productMap.put(pa.getFeatureName(), pa);
            this.deliverPartitionMap.put(pa.getPartition(), productMap);
          }
          else
          {
            hist.setCount(hist.getCount() + pa.getCount());
          }
        }
        else
        {
          productMap.put(pa.getFeatureName(), pa);
        }
      } else {
        HashMap<String, ProductAudit> previousproductMap = new HashMap();
        previousproductMap.put(pa.getFeatureName(), pa);
        this.deliverPartitionMap.put(pa.getPartition(), previousproductMap);
      }
    }
  }
  
  /**
   * Merges a saved array into a single-feature map keyed by partition. An existing audit takes the
   * larger max, the smaller min and, except in the case below, the summed count; a new partition
   * receives the saved audit.
   */
  private void addJsonArrayToProductMap(Map<String, ProductAudit> productMap, JSONArray arr)
    throws JSONException, ParseException
  {
    for (int i = 0; i < arr.length(); i++)
    {
      ProductAudit pa = ProductAudit.fromJson(arr.getJSONObject(i));
      if (productMap == null)
      {
        productMap = new HashMap();
        productMap.put(pa.getFeatureName(), pa);
      }
      if (productMap.get(pa.getPartition()) != null)
      {
        ProductAudit hist = (ProductAudit)productMap.get(pa.getPartition());
        if (hist.getMax() < pa.getMax())
        {
          hist.setMax(pa.getMax());
          hist.setMaxTimestamp(pa.getMaxTimestamp());
        }
        if (((hist.getMin() == -1L) && (pa.getMin() != -1L)) || (hist.getMin() > pa.getMin()))
        {
          hist.setMin(pa.getMin());
          hist.setMinTimestamp(pa.getMinTimestamp());
        }
        // When the feature name equals the PLATFORM or CAMPAIGN product name, the in-memory count
        // is left as it was instead of being summed with the saved one.
        if ((pa.getFeatureName().equals(ProductDetails.PRODUCTS.PLATFORM.getName())) || (pa.getFeatureName().equals(ProductDetails.PRODUCTS.CAMPAIGN.getName()))) {
          hist.setCount(hist.getCount());
        } else {
          hist.setCount(pa.getCount() + hist.getCount());
        }
      }
      else
      {
        productMap.put(pa.getPartition(), pa);
      }
    }
  }
}
