// Stand-in for the engine object library: the interface of an XML stream.
package com.esri.arcgis.system;

public interface IXMLStream {
  void loadFromString(String xml);

  String saveToString();
}
