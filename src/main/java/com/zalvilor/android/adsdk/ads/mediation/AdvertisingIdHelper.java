package com.zalvilor.android.adsdk.ads.mediation;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalvilor.android.adsdk.ads.mediator.util.thread.ThreadHelper;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * Reads the advertising id straight from Google Play services' id service, for when the
 * AdvertisingIdClient route fails. The id stays "" until a read succeeds.
 */
public class AdvertisingIdHelper {

    private static AdvertisingIdHelper sInstance;

    private final Context mContext;
    private volatile String mGAId = "";

    private AdvertisingIdHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AdvertisingIdHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdvertisingIdHelper(context);
        }
        return sInstance;
    }

    public String getGAId() {
        return mGAId;
    }

    /**
     * Binds the service on a background thread and keeps the id it returns.
     */
    public void asyncGetGAId() {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                GooglePlayServiceConnection connection = new GooglePlayServiceConnection();
                Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                intent.setPackage("com.google.android.gms");
                if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    return;
                }
                try {
                    String id = new AdvertisingIdProxy(connection.getConnectedBinder()).getId();
                    mGAId = id == null ? "" : id;
                } catch (Exception e) {
                    L.e(e, "can not read advertisingId");
                } finally {
                    mContext.unbindService(connection);
                }
            }
        });
    }

    /**
     * Client side of the id service's binder interface.
     */
    private static class AdvertisingIdProxy implements AdvertisingIdInterface {

        private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

        private final IBinder mBinder;

        AdvertisingIdProxy(IBinder binder) {
            mBinder = binder;
        }

        @Override
        public IBinder asBinder() {
            return mBinder;
        }

        @Override
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                mBinder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean isLimitAdTrackingEnabled(boolean preference) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(preference ? 1 : 0);
                mBinder.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } catch (RemoteException e) {
                return preference;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
