// Stand-in for the engine object library: the interface of a memory stream.
package com.esri.arcgis.system;

public interface IMemoryBlobStream2 {
  void importFromMemory(byte[] data, int size);

  void getMemory(byte[][] buffer, int[] size);
}
