package dev.config.app.flags;

/**
 * Developer switch of the ad SDK: when on, the SDK logs verbosely (requests, report batches,
 * database work).
 */
public class DevModeFlags {

    public static boolean enabled = false;
}
