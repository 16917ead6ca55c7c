/*
 * Serializable holder for user information with seven String fields, status among them. The fields
 * are filled either one by one through setters or all at once through the seven-argument
 * constructor, and toString prints every field.
 */
package com.zalmevex.chengduuniversity.modules.login.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

  /**
   * status is a String, not a boolean, so callers have to compare its text.
   */
  private String status;
  private String bjmc;
  private String dwmc;
  private String lh;
  private String xh;
  private String gh;
  private String xm;

  public String getStatus() {
    return status;
  }

  public String getBjmc() {
    return bjmc;
  }

  public String getDwmc() {
    return dwmc;
  }

  public String getLh() {
    return lh;
  }

  public String getXh() {
    return xh;
  }

  public String getGh() {
    return gh;
  }

  public String getXm() {
    return xm;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setBjmc(String bjmc) {
    this.bjmc = bjmc;
  }

  public void setDwmc(String dwmc) {
    this.dwmc = dwmc;
  }

  public void setLh(String lh) {
    this.lh = lh;
  }

  public void setXh(String xh) {
    this.xh = xh;
  }

  public void setGh(String gh) {
    this.gh = gh;
  }

  public void setXm(String xm) {
    this.xm = xm;
  }

  /**
   * The no-argument constructor lets JSON or bean libraries create an instance and then fill it
   * through the setters.
   */
  public UserInfoBean() {
  }

  /**
   * The arguments follow field order: status, bjmc, dwmc, lh, xh, gh, xm. All seven are Strings,
   * so swapped arguments still compile.
   */
  public UserInfoBean(String status, String bjmc, String dwmc, String lh, String xh, String gh, String xm) {
    this.status = status;
    this.bjmc = bjmc;
    this.dwmc = dwmc;
    this.lh = lh;
    this.xh = xh;
    this.gh = gh;
    this.xm = xm;
  }

  @Override
  public String toString() {
    return "UserInfoBean{" +
      "status='" + status + '\'' +
      ", bjmc='" + bjmc + '\'' +
      ", dwmc='" + dwmc + '\'' +
      ", lh='" + lh + '\'' +
      ", xh='" + xh + '\'' +
      ", gh='" + gh + '\'' +
      ", xm='" + xm + '\'' +
      '}';
  }
}
