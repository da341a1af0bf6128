/*
 * Mutable record of one item: id, name, description, path on the server, a date held as a long,
 * and a committed flag. Each field has a plain getter and setter with no checks. A new Item has
 * null strings, date 0 and committed false, so a date of 0 may mean the date was never set.
 */
package com.esri.arcgis.discovery.admin.uploads;

public class Item {
  private String itemID;
  private String itemName;
  private String description;
  private String pathOnServer;
  private long date;
  private boolean committed;

  public String getItemID() {
    return itemID;
  }

  public void setItemID(String itemID) {
    this.itemID = itemID;
  }

  public String getItemName() {
    return itemName;
  }

  public void setItemName(String itemName) {
    this.itemName = itemName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getPathOnServer() {
    return pathOnServer;
  }

  public void setPathOnServer(String pathOnServer) {
    this.pathOnServer = pathOnServer;
  }

  public long getDate() {
    return date;
  }

  public void setDate(long date) {
    this.date = date;
  }

  public boolean isCommitted() {
    return committed;
  }

  public void setCommitted(boolean committed) {
    this.committed = committed;
  }
}
