// Stand-in for the engine object library: the interface of a stream's document version.
package com.esri.arcgis.system;

public interface IDocumentVersion {
  void setDocumentVersion(int version);
}
