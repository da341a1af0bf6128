// Stand-in for the engine object library: the licence check, which here always refuses.
package com.esri.arcgis.system;

import com.esri.arcgis.interop.AutomationException;

public class AoInitialize {
  /**
   * productCode is ignored and every call throws, whereas the engine's initialize returns a
   * licence status code.
   */
  public int initialize(int productCode) throws AutomationException {
    throw new AutomationException("No licence is available", 0);
  }
}
