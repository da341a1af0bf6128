// Stand-in for the engine object library: the interface of an array of service descriptions.
package com.esri.arcgis.server;

public interface IServiceDescriptionArray {
  void add(IServiceDescription3 description);
}
