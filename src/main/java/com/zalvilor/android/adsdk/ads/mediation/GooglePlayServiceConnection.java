package com.zalvilor.android.adsdk.ads.mediation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Service connection that blocks the caller
 * until the binder has been delivered
 */
public class GooglePlayServiceConnection implements ServiceConnection
{
    /**
     * The flag is neither volatile nor synchronized, so the single-use check holds only for one
     * caller thread.
     */
    boolean binderRequested = false;
    /**
     * The unbounded queue lets onServiceConnected hand over the binder without blocking.
     */
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>();

    public GooglePlayServiceConnection()
    {
    }

    /**
     * Retrieves connected Binder
     *
     * @return the connected binder, waiting until it is available
     * @throws IllegalStateException when requested a second time
     * @throws InterruptedException
     */
    public IBinder getConnectedBinder() throws InterruptedException
    {
        //the binder can be retrieved only once
        if (binderRequested)
        {
            throw new IllegalStateException();
        }
        binderRequested = true;
        // This blocks with no timeout, so it waits forever if the service never connects.
        return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name,
            IBinder service)
    {
        try
        {
            // A reconnect puts a second binder in the queue, but it can never be taken because
            // getConnectedBinder works only once.
            this.binderQueue.put(service);
        } catch (InterruptedException e) {
            //interrupted while queuing; the binder is dropped
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }

}
