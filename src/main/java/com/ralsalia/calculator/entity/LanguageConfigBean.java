/*
 * Plain pair of key and value strings for one language configuration entry.
 */
package com.ralsalia.calculator.entity;

public class LanguageConfigBean {
    public String mKey;
    public String mValue;
}
