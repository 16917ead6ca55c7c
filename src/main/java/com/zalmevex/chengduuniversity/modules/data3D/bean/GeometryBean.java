package com.zalmevex.chengduuniversity.modules.data3D.bean;

import java.io.Serializable;

/**
 * One point of a category: its coordinate as "[lon,lat]", its icon's path under the base url and
 * the category's name.
 */
public class GeometryBean implements Serializable {

  /**
   * A text "[lon,lat]", longitude first, to be parsed before use.
   */
  private String coordinate;
  /**
   * A relative path; prefix the base url to load it.
   */
  private String icon;
  private String name;

  public String getCoordinate() {
    return coordinate;
  }

  public void setCoordinate(String coordinate) {
    this.coordinate = coordinate;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
