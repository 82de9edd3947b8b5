/*
 * Holds, as static fields, the record limits used to build each ConsolidationGroupCollection, and
 * exposes some of them over JMX as a Spring managed resource. Because the fields are static, a
 * change made through any instance applies everywhere, but a grouper reads them only when it is
 * built. Both setters keep inMemoryLimit no greater than maxGroupSize.
 */
package com.g1.component.datasight.common.consolidation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 *This JMX Mbean class contains the settings to be used for the ConsolidationGroup Collection class 
 *
 */
@ManagedResource(objectName="com.g1.component.datasight.common.consolidation:manager=ConsolidationCollectionSettings",
description="Consolidation Collection memory settings")
public class ConsolidationCollectionSettings {


  private static final Log log = LogFactory.getLog(ConsolidationCollectionSettings.class);

  /**
   * Default 500000; setInMemoryLimit and setMaxGroupSize both clamp it to maxGroupSize.
   */
  public static int inMemoryLimit = 500000;

  public static int recorrdsInfileLimit = 50000;
  
  public static int recordsInMemoryCache = 50000;

  /**
   * Group size at which the grouping strategy throws instead of accepting another matching record.
   */
  public static int maxGroupSize = 20000000;

  @ManagedAttribute    
  public int getInMemoryLimit() {
    return inMemoryLimit;
  }
  @ManagedAttribute
  public void setInMemoryLimit(int inMemoryLimit) {
    log.info("Records in Memory Limit Changed to : "+inMemoryLimit);
    // Example: with maxGroupSize at 20000000, a request of 30000000 stores 20000000.
    if(inMemoryLimit<=maxGroupSize) { 
      ConsolidationCollectionSettings.inMemoryLimit = inMemoryLimit;
    }
    else {
      ConsolidationCollectionSettings.inMemoryLimit = maxGroupSize;
    }
  }

  public int getRecorrdsInfileLimit() {
    return recorrdsInfileLimit;
  }
  public void setRecorrdsInfileLimit(int recorrdsInfileLimit) {
    log.info("Records in File Limit Changed to : "+recorrdsInfileLimit);
    ConsolidationCollectionSettings.recorrdsInfileLimit = recorrdsInfileLimit;
  }


  public int getRecordsInMemoryCache() {
    return recordsInMemoryCache;
  }
  public void setRecordsInMemoryCache(int recordsInMemoryCache) {
    ConsolidationCollectionSettings.recordsInMemoryCache = recordsInMemoryCache;
  }

  @ManagedAttribute
  public int getMaxGroupSize() {
    return maxGroupSize;
  }
  @ManagedAttribute
  public void setMaxGroupSize(int maxGroupSize) {
    ConsolidationCollectionSettings.maxGroupSize = maxGroupSize;
    // Lowering the cap also lowers inMemoryLimit; for example, a cap of 100000 turns the default
    // 500000 into 100000.
    if(inMemoryLimit > maxGroupSize) { 
      inMemoryLimit = maxGroupSize;
      log.info("Records in File Limit reset to "+maxGroupSize);
    }
    log.info("Max groupsize Limit Changed to : "+maxGroupSize);
  }


}
