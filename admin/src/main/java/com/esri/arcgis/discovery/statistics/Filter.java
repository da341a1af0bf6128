/*
 * Holds a list of machine names with no setter, so a new Filter returns null from getMachineNames.
 */
package com.esri.arcgis.discovery.statistics;

import java.util.List;

public class Filter {
  private List<String> machineNames;

  public List<String> getMachineNames() {
    return machineNames;
  }
}
