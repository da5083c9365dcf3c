/*
 * Provides fixed AllowedTimeWindows samples that cover the cases TimeWindowUtil tells apart: equal
 * start and end, one- and two-digit strings, an end hour of 24, and windows from ten minutes to
 * almost a whole day. Each is built once, at class load, through the private helper.
 */
package com.cyratra.android.plus.notifications.scheduled.time_window;

class StubDataForActions {

    /**
     * The first three and the last two have equal start and end strings, which TimeWindowUtil
     * treats as not blocked before any Calendar work. The comparison is on strings, so "0" and
     * "00" count as different.
     */
    static final AllowedTimeWindows allDayDoubleZeroes = getStubAllowedTimeWindows("00", "00", "00", "00");
    static final AllowedTimeWindows allDayZeroes = getStubAllowedTimeWindows("0", "0", "0", "0");
    static final AllowedTimeWindows allDayTwentyFour = getStubAllowedTimeWindows("24", "00", "24", "00");
    /**
     * With an end hour of 24, the lenient Calendar rolls the end to 00:00 of the next day. For
     * "00","00","24","00" the window runs from today's midnight to tomorrow's, so any time
     * strictly inside is not blocked.
     */
    static final AllowedTimeWindows allDayFromZeroToTwentyFour = getStubAllowedTimeWindows("00", "00", "24", "00");
    static final AllowedTimeWindows allDayFromOneZeroToTwentyFour = getStubAllowedTimeWindows("0", "0", "24", "0");
    static final AllowedTimeWindows allDayFromZeroToTwentyFourMixedZeroes = getStubAllowedTimeWindows("0", "0", "24", "00");
    static final AllowedTimeWindows allDayFromZeroToTwentyThreeAndFiftyNine = getStubAllowedTimeWindows("00", "00", "23", "59");
    static final AllowedTimeWindows allDayFromFourteenToFourteen = getStubAllowedTimeWindows("14", "00", "14", "00");
    static final AllowedTimeWindows allDayFromThreeToThree = getStubAllowedTimeWindows("3", "0", "3", "0");

    static final AllowedTimeWindows thirtyMinutesInterval = getStubAllowedTimeWindows("13", "30", "14", "00");
    static final AllowedTimeWindows fifteenMinutesInterval = getStubAllowedTimeWindows("13", "30", "13", "45");
    static final AllowedTimeWindows twentyMinutesInterval = getStubAllowedTimeWindows("13", "30", "13", "50");
    static final AllowedTimeWindows fortyMinutesInterval = getStubAllowedTimeWindows("13", "30", "14", "00");
    static final AllowedTimeWindows fiftyMinutesInterval = getStubAllowedTimeWindows("13", "30", "14", "20");
    static final AllowedTimeWindows tenMinutesInterval = getStubAllowedTimeWindows("13", "30", "13", "40");
    static final AllowedTimeWindows oneHourInterval = getStubAllowedTimeWindows("13", "00", "14", "00");
    static final AllowedTimeWindows threeHourInterval = getStubAllowedTimeWindows("12", "00", "15", "00");
    static final AllowedTimeWindows fiveHourInterval = getStubAllowedTimeWindows("11", "40", "16", "40");
    static final AllowedTimeWindows longInterval = getStubAllowedTimeWindows("00", "00", "21", "59");

    /**
     * One-digit strings parse to the same numbers as padded ones, so "8","5","9","5" spans 08:05
     * to 09:05.
     */
    static final AllowedTimeWindows oneHourOneDigit = getStubAllowedTimeWindows("8", "5", "9", "5");
    static final AllowedTimeWindows threeHourOneDigit = getStubAllowedTimeWindows("5", "10", "8", "10");
    static final AllowedTimeWindows fiveHHourOneDigit = getStubAllowedTimeWindows("4", "3", "9", "3");

    static final AllowedTimeWindows tenMinutesOneDigit = getStubAllowedTimeWindows("8", "5", "8", "15");
    static final AllowedTimeWindows fifteenMinutesOneDigit = getStubAllowedTimeWindows("8", "5", "8", "20");
    static final AllowedTimeWindows twentyMinutesOneDigit = getStubAllowedTimeWindows("8", "5", "8", "25");
    static final AllowedTimeWindows thirtyMinutesOneDigit = getStubAllowedTimeWindows("8", "5", "8", "35");

    /**
     * Each call makes a new object, but the fields are shared and AllowedTimeWindows is mutable. A
     * setter called on one sample changes it for every later reader.
     */
    private static AllowedTimeWindows getStubAllowedTimeWindows(String startHour, String startMinute, String endHour, String endMinute) {
        return new AllowedTimeWindows().setStartHour(startHour).setStartMin(startMinute).setEndHour(endHour).setEndMin(endMinute);
    }
}
