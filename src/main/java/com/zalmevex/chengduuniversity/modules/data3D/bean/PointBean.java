/*
 * Holds one entry of the category and point data: an icon, a category id, a name and a list of
 * geometries, plus a background and a text color resource id. The colors start at fixed defaults
 * and are changed through setters, so a view can restyle an entry in place.
 */
package com.zalmevex.chengduuniversity.modules.data3D.bean;

import android.support.annotation.ColorRes;

import com.zalmevex.chengduuniversity.R;

import java.io.Serializable;
import java.util.List;

public class PointBean implements Serializable {

  private String icon;
  private String categoryid;
  private String name;
  private List<GeometryBean> geometry;

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getCategoryid() {
    return categoryid;
  }

  public void setCategoryid(String categoryid) {
    this.categoryid = categoryid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<GeometryBean> getGeometry() {
    return geometry;
  }

  public void setGeometry(List<GeometryBean> geometry) {
    this.geometry = geometry;
  }

  @ColorRes
  private int backgroudColor = R.color.touming;

  public int getBackgroudColor() {
    return backgroudColor;
  }

  public void setBackgroudColor(int backgroudColor) {
    this.backgroudColor = backgroudColor;
  }

  @ColorRes
  private int textColor = R.color.grey7;

  public int getTextColor() {
    return textColor;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }
}
