/*
 * Background daemon thread that decides whether the local media server is up and tells listeners
 * when that changes. Callbacks from the media control's run state and from server discovery only
 * set the mCheckStart or mCheckStop flags and wake the thread, all under this object's lock. run
 * copies and clears those flags, then looks for a detected server marked as the local device and
 * writes TwonkyLocalServer.mRunning. Listeners get onLocalServerStarted or onLocalServerStopping
 * only when that flag changes.
 */
package com.pv.twonky.localserver.impl;

import com.pv.twonky.localserver.LocalServerListener;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlStatusListener;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ServerStatusListener;
import com.pv.twonky.metadata.DeviceMetadata;

import java.util.Set;

class RunStateMonitor extends Thread implements MediaControlStatusListener, ServerStatusListener {
    final TwonkyLocalServer server;
    private boolean mCheckStart;

    private boolean mCheckStop;

    /**
     * Registration happens here, so the server's mMediaControl must already be set when this
     * object is constructed.
     */
    public RunStateMonitor(TwonkyLocalServer twonkylocalserver) {
        super();
        server = twonkylocalserver;

        mCheckStart = false;
        mCheckStop = false;
        setDaemon(true);
        server.mMediaControl.addStateListener(this);
    }

    /**
     * A critical error is handled as a stop request; the next pass reads the run state again.
     */
    public void onCriticalError(String s)
    {
        synchronized (this)
        {
            mCheckStop = true;
            notifyAll();
        }
    }

    public void onNetworkConfigurationChanged()
    {
    }

    public void onRestartPending(String s)
    {
    }

    /**
     * RUNNING leaves mCheckStart set in every case, and the notify is skipped only when a start
     * check is already pending with no stop pending. TERMINATING and STOPPED raise a stop request
     * only if none is pending.
     */
    public void onRunStateChanged(MediaControl.RunState runstate)
    {
        synchronized(this) {
            switch (runstate) {
                case RUNNING:
                    if(!mCheckStop && mCheckStart)
                        break;
                    mCheckStart = true;
                    notifyAll();
                    break;
                case TERMINATING:
                case STOPPED:
                    if(!mCheckStop)
                    {
                        mCheckStop = true;
                        notifyAll();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Discovery of any server triggers a start check while the local server is not yet marked
     * running. The listener stays registered on the context until run finds the local device.
     */
    public void onServerDetected(ServerContext servercontext, Bookmark bookmark)
    {
        synchronized(this)
        {
            if(!server.mRunning && !mCheckStart)
            {
                mCheckStart = true;
                notifyAll();
            }
        }
    }

    public void onServerLost(ServerContext servercontext, Bookmark bookmark)
    {
    }

    public void onServerOfflineLoaded(ServerContext servercontext, Bookmark bookmark)
    {
    }

    public void onServerUpdated(ServerContext servercontext, Bookmark bookmark, Set set) {
    }

    public void run() {
        ServerContext servercontext = null;
        while (true) {
            boolean checkStart;
            boolean checkStop;
            // The flags are copied and cleared under the lock, so callbacks that arrive during the
            // slow checks below queue a new pass rather than being lost.
            synchronized (this) {
                while (!mCheckStart && !mCheckStop)
                    try {
                        wait();
                    } catch (InterruptedException interruptedexception) {}
                checkStart = mCheckStart;
                mCheckStart = false;
                checkStop = mCheckStop;
                mCheckStop = false;
            }
            boolean wasRunning = server.mRunning;
            // Any run state other than RUNNING marks the server down, whatever flags were set.
            if (server.mMediaControl.getRunState() != MediaControl.RunState.RUNNING) {
                server.mRunning = false;
            } else if (checkStart && (checkStop || !server.mRunning)) {
                // A closed or never-created context is replaced, and this monitor subscribes to
                // the new one to hear about newly detected servers.
                if (servercontext == null || servercontext.isClosed()) {
                    servercontext = server.mMediaControl.createServerContext();
                    if (servercontext != null)
                        servercontext.addServerStatusListener(this);
                }
                if (servercontext != null) {
                    // Indices are tried from the last down to zero. With a count of 3 and the
                    // local device at index 1, the loop stops with size 1 and mRunning becomes
                    // true. If nothing matches, size ends at -1 and mRunning becomes false.
                    int size = servercontext.getCount();
                    do {
                        size--;
                        if (size < 0)
                        break;
                        if (servercontext.goIndex(size) && "true".equals(servercontext.extractMetadata(DeviceMetadata.IS_LOCAL_DEVICE, 0))) {
                            // Once the local device is found, this context's discovery callbacks
                            // are no longer needed.
                            servercontext.removeServerStatusListener(this);
                            break;
                        }
                    } while (true);
                    server.mRunning = size >= 0;
                } else {
                    server.mRunning = false;
                    // retry the start check on the next pass
                    mCheckStart = true;
                    try {
                        sleep(500L);
                    } catch (InterruptedException _ex) {
                    }
                }
            }
            // The new value is compared with the one read before this pass, and listeners receive
            // server.mThis as the source.
            if (server.mRunning && !wasRunning)
                ((LocalServerListener) server.mObservers.proxy()).onLocalServerStarted(server.mThis);
            else if (wasRunning && !server.mRunning)
                ((LocalServerListener) server.mObservers.proxy()).onLocalServerStopping(server.mThis);
        }
    }
}
