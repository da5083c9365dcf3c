/*
 * Writes parcelables into Bundles and reads them from Intents and Bundles while a reader's class
 * loader and a supported version number are published in shared static state. Subclasses can then
 * check whether the other side holds a real copy of a class or only a placeholder. Each static
 * read helper publishes the context's loader and the version, does the read, and then resets both
 * to null, including when the read throws. The static b and c fields are shared by every instance
 * and guarded by the lock object a. Each instance also carries its own downgraded flag.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class DowngradeableSafeParcel extends AbstractSafeParcelable implements ReflectedParcelable {
    /**
     * Lock guarding b and c. Java monitors are reentrant, so the nested wrappers can hold this
     * lock and still call the setter, which locks it again.
     */
    private static final Object a = new Object();
    /**
     * Class loader published only while a read helper runs, and null otherwise; subclasses read it
     * through a().
     */
    private static ClassLoader b = null;
    /**
     * Supported version published alongside b; null means the caller gave none.
     */
    private static Integer c = null;
    /**
     * Per-instance downgraded flag, set by a(boolean) and read by c().
     */
    private boolean d = false;

    /**
     * Returns a new Bundle holding every extra of the intent, or null when context is null or the
     * intent has no extras. The extras are touched only while the context's loader and the version
     * are published.
     */
    static Bundle a(Intent intent, Context context, Integer supportedParcelableVersion) {
        Bundle bundle = null;
        if (context != null) {
            try {
                a(context.getClassLoader(), supportedParcelableVersion);
                if (intent.getExtras() != null) {
                    bundle = new Bundle();
                    bundle.putAll(intent.getExtras());
                }
                a((ClassLoader) null, (Integer) null);
                return bundle;
            } catch (Throwable th) {
                a((ClassLoader) null, (Integer) null);
                throw th;
            }
        }
        a((ClassLoader) null, (Integer) null);
        return bundle;
    }

    /**
     * Returns the parcelable under key, or null when context is null; in that case the intent is
     * never read. Both the normal path and the exception path reset the published state before
     * leaving.
     */
    static <T extends Parcelable> T a(Intent intent, String key, Context context, Integer supportedParcelableVersion) {
        T t = null;
        if (context != null) {
            try {
                a(context.getClassLoader(), supportedParcelableVersion);
                t = intent.getParcelableExtra(key);
            } catch (Throwable th) {
                a((ClassLoader) null, (Integer) null);
                throw th;
            }
        }
        a((ClassLoader) null, (Integer) null);
        return t;
    }

    /**
     * Same sequence as the Intent variant, reading the parcelable from a Bundle instead.
     */
    static <T extends Parcelable> T a(Bundle bundle, String key, Context context, Integer supportedParcelableVersion) {
        T t = null;
        if (context != null) {
            try {
                a(context.getClassLoader(), supportedParcelableVersion);
                t = bundle.getParcelable(key);
            } catch (Throwable th) {
                a((ClassLoader) null, (Integer) null);
                throw th;
            }
        }
        a((ClassLoader) null, (Integer) null);
        return t;
    }

    /**
     * Returns the loader published by the running read helper, or null when no read is in
     * progress.
     */
    protected static ClassLoader a() {
        ClassLoader classLoader;
        synchronized (a) {
            classLoader = b;
        }
        return classLoader;
    }

    private static void a(ClassLoader classLoader, Integer version) {
        synchronized (a) {
            b = classLoader;
            c = version;
        }
    }

    /**
     * Decides whether this parcel may be written. When a version is given, the subclass check
     * a(int) decides alone. Otherwise the class is loaded by its canonical name through the
     * context's loader, and any exception, such as the class not being found, yields false.
     */
    private final boolean a(Context context, Integer supportedParcelableVersion) {
        if (supportedParcelableVersion != null) {
            return a(supportedParcelableVersion.intValue());
        }
        boolean isParcelSupported = true;
        try {
            // marks this parcel as downgraded when the receiver's copy of the class is a null placeholder
            a(!a(context.getClassLoader().loadClass(getClass().getCanonicalName())));
        } catch (Exception e) {
            isParcelSupported = false;
        }
        return isParcelSupported;
    }

    /**
     * Puts the parcel under key only when a context or a version is supplied and a(Context,
     * Integer) approves it. Returns whether the put happened, so the caller can fall back when it
     * did not.
     */
    static boolean a(Bundle bundle, String str, DowngradeableSafeParcel downgradeableSafeParcel, Context context, Integer supportedParcelableVersion) {
        if ((context != null || supportedParcelableVersion != null) && downgradeableSafeParcel.a(context, supportedParcelableVersion)) {
            bundle.putParcelable(str, downgradeableSafeParcel);
            return true;
        }
        return false;
    }

    /**
     * True only when the class has a public static field NULL whose value equals the marker
     * string. getField sees public fields only, and get(null) works because the field is static. A
     * missing or inaccessible field counts as not a placeholder.
     */
    private static boolean a(Class<?> clazz) {
        try {
            return "SAFE_PARCELABLE_NULL_STRING".equals(clazz.getField("NULL").get(null));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return false;
        }
    }

    /**
     * With no loader published, meaning no read is in progress, this returns true. Otherwise it is
     * true only if the named class loads through that loader and is a placeholder; load failures
     * are swallowed and give false.
     */
    protected static boolean a(String str) {
        ClassLoader classLoader = a();
        if (classLoader == null) {
            return true;
        }
        boolean hasNull = false;
        try {
            hasNull = a(classLoader.loadClass(str));
        } catch (Exception e) {
        }
        return hasNull;
    }

    /**
     * Subclasses decide from the published version number whether they can be written.
     */
    protected abstract boolean a(int version);

    protected boolean c() {
        return this.d;
    }

    /**
     * Returns the version published by the running read helper, or null.
     */
    protected static Integer b() {
        Integer num;
        synchronized (a) {
            num = c;
        }
        return num;
    }

    public void a(boolean downgraded) {
        this.d = downgraded;
    }
    /**
     * Public entry points. Each of the three read methods holds the shared lock for the whole
     * publish, read and reset sequence, so concurrent reads cannot swap each other's loader. The
     * write method calls through without taking the lock.
     */
    public static final class a_2 {
        public static Bundle a(Intent intent, Context context, Integer supportedParcelableVersion) {
            Bundle extras;
            synchronized (DowngradeableSafeParcel.a) {
                extras = DowngradeableSafeParcel.a(intent, context, supportedParcelableVersion);
            }
            return extras;
        }

        public static <T extends Parcelable> T a(Intent intent, String str, Context context, Integer supportedParcelableVersion) {
            T intentParcelable;
            synchronized (DowngradeableSafeParcel.a) {
                intentParcelable = DowngradeableSafeParcel.a(intent, str, context, supportedParcelableVersion);
            }
            return intentParcelable;
        }

        public static <T extends Parcelable> T a(Bundle bundle, String str, Context context, Integer supportedParcelableVersion) {
            T bundleParcelable;
            synchronized (DowngradeableSafeParcel.a) {
                bundleParcelable = DowngradeableSafeParcel.a(bundle, str, context, supportedParcelableVersion);
            }
            return bundleParcelable;
        }

        public static boolean a(Bundle bundle, String key, DowngradeableSafeParcel parcel, Context context, Integer supportedParcelableVersion) {
            boolean putParcelableIfSupported;
            putParcelableIfSupported = DowngradeableSafeParcel.a(bundle, key, parcel, context, supportedParcelableVersion);
            return putParcelableIfSupported;
        }
    }
}
