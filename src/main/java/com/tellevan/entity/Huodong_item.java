/*
 * Record with type, title and id strings, all defaulting to empty.
 */
package com.tellevan.entity;

public class Huodong_item extends Entity{

  public String type = "";
  public String title = "";
  public String id = "";
}
