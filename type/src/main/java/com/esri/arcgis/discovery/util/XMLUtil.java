/*
 * Static DOM helpers that create elements carrying text, read the text of child elements, turn a
 * NodeList into a string map and run an XPath expression against a node with a QName result type.
 * Every method body throws UnsupportedOperationException, so none of them returns or touches its
 * arguments.
 */
package com.esri.arcgis.discovery.util;

import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {
  public static Element createChildElement(Element parent, String name, String text) {
    throw new UnsupportedOperationException();
  }

  public static Element createElement(Document document, String name, String text) {
    throw new UnsupportedOperationException();
  }

  public static Map<String, String> extractProperties(NodeList nodes) {
    throw new UnsupportedOperationException();
  }

  /**
   * This throws before it reads the node, the name or the required flag, so no lookup or
   * missing-element check takes place.
   */
  public static String getTextContentOfChildElement(Node node, String name, boolean required) {
    throw new UnsupportedOperationException();
  }

  public static String getTextContentOfChildElements(Element element, String name) {
    throw new UnsupportedOperationException();
  }

  public static Object runXPathQuery(String expression, Node node, QName returnType) {
    throw new UnsupportedOperationException();
  }
}
