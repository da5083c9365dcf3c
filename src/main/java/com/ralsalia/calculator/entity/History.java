package com.ralsalia.calculator.entity;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The calculation history as read through the resolver, newest first.
 */
public class History {
    private final ContentResolver mResolver;
    private final List<HistoryItem> mEntries = new ArrayList<>();

    public History(ContentResolver resolver) {
        mResolver = resolver;
    }

    public void setData(Vector<HistoryItem> entries) {
        mEntries.clear();
        mEntries.addAll(entries);
    }

    public List<HistoryItem> getEntries() {
        return mEntries;
    }
}
