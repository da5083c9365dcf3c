/*
 * Plain holder for one ad entry. It pairs an id, numeric type and ad type, package name and weight
 * with that ad's NativeData content. Its setters store values exactly as given, with no checks.
 */
package com.zalvilor.android.adsdk.ads.entity;

public class DefaultNativeData {

  private String adId;

  private int type;

  private String packageName;

  /**
   * 权重值
   */
  private int weight;

  private int adType;

  /**
   * The NativeData content for this entry, null until setMateriel is called.
   */
  private NativeData materiel;

  public String getAdId() {
    return adId;
  }

  public int getAdType() {
    return adType;
  }

  public NativeData getMateriel() {
    return materiel;
  }

  public String getPackageName() {
    return packageName;
  }

  public int getType() {
    return type;
  }

  public int getWeight() {
    return weight;
  }

  public void setAdId(String adid) {
    this.adId = adid;
  }

  public void setAdType(int adtype) {
    this.adType = adtype;
  }

  public void setMateriel(NativeData nativedata) {
    this.materiel = nativedata;
  }

  public void setPackageName(String packagename) {
    this.packageName = packagename;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }
}
