/*
 * Sends the SDK's network calls by wrapping each one in a BeltaraSendRequest with a numeric
 * request code and queuing it on the shared BeltaraThreadPool, so each method returns at once and
 * results arrive later through anonymous callbacks. Most callbacks only log, but some write state
 * back through BeltaraPrefManager: push initialization, the subscription and enabled flags, the
 * last location send time and pending extra tracker data. Beacon, geofence and crash calls check
 * guard flags first and drop the request when the SDK is disabled. A response to an activity post
 * resends any extra tracker data left in preferences by an earlier failed patch. Notification and
 * beacon responses are parsed as JSON and passed to the notification parser or the beacon store.
 */
package com.beltara.hoood;

import android.content.Context;
import android.webkit.URLUtil;

import com.beltara.hoood.beacon.BeltaraBeaconUtils;
import com.beltara.hoood.transport.BeltaraResponseCallback;
import com.beltara.hoood.transport.BeltaraSendRequest;
import com.beltara.hoood.transport.BeltaraThreadPool;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sends all SDK requests. Every request carries a request code.
 * Responses are mostly just logged.
 * <p>
 * 0 - user ; 1 - tracker ; 2 - notification ; 3 - custom data ; 4 - send location.
 */

public class BeltaraRequest {

    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = "BeltaraRequest";

    /**
     * Endpoint for activity posts, beacon proximity and geofence transitions; it is non-final and
     * holds the same value as URL_CRASH, so both kinds of report reach one endpoint.
     */
    private static String URL_ACTIVITY = "https://t.nimbus.example/v2/activity?type=mobile";

    private static String URL_CRASH = "https://t.nimbus.example/v2/activity?type=mobile";

    /**
     * Endpoint for user registration and every user patch request: push status, app update, extra
     * tracker data and location.
     */
    private static String URL_USERS = "https://t.nimbus.example/v2/users?type=mobile";

    /**
     * Queues a tracker request with request code 1, a null context and empty data, using the
     * tracker string itself as the target; unlike the two-argument overload it does no null or URL
     * check, and the response is only logged.
     */
    public static void getTracker ( final String tracker ) {
        BeltaraLogUtils.d ( TAG , "getTracker() called with: tracker = [" + tracker + "]" );
        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( null , 1 , "" , tracker , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int code , String response ) {
                BeltaraLogUtils.i ( TAG , "Tracker response code: " + code + ", response: " + response );
            }

            @Override
            public void onFailure ( Exception error ) {
                BeltaraLogUtils.e ( TAG , "Tracker onFailure(): " + error );
                error.printStackTrace ( );
            }
        } ) );
    }

    /**
     * Validates before queuing: a null tracker, an empty string or one that URLUtil.isValidUrl
     * rejects is dropped without any callback, so the caller's callback runs only for requests
     * that were actually queued.
     */
    public static void getTracker ( final String tracker, final BeltaraResponseCallback responseCallback ) {
        BeltaraLogUtils.d ( TAG , "getTracker() called with: tracker = [" + tracker + "]" );
        if  (tracker != null ) {
            try {
                if ( tracker.length ( ) > 0 && URLUtil.isValidUrl ( tracker ) ) {
                    BeltaraLogUtils.d ( TAG, "getTracker(): Tracker is valid!" );
                    BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( null , 1 , "" , tracker , responseCallback ) );
                }
            } catch ( Exception e ) {
                // Any exception while checking or queuing is printed and swallowed.
                e.printStackTrace ( );
            }
        }
    }

    /**
     * Posts an activity event with the given request code and the stored token; the callback
     * branches on that captured request code, not on the HTTP status it receives.
     */
    public static void postActivity ( final int code ) {
        BeltaraLogUtils.d ( TAG , "postActivity() called with: code = [" + code + "]" );
        final Context context = BeltaraHoood.getContext ( );
        // The context is read once before queuing so the failure path can hand the same one to
        // countRequests.
        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( context , code , BeltaraPrefManager.getToken ( ) , URL_ACTIVITY , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int responseCode , String response ) {
                BeltaraLogUtils.i ( TAG , "Activity response code: " + responseCode + ", response: " + response );
                // With request code 201, any response, whatever its status, marks the first launch
                // as recorded.
                if ( code == 201 ) {
                    BeltaraPrefManager.setAppFirstLaunch ( );
                }

                // With request code 205, a response triggers BeltaraUtils.sendRequests, while a
                // failure, handled below, is passed to BeltaraUtils.countRequests together with
                // the context.
                if ( code == 205 ) {
                    BeltaraUtils.sendRequests ( code );
                }
                // Retry extra tracker data that was kept after a failed request.
                final JSONObject trackerMap = BeltaraUtils.createJsonObject ( BeltaraPrefManager.getTrackerMap ( ) );
                // A null result from createJsonObject or an empty object means nothing is pending;
                // otherwise the data is resent with no callback, and patchUserExtraTrack clears it
                // or stores it again depending on its own outcome.
                if  (trackerMap != null && trackerMap.length() > 0 ) {
                    patchUserExtraTrack ( BeltaraPrefManager.getToken ( ), trackerMap, null );
                }
            }

            @Override
            public void onFailure ( Exception e ) {
                BeltaraLogUtils.e ( TAG , "Activity onFailure(): " + e );
                e.printStackTrace ( );
                if ( code == 205 ) {
                    BeltaraUtils.countRequests ( e , context );
                }
            }
        } ) );
    }

    /**
     * Asks for beacon configuration with request code 250 and empty data; bdi goes in the fourth
     * argument, where other methods pass an endpoint.
     */
    public static void askForBeacons ( String bdi ) {
        BeltaraLogUtils.d ( TAG , "askForBeacons()" );

        // Beacon disabling is checked before the SDK enabled flag, and either one stops the method
        // before anything is queued.
        if ( BeltaraHoood.getBuilder ( ).isBeaconsDisabled ( ) ) {
            BeltaraLogUtils.w ( TAG , "postBeacon: Beacon is not enabled!" );
            return;
        } else if ( !BeltaraHoood.isSdkEnabled ( ) ) {
            BeltaraLogUtils.w ( TAG , "askForBeacons(), but Nimbus Push SDK is disabled. Please, re-enable SDK to use Nimbus features." );
            return;
        }

        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( BeltaraHoood.getContext ( ) , 250 , "" , bdi , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int code , String response ) {
                BeltaraLogUtils.i ( TAG , "Beacon response code: " + code + ", response: " + response );
                try {
                    // A malformed body is printed and ignored, leaving stored beacon state
                    // unchanged.
                    JSONObject jsonObject = new JSONObject ( response );
                    parseBeacon ( jsonObject );
                } catch ( JSONException e ) {
                    e.printStackTrace ( );
                }
            }

            @Override
            public void onFailure ( Exception e ) {
                BeltaraLogUtils.e ( TAG , "Beacon onFailure(): " + e );
                e.printStackTrace ( );
            }
        } ) );
    }

    /**
     * Reports a beacon proximity event to the activity endpoint with request code 230, sending the
     * beacon id as data, after the same two guards as askForBeacons.
     */
    public static void beaconProximity ( String beaconId ) {
        BeltaraLogUtils.d ( TAG , "beaconProximity() called with: id = [" + beaconId + "]" );

        if ( BeltaraHoood.getBuilder ( ).isBeaconsDisabled ( ) ) {
            BeltaraLogUtils.w ( TAG , "postBeacon: Beacon is not enabled!" );
            return;
        } else if ( !BeltaraHoood.isSdkEnabled ( ) ) {
            BeltaraLogUtils.w ( TAG , "beaconProximity() called with: id = [" + beaconId + "], but Nimbus Push SDK is disabled. Please, re-enable SDK to use Nimbus features." );
            return;
        }

        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( BeltaraHoood.getContext ( ) , 230 , beaconId , URL_ACTIVITY , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int code , String response ) {
                BeltaraLogUtils.i ( TAG , "Beacon response code: " + code + ", response: " + response );
            }

            @Override
            public void onFailure ( Exception e ) {
                BeltaraLogUtils.e ( TAG , "Beacon onFailure(): " + e );
                e.printStackTrace ( );
            }
        } ) );
    }

    /**
     * Reports a geofence transition, using the transition value itself as the request code and the
     * fences string as data; only the SDK enabled check applies here, not the beacon flag.
     */
    public static void geofenceTransition ( int transition , String fences ) {
        BeltaraLogUtils.d ( TAG , "geofenceTransition() called with: code = [" + transition + "], [" + fences + "]" );

        if ( !BeltaraHoood.isSdkEnabled ( ) ) {
            BeltaraLogUtils.w ( TAG , "geofenceTransition() called with: code = [" + transition + "], id = [" + fences + "], but Nimbus Push SDK is disabled. Please, re-enable SDK to use Nimbus features." );
            return;
        }

        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( BeltaraHoood.getContext ( ) , transition , fences , URL_ACTIVITY , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int code , String response ) {
                BeltaraLogUtils.i ( TAG , "Geofence response code: " + code + ", response: " + response );
            }

            @Override
            public void onFailure ( Exception e ) {
                BeltaraLogUtils.e ( TAG , "Geofence onFailure(): " + e );
                e.printStackTrace ( );
            }
        } ) );
    }

    /**
     * Fetches notification content; a null url returns at once and nothing is queued.
     */
    public static void getNotification ( String url, final boolean isClicked ) {
        if ( url == null ) {
            return;
        }
        // The parameter is appended with '&', so the url is expected to already carry a query
        // string.
        url = url.concat ( "&ver=1.0.3" );
        BeltaraLogUtils.d ( TAG , "getNotification() called with: url = [" + url + "]" );
        // A copy is needed because url is reassigned above, and the anonymous callback can only
        // capture effectively final locals.
        final String finalUrl = url;
        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( null , 2 , "" , url , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int code , String response ) {
                BeltaraLogUtils.i ( TAG , "Notification response code: " + code + ", response: " + response );
                try {
                    // An empty body means there is no message, and the method returns without
                    // parsing; a null response would throw here and be handled by the generic
                    // catch below.
                    if  ( response.length ( ) == 0 ) {
                        return;
                    }

                    JSONObject message = new JSONObject ( response );
                    BeltaraNotificationParser notificationParser = new BeltaraNotificationParser ( BeltaraHoood.getContext ( ) );
                    // Only a clicked notification passes its full url to the parser as
                    // requestRepeat; otherwise an empty string is passed.
                    String requestRepeat = "";
                    if ( isClicked ) {
                        requestRepeat = finalUrl;
                    }
                    notificationParser.parseMultiMessage ( message, requestRepeat );
                } catch ( JSONException e ) {
                    // Parse failures and any other exception are reported through
                    // postCrash(String), which still drops the report while the SDK is disabled.
                    BeltaraLogUtils.e ( TAG , "JSONException: " + e.getMessage ( ) );
                    e.printStackTrace ( );
                    postCrash ( e.toString ( ) );
                } catch ( Exception e ) {
                    e.printStackTrace ( );
                    postCrash ( e.toString ( ) );
                }
            }

            @Override
            public void onFailure ( Exception e ) {
                BeltaraLogUtils.e ( TAG , "Notification onFailure(): " + e );
                e.printStackTrace ( );
            }
        } ) );
    }

    /**
     * Convenience overload that passes false, so the report goes through the SDK enabled check.
     */
    public static void postCrash ( String message ) {
        postCrash ( message , false );
    }

    /**
     * Queues a crash report with request code 599 and the message as data. When withoutCheck is
     * true, the method returns without queuing anything; when it is false, the report is sent only
     * while the SDK is enabled.
     */
    public static void postCrash ( String message , boolean withoutCheck ) {
        BeltaraLogUtils.d ( TAG , "postCrash() called with: [" + withoutCheck + "][" + message + "]" );

        if ( withoutCheck ) {
            BeltaraLogUtils.w ( TAG , "postCrash: Crash is not enabled!" );
            return;
        } else if ( !BeltaraHoood.isSdkEnabled ( ) ) {
            BeltaraLogUtils.w ( TAG , "postCrash() called with: message = [" + message + "], but Nimbus Push SDK is disabled. Please, re-enable SDK to use Nimbus features." );
            return;
        }

        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( BeltaraHoood.getContext ( ) , 599 , message , URL_CRASH , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int code , String response ) {
                BeltaraLogUtils.i ( TAG , "Crash response code: " + code + ", response: " + response );
            }

            @Override
            public void onFailure ( Exception e ) {
                BeltaraLogUtils.e ( TAG , "Crash onFailure(): " + e );
                e.printStackTrace ( );
            }
        } ) );
    }

    /**
     * Applies a beacon response: key "bla" sets the active flag, and each entry of array "bl" is
     * saved with its id, ed and distance. Entries are saved in order, so a JSONException from a
     * missing key or a wrong type stops the loop and leaves earlier entries saved; both kinds of
     * exception are only printed.
     */
    private static void parseBeacon ( JSONObject jsonObject ) {
        BeltaraLogUtils.d ( TAG , "parseBeacon() called with: jsonObject = [" + jsonObject + "]" );
        try {
            if ( jsonObject.has ( "bla" ) ) {
                BeltaraBeaconUtils.setActive ( jsonObject.getBoolean ( "bla" ) );
            }

            if ( jsonObject.has ( "bl" ) ) {
                JSONArray jsonArray = jsonObject.getJSONArray ( "bl" );

                for ( int i = 0; i < jsonArray.length ( ); i++ ) {
                    JSONObject tempJsonObject = jsonArray.getJSONObject ( i );
                    BeltaraBeaconUtils.saveBeacon ( tempJsonObject.getString ( "id" ) , tempJsonObject.getString ( "ed" ) , tempJsonObject.getLong ( "distance" ) );
                }
            }
        } catch ( JSONException e ) {
            e.printStackTrace ( );
        } catch ( Exception e ) {
            e.printStackTrace ( );
        }
    }

    /**
     * Posts the user registration to the users endpoint.
     *
     * @param url - user token sent as request data
     * @param callback - registration callback, may be null
     */
    static void postUser ( final String url , final BeltaraResponseCallback callback ) {
        BeltaraLogUtils.d ( TAG , "postUser() called with: token = [" + url + "]" );

        // Registers the user with request code 0, passing the url parameter as the request data.
        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( BeltaraHoood.getContext ( ) , 0 , url , URL_USERS , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int code , String response ) {
                BeltaraLogUtils.i ( TAG , "USER response code: " + code + ", response: " + response );
                // Push initialization is stored as true only for a 2xx status, so 201 gives true
                // and 400 gives false; this is stored before the callback runs, whether or not one
                // was given.
                BeltaraPrefManager.setPushInitialized ( code >= 200 && code < 300 );

                if ( callback != null ) {
                    callback.onResponse ( code , response );
                    // The push callback is reset only after a non-null callback has been notified,
                    // so a null callback leaves it untouched.
                    BeltaraHoood.resetPushCallback ( );
                }
            }

            @Override
            public void onFailure ( Exception e ) {
                // A failure sets BeltaraHoood.mSendUser to true before notifying the callback; the
                // push initialization flag is not changed on this path.
                BeltaraHoood.mSendUser = true;
                BeltaraLogUtils.e ( TAG , "User onFailure(): " + e );

                if ( callback != null ) {
                    callback.onFailure ( e );
                }

                e.printStackTrace ( );
            }
        } ) );
    }

    /**
     * Patches the user's push subscription or SDK enabled status.
     *
     * @param status  - new status
     * @param codeType - request code; 6 changes the subscription status, any other the enabled status
     */
    private static void patchUserPushStatus( final boolean status , final int codeType ) {
        // The request needs a stored token; an empty one stops here with a warning.
        final String token = BeltaraPrefManager.getToken ( );
        BeltaraLogUtils.d ( TAG , "patchUserPushStatus() called with: token = [" + token + "], status = [" + status + "], codeType = [" + codeType + "]" );
        if ( token.isEmpty ( ) ) {
            BeltaraLogUtils.w ( TAG , "patchUserPushStatus() called with: status = [" + status + "], codeType = [" + codeType + "], but token doesn't exists." );
            return;
        }

        // The boolean is sent as the string "enabled" or "disabled".
        String strStatus = status ? "enabled" : "disabled";
        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( BeltaraHoood.getContext ( ) , codeType , strStatus , URL_USERS , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int codeType1 , String response ) {
                BeltaraLogUtils.d ( TAG , "onResponse() called with: codeType = [" + codeType1 + "], response = [" + response + "]" );
                // codeType is the request code captured from the outer call, while codeType1 is
                // the status received; code 6 updates the subscription, and any other code updates
                // the enabled flag.
                if ( codeType == 6 ) {
                    if ( codeType1 >= 200 && codeType1 < 300 ) {
                        // On success, resubscribing clears the stored unsubscribed token and
                        // unsubscribing stores the current one, so status false with token "abc"
                        // stores "abc".
                        BeltaraPrefManager.setUserUnsubscribed ( status ? "" : token);
                        BeltaraLogUtils.d ( TAG ,  "Successfully changed subscription status for user with token = [" + token + "]" );
                    } else {
                        BeltaraLogUtils.w ( TAG , "Unable to change subscription status for user with token = [" + token + "]" );
                    }
                } else {
                    if ( codeType1 >= 200 && codeType1 < 300 ) {
                        BeltaraPrefManager.setBeltaraEnabled ( status );
                        BeltaraLogUtils.d ( TAG , "Successfully changed enabled/disabled status for user with token = [" + token + "]" );
                    } else {
                        // Any non-2xx status stores the opposite of the requested status, so a
                        // failed attempt to enable leaves the flag false; a transport failure goes
                        // to onFailure, which changes nothing.
                        BeltaraPrefManager.setBeltaraEnabled ( !status );
                        BeltaraLogUtils.w ( TAG , "Unable to change enabled/disabled status for user with token = [" + token + "]" );
                    }
                }
            }

            @Override
            public void onFailure ( Exception error ) {
                BeltaraLogUtils.e ( TAG , "onFailure:\n" , error );
            }
        } ) );
    }

    /**
     * Routes a subscription change through request code 6.
     */
    static void patchUpdateSubscription ( boolean status ) {
        patchUserPushStatus ( status, 6 );
    }

    static void patchUserEnabledSdk ( boolean status ) {
        // No request is sent when the stored enabled flag already equals status, so stored true
        // with status true returns at once; otherwise request code 240 is used, which
        // patchUserPushStatus treats as an enabled-status change.
        if ( BeltaraPrefManager.isBeltaraEnabled ( ) == status ) {
            return;
        }
        patchUserPushStatus ( status, 240 );
    }

    /**
     * Sends an app update for the user with the given token.
     *
     * @param token - user token
     */
    static void patchUserAppUpdate ( final String token ) {
        BeltaraLogUtils.d ( TAG , "patchUserAppUpdate() called with: token = [" + token + "]" );
        // Queues request code 5 with the token as data; the outcome is only logged and no state
        // changes.
        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( BeltaraHoood.getContext ( ) , 5 , token , URL_USERS , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int codeType , String response ) {
                BeltaraLogUtils.i ( TAG , "Patch user app update response code: " + codeType + ", response: " + response );
            }

            @Override
            public void onFailure ( Exception error ) {
                BeltaraLogUtils.e ( TAG , "Patch user app update onFailure(): " + error );
                error.printStackTrace ( );
            }
        } ) );
    }

    /**
     * Sends extra tracker data. On failure the data is kept in preferences for a later retry.
     *
     * @param token       - user token
     * @param trackerJson - user extra tracker data
     * @param callback    - response callback, may be null
     */
    static void patchUserExtraTrack ( final String token , final JSONObject trackerJson , final BeltaraResponseCallback callback ) {
        BeltaraLogUtils.d ( TAG , "patchUserExtraTrack() called with: token = [" + token + "], trackData = [" + trackerJson + "]" );
        // The JSON goes as an extra sixth argument, with request code 3 and the token as data.
        BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( BeltaraHoood.getContext ( ) , 3 , token , URL_USERS , new BeltaraResponseCallback ( ) {
            @Override
            public void onResponse ( int codeType , String response ) {
                // Any response, whatever its status, clears the pending tracker data, so only
                // transport failures lead to a later resend.
                BeltaraPrefManager.setTrackerMap ( "" );
                BeltaraLogUtils.i ( TAG , "Patch user extra track response code: " + codeType + ", response: " + response );
                if ( callback != null ) {
                    callback.onResponse ( codeType, response );
                }
            }

            @Override
            public void onFailure ( Exception error ) {
                BeltaraLogUtils.e ( TAG , "Patch user extra track onFailure(): " + error );
                error.printStackTrace ( );
                // Storing the JSON here replaces any earlier pending data, so only the latest
                // failed payload waits for the next postActivity response to resend it.
                BeltaraPrefManager.setTrackerMap ( trackerJson.toString ( ) );
                if ( callback != null ) {
                    callback.onFailure ( error );
                }
            }
        } , trackerJson ) );
    }

    /**
     * Sends the location with request code 4 and the JSON as an extra argument, throttled by the
     * last send time kept in preferences.
     */
    static void patchUserLocationTrack ( final String token , JSONObject locationJson ) {
        BeltaraLogUtils.d ( TAG , "patchUserLocationTrack() called with: token = [" + token + "]" );
        // Send the location at most once every five minutes.
        if ( BeltaraPrefManager.getLocationTime ( ) + 1000 * 60 * 5 < System.currentTimeMillis ( ) ) {
            // The window is 1000 * 60 * 5 = 300000 ms: with a stored time of 1000000, a call at
            // 1200000 is skipped and one after 1300000 is sent; calls inside the window are
            // dropped, not queued.
            BeltaraThreadPool.getInstance ( ).add ( new BeltaraSendRequest ( BeltaraHoood.getContext ( ) , 4 , token , URL_USERS , new BeltaraResponseCallback ( ) {
                @Override
                public void onResponse ( int codeType , String response ) {
                    BeltaraLogUtils.i ( TAG , "Patch user location track response code: " + codeType + ", response: " + response );
                    // The time is stored on any response, whatever its status, so a transport
                    // failure keeps the old time and the next call may send again at once.
                    BeltaraPrefManager.setLocationTime ( System.currentTimeMillis ( ) );
                }

                @Override
                public void onFailure ( Exception error ) {
                    BeltaraLogUtils.e ( TAG , "Patch user location track onFailure(): " + error );
                    error.printStackTrace ( );
                }
            } , locationJson ) );
        }
    }
}
