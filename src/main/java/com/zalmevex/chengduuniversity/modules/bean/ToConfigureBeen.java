/*
 * Holds a serializable map configuration record: a status flag, a name, two corner coordinates
 * given as longitude and latitude pairs, minimum, maximum and default zoom, a maximum resolution,
 * two layer names and a center point. Every value except the status is kept as a String, so any
 * consumer must parse numbers itself and gets null for a field that was never set. The getters and
 * setters only store and return their field, and toString prints every field for debugging.
 */
package com.zalmevex.chengduuniversity.modules.bean;

import java.io.Serializable;

public class ToConfigureBeen implements Serializable {
  //       "点": [leftbottomlon,leftbottomlat],
  //        "点": [righttoplon,righttoplat],
  //        "字段": [minzoom,maxzoom,defaultzoom]
  private boolean status;
  private String name;
  private String leftbottomlon;
  private String leftbottomlat;
  private String righttoplon;
  private String righttoplat;
  /**
   * The zoom values are Strings, so comparing them needs parsing first; nothing here checks that
   * minzoom is at most maxzoom or that defaultzoom lies between them.
   */
  private String minzoom;
  private String maxzoom;
  private String defaultzoom;
  private String maxresolution;
  private String layername;
  private String baselayername;
  /**
   * The center is stored on its own and is not derived from the two corners, so a record can carry
   * a center that lies outside its corners.
   */
  private String centerlon;
  private String centerlat;

  public void setStatus(boolean status) {
    this.status = status;
  }
  /**
   * The boolean getter uses the get prefix rather than is, and it pairs with setStatus as one
   * status property.
   */
  public boolean getStatus() {
    return status;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getName() {
    return name;
  }
  public void setLeftbottomlon(String leftbottomlon) {
    this.leftbottomlon = leftbottomlon;
  }
  public String getLeftbottomlon() {
    return leftbottomlon;
  }
  public void setLeftbottomlat(String leftbottomlat) {
    this.leftbottomlat = leftbottomlat;
  }
  public String getLeftbottomlat() {
    return leftbottomlat;
  }
  public void setRighttoplon(String righttoplon) {
    this.righttoplon = righttoplon;
  }
  public String getRighttoplon() {
    return righttoplon;
  }
  public void setRighttoplat(String righttoplat) {
    this.righttoplat = righttoplat;
  }
  public String getRighttoplat() {
    return righttoplat;
  }
  public void setMinzoom(String minzoom) {
    this.minzoom = minzoom;
  }
  public String getMinzoom() {
    return minzoom;
  }
  public void setMaxzoom(String maxzoom) {
    this.maxzoom = maxzoom;
  }
  public String getMaxzoom() {
    return maxzoom;
  }
  public void setDefaultzoom(String defaultzoom) {
    this.defaultzoom = defaultzoom;
  }
  public String getDefaultzoom() {
    return defaultzoom;
  }
  public void setMaxresolution(String maxresolution) {
    this.maxresolution = maxresolution;
  }
  public String getMaxresolution() {
    return maxresolution;
  }
  public void setLayername(String layername) {
    this.layername = layername;
  }
  public String getLayername() {
    return layername;
  }
  public void setBaselayername(String baselayername) {
    this.baselayername = baselayername;
  }
  public String getBaselayername() {
    return baselayername;
  }
  public void setCenterlon(String centerlon) {
    this.centerlon = centerlon;
  }
  public String getCenterlon() {
    return centerlon;
  }
  public void setCenterlat(String centerlat) {
    this.centerlat = centerlat;
  }
  public String getCenterlat() {
    return centerlat;
  }



  /**
   * Each String field is wrapped in single quotes, so a null field prints as 'null' and cannot be
   * told apart from the literal text null.
   */
  @Override
  public String toString() {
    return "ToConfigureBeen{" +
      "status=" + status +
      ", name='" + name + '\'' +
      ", leftbottomlon='" + leftbottomlon + '\'' +
      ", leftbottomlat='" + leftbottomlat + '\'' +
      ", righttoplon='" + righttoplon + '\'' +
      ", righttoplat='" + righttoplat + '\'' +
      ", minzoom='" + minzoom + '\'' +
      ", maxzoom='" + maxzoom + '\'' +
      ", defaultzoom='" + defaultzoom + '\'' +
      ", maxresolution='" + maxresolution + '\'' +
      ", layername='" + layername + '\'' +
      ", baselayername='" + baselayername + '\'' +
      ", centerlon='" + centerlon + '\'' +
      ", centerlat='" + centerlat + '\'' +
      '}';
  }
}
