/*
 * Thread that follows one media scan of the local server to its end, polling the info_status RPC
 * every POLL_INTERVAL milliseconds and reporting the counts to the server's listeners. It ends as
 * completed when the status no longer shows scanning, as an error when the RPC returns null, or as
 * canceled when the thread is interrupted. On each exit it clears server.mScanMonitor under the
 * server's lock, but only if that field still refers to this thread, so a replacement started in
 * the meantime is left in place.
 */
package com.pv.twonky.localserver.impl;

import com.pv.twonky.localserver.LocalServerListener;
import com.pv.util.Log;

class ScanMonitor extends Thread {
    private int POLL_INTERVAL = 5000;
    
    final TwonkyLocalServer server;
    
    ScanMonitor(TwonkyLocalServer twonkylocalserver) {
        server = twonkylocalserver;
    }


    public synchronized void run() {
        Log.d("TwonkyLocalServer", "Server scan monitor starting.");
        ((LocalServerListener)server.getObserverSet().proxy()).onLocalServerScanStarted(server.mThis);
        InfoStatus infoStatus = new InfoStatus(true);
        // The status starts as scanning, so unless the thread is interrupted the first pass polls.
        // A poll showing the scan finished skips the sleep and breaks out on the next pass.
        do {
            // stopScanMonitor interrupts this thread. The flag is checked here between polls, and
            // the catch below handles an interrupt that arrives during the sleep.
            if (isInterrupted()) {
                Log.d("TwonkyLocalServer", "Server scan monitor canceled.");
                ((LocalServerListener)server.getObserverSet().proxy()).onLocalServerScanCanceled(server.mThis);
                synchronized (server) { if (server.mScanMonitor == this) server.mScanMonitor = null; }
                return;
            }
            if (!infoStatus.isScanning())
                break;
            String infoStatusRpcResult = server.invokeRpc(RpcCommand.INFO_STATUS);
            if (infoStatusRpcResult == null) {
                Log.w("TwonkyLocalServer", "Server scan error.");
                synchronized (server) { if (server.mScanMonitor == this) server.mScanMonitor = null; }
                ((LocalServerListener)server.getObserverSet().proxy()).onLocalServerScanError(server.mThis);
                return;
            }
            infoStatus.parseStatus(infoStatusRpcResult);
            Log.d("TwonkyLocalServer", (new StringBuilder()).append("Server scan status: ").append(infoStatus).append(".").toString());
            ((LocalServerListener)server.getObserverSet().proxy()).onLocalServerScanProgress(server.mThis, infoStatus.getMusicShares(), infoStatus.getVideoShares(), infoStatus.getPictureShares());
            if (!infoStatus.isScanning())
                continue;
            try {
                sleep(POLL_INTERVAL);
            } catch (InterruptedException _ex) {
                Log.d("TwonkyLocalServer", "Server scan monitor canceled.");
                ((LocalServerListener)server.getObserverSet().proxy()).onLocalServerScanCanceled(server.mThis);
                synchronized (server) { if (server.mScanMonitor == this) server.mScanMonitor = null; }
                return;
            }
        } while (true);
        Log.d("TwonkyLocalServer", "Server scan monitor done.");
        // Because the field is cleared before the completion callback, a listener calling
        // isScanning() there sees false, unless another monitor has replaced this one.
        synchronized (server) { if (server.mScanMonitor == this) server.mScanMonitor = null; }
        ((LocalServerListener)server.getObserverSet().proxy()).onLocalServerScanCompleted(server.mThis);
        return;
    }

}
