/*
 * Plain holder that pairs an id with icon and string resource ids and a clicked flag, all public
 * and mutable.
 */
package com.ralsalia.calculator.entity;

public class ResData {
    public int id;
    public int resIconId;
    public int resStringId;
    public boolean isClicked;

    public ResData(int id, int resIconId, int resStringId, boolean isClicked) {
        this.id = id;
        this.resIconId = resIconId;
        this.resStringId = resStringId;
        this.isClicked = isClicked;
    }
}
