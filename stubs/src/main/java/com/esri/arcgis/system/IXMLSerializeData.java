// Stand-in for the engine object library: the interface of a message's named values.
package com.esri.arcgis.system;

public interface IXMLSerializeData {
  void addBoolean(String name, boolean value);

  void addObject(String name, Object value);

  void addString(String name, String value);

  int find(String name);

  String getString(int index);
}
