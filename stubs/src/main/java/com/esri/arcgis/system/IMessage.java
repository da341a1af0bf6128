// Stand-in for the engine object library: the interface of a message.
package com.esri.arcgis.system;

public interface IMessage {
  String getName();

  void setName(String name);

  String getNamespaceURI();

  void setNamespaceURI(String namespaceURI);

  IXMLSerializeData getParameters();

  void readXML(IStream stream);

  void writeXML(IStream stream);
}
