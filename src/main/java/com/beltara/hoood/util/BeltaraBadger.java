package com.beltara.hoood.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Sets the app icon badge count using launcher-specific broadcasts and providers.
 */
public class BeltaraBadger {

  public static final String TAG = BeltaraBadger.class.getSimpleName();

  private static final String ADW = "org.adw.launcher";
  private static final String APEX = "com.anddoes.launcher";
  private static final String ASUS = "com.asus.launcher";
  private static final String EVERYTHING_ME = "me.everything.launcher";
  private static final String HTC = "com.htc.launcher";
  private static final String HUAWEI = "com.huawei.android.launcher";
  private static final String LG = "com.lge.launcher";
  private static final String LG2 = "com.lge.launcher2";
  private static final String NOVA = "com.teslacoilsw.launcher";
  private static final String OPPO = "com.oppo.launcher";
  private static final String SAMSUNG_LAUNCHER = "com.sec.android.app.launcher";
  private static final String SAMSUNG_TWLAUNCHER = "com.sec.android.app.twlauncher";
  private static final String SONY_ERICSSON = "com.sonyericsson.home";
  private static final String SONY_MOBILE = "com.sonymobile.home";
  private static final String VIVO = "com.vivo.launcher";
  private static final String XIAOMI1 = "com.miui.miuilite";
  private static final String XIAOMI2 = "com.miui.home";
  private static final String XIAOMI3 = "com.miui.miuihome";
  private static final String XIAOMI4 = "com.miui.miuihome2";
  private static final String XIAOMI5 = "com.miui.mihome";
  private static final String XIAOMI6 = "com.miui.mihome2";
  private static final String XIAOMI7 = "com.i.miui.launcher";
  private static final String ZUK = "com.zui.launcher";
  private static final String ADW_FREAK = "org.adwfreak.launcher";

  /**
   * Picks the broadcast or content provider protocol from the resolved launcher package name;
   * unknown launchers get the generic BADGE_COUNT_UPDATE broadcast. A null context or an
   * unresolved launcher makes this a no-op.
   */
  public static void setBadge(Context context, int number) {

    BeltaraLogUtils.d(TAG, "BeltaraBadger setBadge()");

    if (context == null) {
      return;
    }

    String launcher = BeltaraUtils.getResolverInfo(context);

    if (launcher == null) {
      return;
    };

    // Launcher providers may be absent or reject the call, so any exception is only printed and no
    // badge is set.
    try {
      switch (launcher) {
        case ADW: {
          setBadgeAdw(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case ADW_FREAK: {
          setBadgeAdw(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case APEX: {
          setBadgeApex(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case ASUS: {
          setBadgeAsus(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case EVERYTHING_ME: {
          setBadgeEverything(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case HTC: {
          setBadgeHtc(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case HUAWEI: {
          setBadgeHuawei(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case LG: {
          setBadgeLg(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case LG2: {
          setBadgeLg(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case NOVA: {
          setBadgeNova(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case OPPO: {
          setBadgeOppo(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case SAMSUNG_LAUNCHER: {
          setBadgeSamsung(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case SAMSUNG_TWLAUNCHER: {
          setBadgeSamsung(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case SONY_ERICSSON: {
          setBadgeSony(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case SONY_MOBILE: {
          setBadgeSony(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case VIVO: {
          setBadgeVivo(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case XIAOMI1: {
          setBadgeXiaomi(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case XIAOMI2: {
          setBadgeXiaomi(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case XIAOMI3: {
          setBadgeXiaomi(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case XIAOMI4: {
          setBadgeXiaomi(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case XIAOMI5: {
          setBadgeXiaomi(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case XIAOMI6: {
          setBadgeXiaomi(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case XIAOMI7: {
          setBadgeXiaomi(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        case ZUK: {
          setBadgeZuk(context, BeltaraUtils.getComponent(context), number);
          break;
        }

        default: {
          setBadgeDefault(context, BeltaraUtils.getComponent(context), number);
          break;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void setBadgeAdw(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }
    Intent intent = new Intent("org.adw.launcher.counter.SEND");
    intent.putExtra("PNAME", componentName.getPackageName());
    intent.putExtra("CNAME", componentName.getClassName());
    intent.putExtra("COUNT", number);
    context.sendBroadcast(intent);
  }

  private static void setBadgeApex(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }
    Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
    intent.putExtra("package", componentName.getPackageName());
    intent.putExtra("count", number);
    intent.putExtra("class", componentName.getClassName());
    context.sendBroadcast(intent);
  }

  private static void setBadgeAsus(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }

    Intent intent = new Intent( "android.intent.action.BADGE_COUNT_UPDATE");
    intent.putExtra("badge_count", number);
    intent.putExtra("badge_count_package_name", componentName.getPackageName());
    intent.putExtra("badge_count_class_name", componentName.getClassName());
    // The Asus variant differs from the generic broadcast only by this extra VIP count, always
    // zero.
    intent.putExtra("badge_vip_count", 0);
    context.sendBroadcast(intent);
  }

  private static void setBadgeDefault(Context context, ComponentName componentName, int number) {

    if (componentName == null) {
      return;
    }

    Intent intent = new Intent( "android.intent.action.BADGE_COUNT_UPDATE");
    intent.putExtra("badge_count", number);
    intent.putExtra("badge_count_package_name", componentName.getPackageName());
    intent.putExtra("badge_count_class_name", componentName.getClassName());
    context.sendBroadcast(intent);
  }

  private static void setBadgeEverything(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }
    ContentValues cv = new ContentValues();
    cv.put("package_name", componentName.getPackageName());
    cv.put("activity_name", componentName.getClassName());
    cv.put("count", number);
    // Everything Me and Nova take the count through a content provider insert rather than a
    // broadcast.
    context.getContentResolver().insert(Uri.parse("content://me.everything.badger/apps"), cv);
  }

  private static void setBadgeHtc(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }

    // HTC receives two broadcasts: the first identifies the app by its flattened short component
    // string, the second by package name alone.
    Intent intent1 = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
    intent1.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString());
    intent1.putExtra("com.htc.launcher.extra.COUNT", number);

    Intent intent2 = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
    intent2.putExtra("packagename", componentName.getPackageName());
    intent2.putExtra("count", number);
    context.sendBroadcast(intent1);
    context.sendBroadcast(intent2);
  }

  private static void setBadgeHuawei(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }

    Bundle localBundle = new Bundle();
    // Huawei takes the package from the context, not the component, then receives the count
    // through a provider call method.
    localBundle.putString("package", context.getPackageName());
    localBundle.putString("class", componentName.getClassName());
    localBundle.putInt("badgenumber", number);

    context.getContentResolver().call(
        Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null,
        localBundle);
  }

  private static void setBadgeLg(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }
    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
    intent.putExtra("badge_count", number);
    intent.putExtra("badge_count_package_name", componentName.getPackageName());
    intent.putExtra("badge_count_class_name", componentName.getClassName());
    context.sendBroadcast(intent);
  }

  private static void setBadgeNova(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    };
    ContentValues cv = new ContentValues();
    cv.put("tag", componentName.getPackageName() + "/" + componentName.getClassName());
    cv.put("count", number);
    context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"),
        cv);
  }

  private static void setBadgeOppo(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }
    Intent localIntent = new Intent("com.oppo.unsettledevent");
    // The extra key "pakeageName" is kept exactly as written, since the receiver matches keys by
    // exact string.
    localIntent.putExtra("pakeageName", componentName.getPackageName());
    localIntent.putExtra("number", number);
    localIntent.putExtra("upgradeNumber", number);

    context.sendBroadcast(localIntent);
  }

  private static void setBadgeSamsung(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }
    Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
    localIntent.putExtra("badge_count", number);
    localIntent.putExtra("badge_count_package_name", componentName.getPackageName());
    localIntent.putExtra("badge_count_class_name", componentName.getClassName());
    context.sendBroadcast(localIntent);
  }

  private static void setBadgeSony(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }

    Intent intent = new Intent();
    intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
    intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
        componentName.getClassName());
    // Sony shows the count as message text, so the number is sent as a string.
    intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
    intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(number));
    intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
        componentName.getPackageName());
    context.sendBroadcast(intent);
  }

  private static void setBadgeVivo(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }
    Intent localIntent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
    // Vivo, like Huawei, takes the package name from the context.
    localIntent.putExtra("packageName", context.getPackageName());
    localIntent.putExtra("className", componentName.getClassName());
    localIntent.putExtra("notificationNum", number);
    context.sendBroadcast(localIntent);
  }

  private static void setBadgeXiaomi(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }
    Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");

    localIntent.putExtra("android.intent.extra.update_application_component_name",
        componentName.getPackageName() + "/" + componentName.getClassName());

    // For Xiaomi a zero count is sent as an empty string instead of "0".
    String strNumber = "";
    if (number != 0) {
      strNumber = String.valueOf(number);
    }
    localIntent.putExtra("android.intent.extra.update_application_message_text", strNumber);
    context.sendBroadcast(localIntent);
  }

  private static void setBadgeZuk(Context context, ComponentName componentName, int number) {
    if (componentName == null) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("app_badge_count", number);
    // ZUK gets only the count; no package or class is passed in the bundle.
    context.getContentResolver()
        .call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, bundle);
  }

}
