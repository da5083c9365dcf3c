/*
 * Describes which slice of the placements a notification shows: the index of the first placement
 * and how many items to display. The setters return this so calls can be chained, and the
 * single-argument constructor sets the count to one item.
 */
package com.cyratra.android.plus.notifications.scheduled;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class NotificationContentState {
    private int firstPlacementIndex;
    private int itemCountToDisplay;

    public int getFirstPlacementIndex() {
        return firstPlacementIndex;
    }

    public int getItemCountToDisplay() {
        return itemCountToDisplay;
    }

    public NotificationContentState setFirstPlacementIndex(int firstPlacementIndex) {
        this.firstPlacementIndex = firstPlacementIndex;
        return this;
    }

    public NotificationContentState setItemCountToDisplay(int itemCountToDisplay) {
        this.itemCountToDisplay = itemCountToDisplay;
        return this;
    }

    public NotificationContentState(int index, int itemCountToDisplay) {
        this.firstPlacementIndex = index;
        this.itemCountToDisplay = itemCountToDisplay;
    }

    public NotificationContentState(int index) {
        this.firstPlacementIndex = index;
        this.itemCountToDisplay = 1;
    }

}
