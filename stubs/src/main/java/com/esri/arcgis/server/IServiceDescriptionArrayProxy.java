// Stand-in for the engine object library: an array of service descriptions that holds its items.
package com.esri.arcgis.server;

import java.util.ArrayList;
import java.util.List;

public class IServiceDescriptionArrayProxy implements IServiceDescriptionArray {
  private final List<IServiceDescription3> items = new ArrayList<IServiceDescription3>();

  public IServiceDescriptionArrayProxy(String progID, String classID, Object server) {
  }

  @Override
  public void add(IServiceDescription3 description) {
    items.add(description);
  }
}
