// Stand-in for the engine object library: an XML stream that keeps its text.
package com.esri.arcgis.system;

public class XMLStream implements IXMLStream, IStream {
  private String xml;

  @Override
  public void loadFromString(String xml) {
    this.xml = xml;
  }

  @Override
  public String saveToString() {
    return xml;
  }
}
