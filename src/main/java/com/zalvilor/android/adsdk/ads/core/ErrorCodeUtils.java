/*
 * Translates error codes reported by each ad network into one shared set of SDK error codes, so
 * failures can be handled the same way whichever platform served the request. convertErrorCode
 * compares the platform id with the HawkAdPlatform.PlatForms ids and hands the code to a
 * per-platform converter. Each converter is a switch that starts from 9999 and overwrites it only
 * for codes it lists. The class holds no state, so its static methods can be called from any
 * thread.
 */
package com.zalvilor.android.adsdk.ads.core;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;

public class ErrorCodeUtils {

    //将不同平台的errorcode 转换为hawkads的errorcode
    public static int  convertErrorCode(int originCode, int typeId){
        // Starting from originCode is what lets an unmatched platform pass its code through
        // unchanged.
        int compatCode = originCode;
        if(typeId == HawkAdPlatform.PlatForms.MOPUB.id){
            compatCode = convertMopubErrorCode(originCode);
        }else if(typeId == HawkAdPlatform.PlatForms.FACEBOOK.id){
            compatCode = convertFacebookErrorCode(originCode);
        }else if(typeId == HawkAdPlatform.PlatForms.ADMOB.id){
            compatCode = convertAdmobErrorCode(originCode);
        }else if(typeId == HawkAdPlatform.PlatForms.BAIDU.id){
            compatCode = convertBaiduErrorCode(originCode);
        }else if(typeId == HawkAdPlatform.PlatForms.ADX.id){
            // ADX reuses the AdMob table, so ADX code 2 returns 2 and ADX code 7 returns 9999.
            compatCode = convertAdmobErrorCode(originCode);
        }else if(typeId == HawkAdPlatform.PlatForms.FLURRY.id){
            compatCode = convertFlurryErrorCode(originCode);
        }else if(typeId == HawkAdPlatform.PlatForms.GLISPA.id){
            compatCode = convertGlispaErrorCode(originCode);
        }else if(typeId == HawkAdPlatform.PlatForms.YANDEX.id){
            compatCode = convertYandexErrorCode(originCode);
        }else if(typeId == HawkAdPlatform.PlatForms.INMOBI.id){
            // Every InMobi code maps to 0, whatever originCode holds.
            compatCode = 0;
        }
        return compatCode;
    }

    /**
     * Codes 0, 1 and 5 all become 0, and 2, 3 and 4 shift down by one to 1, 2 and 3; any other
     * value, negatives included, yields 9999.
     */
    private static int convertYandexErrorCode(int originCode) {
        int compatCode = 9999;
        switch (originCode) {
            case 0:
                compatCode = 0;
                break;
            case 1:
                compatCode = 0;
                break;

            case 2:
                compatCode = 1;
                break;

            case 3:
                compatCode = 2;
                break;
            case 4:
                compatCode = 3;
                break;
            case 5:
                compatCode = 0;
                break;

        }
        return compatCode;
    }

    private static int convertGlispaErrorCode(int originCode) {
        int compatCode = 9999;
        return compatCode;
    }

    /**
     * Several codes share a result: 17, 18, 19 and 21 give 0; 2, 3, 4 and 20 give 1; 1 gives 2.
     * For example Flurry code 20 returns 1, and code 5 falls through to 9999.
     */
    private static int convertFlurryErrorCode(int originCode) {
        int compatCode = 9999;
        switch (originCode){
            case 17:
            case 18:
            case 19:
            case 21:
                compatCode = 0;
                break;
            case 1:
                compatCode = 2;
                break;
            case 2:
            case 3:
            case 4:
                compatCode = 1;
                break;
            case 20:
                compatCode = 1;
                break;
        }

        return compatCode;
    }

    private static int convertAltamobErrorCode(int originCode) {
        int compatCode = 9999;
        switch (originCode){
            case 3003:
                compatCode = 1002;
                break;
            case 3001:
            case 3002:
                compatCode = 1;
                break;
            case 3000:
            case 3004:
                compatCode = 0;
                break;
            case 3008:
                compatCode = 3;
                break;

        }
        return compatCode;
    }

    /**
     * Codes 6 and 8 to 11 give 2, 7 gives 0, 3 gives 1, and 0, 1, 2, 4, 5, 12, 13 and 14 give 3. A
     * new code must sit under exactly one case label, because Java rejects a duplicate case at
     * compile time.
     */
    private static int convertMopubErrorCode(int originCode) {
        int compatCode = 9999;
        switch (originCode) {
            case 6:
                compatCode = 2;
                break;
            case 8:
                compatCode = 2;
                break;

            case 9:
                compatCode = 2;
                break;

            case 10:
                compatCode = 2;
                break;

            case 11:
                compatCode = 2;
                break;

            case 7:
                compatCode = 0;
                break;

            case 3:
                compatCode =  1;
                break;

            case 1:
                compatCode = 3;
                break;

            case 12:
            case 14:
            case 13:
            case 2:
            case 5:
            case 0:
            case 4:
                compatCode = 3;
                break;
        }

        return compatCode;
    }

    /**
     * 2000 gives 1, 2001 gives 0, 1000 and 3000 give 2, and 1001 gives 3, while 1002 is kept as
     * is, so callers can receive values outside 0 to 3 as well as 9999.
     */
    private static int convertBaiduErrorCode(int originCode) {

        int compatCode = 9999;
        switch (originCode) {
            case 2000:
                compatCode = 1;

                break;

            case 2001:
                compatCode = 0;

                break;

            case 1000:
            case 3000:
                compatCode = 2;

                break;

            case 1001:
                compatCode = 3;
                break;

            case 1002:
                compatCode = 1002;
                break;
        }

        return compatCode;

    }


    /**
     * Codes 0 to 3 map to themselves and everything else becomes 9999; for example 3 stays 3, but
     * 4 turns into 9999.
     */
    private static int convertAdmobErrorCode(int originCode) {
            int compatCode = 9999;
          switch (originCode){
            case 0:
                compatCode = 0;
                break;
            case 1:
                compatCode = 1;
                break;
            case 2:
                compatCode = 2;
                break;
            case 3:
                compatCode = 3;
                break;
        }
        return compatCode;
    }

    /**
     * Matches the Baidu table for 1000, 1001, 1002, 2000 and 2001, but 3000 is not listed here and
     * falls to 9999; 1203 passes through unchanged, as 1002 does.
     */
    private static int convertFacebookErrorCode(int originCode) {
          int compatCode = 9999;
          switch (originCode){
              case 2000:
                  compatCode = 1;
                  break;
              case 2001:
                  compatCode = 0;
                  break;
              case 1203:
                  compatCode = 1203;
                  break;
              case 1000:
                  compatCode = 2;
                  break;
              case 1001:
                  compatCode = 3;
                  break;
              case 1002:
                  compatCode = 1002;
                  break;
          }
          return compatCode;
      }
}
