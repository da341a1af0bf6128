// Stand-in for the engine object library: an array of strings that holds its items.
package com.esri.arcgis.system;

import java.util.ArrayList;
import java.util.List;

public class StrArray implements IStringArray {
  private final List<String> items = new ArrayList<String>();

  @Override
  public void add(String value) {
    items.add(value);
  }
}
