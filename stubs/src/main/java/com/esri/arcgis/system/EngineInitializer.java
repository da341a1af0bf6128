// Stand-in for the engine object library: the engine start, which here has nothing to start.
package com.esri.arcgis.system;

public class EngineInitializer {
  public static void initializeServer(int productCode) {
  }
}
