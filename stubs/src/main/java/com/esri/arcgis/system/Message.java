// Stand-in for the engine object library: a message that holds its name, namespace and parameters.
package com.esri.arcgis.system;

import java.util.ArrayList;
import java.util.List;

public class Message implements IMessage, IPersistStream {
  private String name;
  private String namespaceURI;
  private final IXMLSerializeData parameters = new Parameters();

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getNamespaceURI() {
    return namespaceURI;
  }

  @Override
  public void setNamespaceURI(String namespaceURI) {
    this.namespaceURI = namespaceURI;
  }

  @Override
  public IXMLSerializeData getParameters() {
    return parameters;
  }

  /**
   * All four stream methods throw here, while the engine Message reads and writes its SOAP XML
   * through the given stream.
   */
  @Override
  public void readXML(IStream stream) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeXML(IStream stream) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void load(IStream stream) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void save(IStream stream, int clearDirty) {
    throw new UnsupportedOperationException();
  }

  private static class Parameters implements IXMLSerializeData {
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    private void add(String name, Object value) {
      names.add(name);
      values.add(value);
    }

    @Override
    public void addBoolean(String name, boolean value) {
      add(name, value);
    }

    @Override
    public void addObject(String name, Object value) {
      add(name, value);
    }

    @Override
    public void addString(String name, String value) {
      add(name, value);
    }

    @Override
    public int find(String name) {
      return names.indexOf(name);
    }

    @Override
    public String getString(int index) {
      return (String) values.get(index);
    }
  }
}
