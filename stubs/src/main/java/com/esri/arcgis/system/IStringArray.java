// Stand-in for the engine object library: the interface of an array of strings.
package com.esri.arcgis.system;

public interface IStringArray {
  void add(String value);
}
