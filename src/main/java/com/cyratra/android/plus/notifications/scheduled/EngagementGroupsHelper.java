/*
 * Moves a user between configured engagement groups based on counts of engaged and unengaged
 * notification actions. The current group name, both counters and the start of the current
 * counting interval live in local storage, and group definitions come from the frequency config
 * passed in. Each engaged action is counted and can promote the user as soon as the group's
 * engaged threshold is reached. Unengaged actions are only counted, and downgradeUserGroupIfNeeded
 * judges them after the group's interval has elapsed. Every group change sends an analytics event
 * and zeroes both counters.
 */
package com.cyratra.android.plus.notifications.scheduled;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.plus.notifications.scheduled.util.ScheduledNotificationRenderingRestrictionsUtil;

public class EngagementGroupsHelper {
    private static final String TAG = EngagementGroupsHelper.class.getSimpleName();
    /**
     * Fallback group, looked up case-insensitively, when the stored group name matches no
     * configured group; if the config lacks it, getCurrentEngagementGroup throws.
     */
    public static final String DEFAULT_GROUP_NAME = "Default";

    private final TBScheduledNotificationAnalyticsManager analyticsManager;
    private final ScheduledNotificationsLocalStorage localStore;
    private final ScheduledNotificationsConfig.SmartNotificationFrequency smartNotificationFrequency;

    public EngagementGroupsHelper(@NonNull TBScheduledNotificationAnalyticsManager analyticsManager,
                                  @NonNull ScheduledNotificationsLocalStorage localStore,
                                  @NonNull ScheduledNotificationsConfig.SmartNotificationFrequency smartNotificationFrequency) {
        this.analyticsManager = analyticsManager;
        this.localStore = localStore;
        this.smartNotificationFrequency = smartNotificationFrequency;
    }

    /**
     * take current engaged user and downgrade him to the group's downgrade target, also resets the engagement counters
     *
     * @param groupName user's current group
     */
    private void downgradeUserGroup(@NonNull ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups groupName) {
        // An empty or null downgrade target keeps the user in the same group. The demotion event
        // then reports the same name as source and target, and only the counters and the interval
        // start are reset.
        String demotedTo = groupName.getDowngradeTo();

        if (TextUtils.isEmpty(demotedTo)) {
            demotedTo = groupName.getGroupName();
        }

        analyticsManager.sendUserNotificationEngagementGroupDemotedEvent(groupName.getGroupName(), demotedTo);

        localStore.setCurrentEngagedGroupName(demotedTo);
        // Passing true also restarts the counting interval, so the new group gets a full interval
        // before its own demotion check.
        resetEngagementCounters(true);
    }

    @Nullable
    private ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups getEngagementGroupByName(@NonNull String groupName) {
        // Linear search that ignores case. With duplicate names the first configured group wins,
        // and a null name matches nothing because equalsIgnoreCase(null) is false.
        for (ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups engagementGroup : smartNotificationFrequency.getEngagementGroups()) {
            if (engagementGroup.getGroupName().equalsIgnoreCase(groupName)) {
                return engagementGroup;
            }
        }

        return null;
    }

    /**
     * take current engaged user and give him a new chance to be in the group, also resets the engagement counters
     */
    private void resetEngagementCounters(boolean updateUserLastIntervalIfNeeded) {
        // Only when true is the interval start moved to now; promotions pass false and keep the
        // current interval running.
        if (updateUserLastIntervalIfNeeded)
            localStore.setLastUserActionsCountIntervalMs(System.currentTimeMillis());

        localStore.setCountOfEngagedActions(0);
        localStore.setCountOfUnengagedActions(0);
    }

    /**
     * take current engaged user and promote him to the group's upgrade target, also resets the engagement counters
     *
     * @param groupName user's current group
     */
    private void upgradeUserGroup(@NonNull ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups groupName) {
        String promoteTo = groupName.getUpgradeTo();

        // As with demotion, an empty upgrade target keeps the user in the current group but still
        // resets the counters.
        if (TextUtils.isEmpty(promoteTo)) {
            promoteTo = groupName.getGroupName();
        }

        Log.i(TAG, "promoteUserToNextGroup: promoted to " + promoteTo);

        analyticsManager.sendUserNotificationEngagementGroupPromotedEvent(groupName.getGroupName(), promoteTo);

        localStore.setCurrentEngagedGroupName(promoteTo);
        // False leaves the interval start unchanged, so a promoted user's next demotion check
        // still falls at the end of the interval already under way.
        resetEngagementCounters(false);
    }

    /*package*/ void downgradeUserGroupIfNeeded() {
        // Periodic demotion check. Nothing happens until didIntervalPass reports that the group's
        // interval, counted from the stored start, has passed. The user is then demoted if
        // unengaged actions reached the group's unengaged threshold; otherwise both counters are
        // cleared. On both paths the interval start moves to now.
        ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups currentEngagementGroup = getCurrentEngagementGroup();

        if (currentEngagementGroup != null) {

            boolean didIntervalPassed = ScheduledNotificationRenderingRestrictionsUtil.didIntervalPass(localStore.getLastUserActionsCountIntervalMs(), currentEngagementGroup.getUserActionsCountIntervalMs(), System.currentTimeMillis());
            boolean shouldUserBeDemoted = shouldChangeUserGroup(localStore.getCountOfUnengagedActions(), currentEngagementGroup.getUnengagedNotificationThreshold());

            if (didIntervalPassed) {
                if (shouldUserBeDemoted) {
                    downgradeUserGroup(currentEngagementGroup);
                } else
                    resetEngagementCounters(true);
            }
        } else {
            Log.e(TAG, "downgradeUserGroupIfNeeded: cannot downgrade user group, current group is null");
        }
    }

    @NonNull
    public ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups getCurrentEngagementGroup() {
        // A stored name that matches no configured group falls back to the Default group. If that
        // group is also absent an IllegalArgumentException is thrown, so this method never returns
        // null.
        ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups engagementGroup = getEngagementGroupByName(localStore.getCurrentEngagedGroupName());

        if (engagementGroup != null)
            return engagementGroup;
        else {
            engagementGroup = getEngagementGroupByName(DEFAULT_GROUP_NAME);

            if (engagementGroup == null)
                throw new IllegalArgumentException("default engagement group is missing");
            else
                return engagementGroup;
        }
    }

    /**
     * A threshold of -1 disables the change; otherwise the count must reach the threshold. With
     * threshold 3, a count of 3 returns true and 2 returns false.
     */
    public static boolean shouldChangeUserGroup(int currentUserEngagementCount, int engagementLevel) {
        return engagementLevel != -1 && currentUserEngagementCount >= engagementLevel;
    }

    /*package*/ void handleUserEngagedAction() {
        // Counts one engaged action and promotes once the new total reaches the engaged threshold.
        // Example: a stored count of 2 with threshold 3 gives 3, so the user is upgraded and both
        // counters become 0. With threshold 5 the value 3 is stored instead.
        ScheduledNotificationsConfig.SmartNotificationFrequency.EngagementGroups currentEngagementGroup = getCurrentEngagementGroup();

        if (currentEngagementGroup != null) {
            int countOfEngaged = localStore.getCountOfEngagedActions();
            countOfEngaged += 1; //this is the new value of engagement

            boolean shouldBePromoted = shouldChangeUserGroup(countOfEngaged, currentEngagementGroup.getEngagedNotificationThreshold());

            if (shouldBePromoted) {
                upgradeUserGroup(currentEngagementGroup);
            } else {
                localStore.setCountOfEngagedActions(countOfEngaged);
            }
        } else {
            Log.e(TAG, "handleUserEngagedAction: cannot handle user action current group is null");
        }
    }

    /*package*/ void handleUserUnengagedAction() {
        // Only records the action. Whether the total reaches the unengaged threshold is checked
        // later in downgradeUserGroupIfNeeded, after the interval has passed.
        int countOfUnengaged = localStore.getCountOfUnengagedActions();
        countOfUnengaged += 1; //this is the new value of engagement

        localStore.setCountOfUnengagedActions(countOfUnengaged);
    }
}
