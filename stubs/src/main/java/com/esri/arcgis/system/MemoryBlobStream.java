// Stand-in for the engine object library: a memory stream that holds its bytes and document version.
package com.esri.arcgis.system;

import java.util.Arrays;

public class MemoryBlobStream implements IStream, IMemoryBlobStream2, IDocumentVersion {
  private byte[] bytes = new byte[0];
  private int documentVersion;

  @Override
  public void importFromMemory(byte[] data, int size) {
    bytes = Arrays.copyOf(data, size);
  }

  @Override
  public void getMemory(byte[][] buffer, int[] size) {
    buffer[0] = bytes.clone();
    size[0] = bytes.length;
  }

  @Override
  public void setDocumentVersion(int version) {
    documentVersion = version;
  }
}
