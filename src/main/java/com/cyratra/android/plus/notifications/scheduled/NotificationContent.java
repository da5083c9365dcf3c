/*
 * Holds the data used to build one notification: the placements to show, the app name label, the
 * icon resource id, and flags for multiple pages and hot item. Everything but the placements is
 * set through setters after construction. The list-taking constructor keeps the caller's list
 * itself, so later changes to it show here.
 */
package com.cyratra.android.plus.notifications.scheduled;

import androidx.annotation.RestrictTo;

import com.cyratra.android.api.TBPlacement;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class NotificationContent {
    private final ArrayList<TBPlacement> placements;
    private String applicationName;
    private int applicationIconId;
    private boolean hasMultiplePages;
    private boolean isHotItem;

    public int getApplicationIconId() {
        return applicationIconId;
    }

    public String getNotificationAppNameLabel() {
        return applicationName;
    }

    public ArrayList<TBPlacement> getPlacements() {
        return placements;
    }

    public boolean hasMultiplePages() {
        return hasMultiplePages;
    }

    public boolean isHotItem() {
        return isHotItem;
    }

    public void setApplicationIconId(int applicationIconId) {
        this.applicationIconId = applicationIconId;
    }

    public void setHasMultiplePages(boolean hasMultiplePages) {
        this.hasMultiplePages = hasMultiplePages;
    }

    public void setIsHotItem(boolean isHotItem) {
        this.isHotItem = isHotItem;
    }

    public void setNotificationAppNameLabel(String applicationName) {
        this.applicationName = applicationName;
    }

    public NotificationContent(ArrayList<TBPlacement> placements) {
        this.placements = placements;
    }

    /**
     * Wraps a single placement in a new one-element list, so callers can always treat the content
     * as a list.
     */
    public NotificationContent(TBPlacement tbPlacement) {
        this.placements = new ArrayList<>(1);
        this.placements.add(tbPlacement);
    }
}
