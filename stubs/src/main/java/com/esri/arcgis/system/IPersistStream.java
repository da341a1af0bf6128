// Stand-in for the engine object library: the interface of an object saved to and loaded from a stream.
package com.esri.arcgis.system;

public interface IPersistStream {
  void load(IStream stream);

  void save(IStream stream, int clearDirty);
}
