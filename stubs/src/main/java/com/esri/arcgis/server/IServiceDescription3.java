// Stand-in for the engine object library: the interface of a service description.
package com.esri.arcgis.server;

public interface IServiceDescription3 {
  void setName(String name);

  void setType(String type);

  void setParentType(String parentType);

  void setDescription(String description);

  void setCapabilities(String capabilities);

  void setURL(String url);
}
