package com.tellevan.entity;

/**
 * All three fields default to "", so reads never return null unless null is assigned.
 */
public class Huodong_item extends Entity{

  public String type = "";
  public String title = "";
  public String id = "";
}
