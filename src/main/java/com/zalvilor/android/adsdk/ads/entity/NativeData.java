/*
 * Mutable holder for one native ad's display content: title, description, text, call-to-action,
 * rating, and icon and screenshot images. It also holds a click target, a numeric code, and three
 * string lists named load, expose and click reports. Each setter stores the reference it receives,
 * so a list handed in stays shared with the caller and later changes show through the getters.
 * Unset fields keep Java defaults: null for strings and lists, zero for code and rating.
 */
package com.zalvilor.android.adsdk.ads.entity;

import java.util.List;

public class NativeData {

  private List<String> clickReport;

  private String clickTarget;

  private int code;

  private String cta;

  /**
   * 描述
   */
  private String desc;

  private List<String> exposeReport;

  /**
   * Image has no import, so it resolves to a type in this same package.
   */
  private List<Image> icon;

  private List<String> loadReport;

  private double rating;

  private List<Image> screenshots;

  private String text;

  /**
   * 标题
   */
  private String title;

  public List<String> getClickReport() {
    return clickReport;
  }

  public String getClickTarget() {
    return clickTarget;
  }

  public int getCode() {
    return code;
  }

  public String getCta() {
    return cta;
  }

  public String getDesc() {
    return desc;
  }

  public List<String> getExposeReport() {
    return exposeReport;
  }

  public List<Image> getIcon() {
    return icon;
  }

  public List<String> getLoadReport() {
    return loadReport;
  }

  public double getRating() {
    return rating;
  }

  public List<Image> getScreenshots() {
    return screenshots;
  }

  public String getText() {
    return text;
  }

  public String getTitle() {
    return title;
  }

  public void setClickReport(List<String> clickreport) {
    this.clickReport = clickreport;
  }

  public void setClickTarget(String clickTarget) {
    this.clickTarget = clickTarget;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setCta(String cta) {
    this.cta = cta;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setExposeReport(List<String> exposereport) {
    this.exposeReport = exposereport;
  }

  public void setIcon(List<Image> icon) {
    this.icon = icon;
  }

  public void setLoadReport(List<String> loadreport) {
    this.loadReport = loadreport;
  }

  public void setRating(double rating) {
    this.rating = rating;
  }

  public void setScreenshots(List<Image> screenshots) {
    this.screenshots = screenshots;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
