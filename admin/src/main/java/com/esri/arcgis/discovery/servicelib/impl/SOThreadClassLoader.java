/*
 * URLClassLoader over the given URLs that adds no behaviour, so it asks the parent first, as
 * URLClassLoader does.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import java.net.URL;
import java.net.URLClassLoader;

public class SOThreadClassLoader extends URLClassLoader {
  public SOThreadClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }
}
