package com.ralsadex.clean.plugin.model;

/**
 * Results of the clean tasks.
 */
public class CleanResults {

    public static class BoostResult {
        /** Bytes of memory in use before the boost less those in use after it (never below 0). */
        public final long releasedMemory;
        /** Packages whose background processes were stopped. */
        public final int stoppedApps;

        public BoostResult(long releasedMemory, int stoppedApps) {
            this.releasedMemory = releasedMemory;
            this.stoppedApps = stoppedApps;
        }
    }
}
