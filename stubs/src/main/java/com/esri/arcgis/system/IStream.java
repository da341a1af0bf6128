// Stand-in for the engine object library: the stream type.
package com.esri.arcgis.system;

public interface IStream {
}
