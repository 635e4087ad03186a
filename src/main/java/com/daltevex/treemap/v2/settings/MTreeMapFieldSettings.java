/*
 * Adds to treemap field settings a mutable border thickness interval and a reset.
 */
package com.daltevex.treemap.v2.settings;

import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.treemap.TreeMapFieldSettings;

public interface MTreeMapFieldSettings extends TreeMapFieldSettings {

  MutableBoundedInterval getBorderThicknessInterval();
  
  void reset();

}
