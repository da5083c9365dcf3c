/*
 * Stand-in for Facebook Audience Network (audience-network-sdk, not served by the registry): a plain
 * stand-in that lets the ad SDK run. A load answers with a plain filled ad made from the request.
 */
package com.facebook.ads;

/**
 * Any loaded or loading ad, as the listeners see it.
 */
public interface Ad {
}
