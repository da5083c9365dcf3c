// Stand-in for the content SDK's parent SDK (not served): sizes a thumbnail URL. Thumbnail URLs of
// the recommendation server carry their size as a path segment "<width>x<height>"; every such
// segment is replaced by the size asked for, and (url, 0, 0) gives the size-less form "0x0", so two
// sizes of one image compare equal. A URL without a size segment comes back unchanged.
package com.cyratra.android.utils;

public class UrlUtils {

    private static final String SIZE_SEGMENT = "(?<=/)\\d+x\\d+(?=/|$)";

    public static String replaceImageSizeInUrl(String url, int height, int width) {
        int queryStart = url.indexOf('?');
        String path = queryStart < 0 ? url : url.substring(0, queryStart);
        String rest = queryStart < 0 ? "" : url.substring(queryStart);
        return path.replaceAll(SIZE_SEGMENT, width + "x" + height) + rest;
    }
}
