/*
 * Tracks connection health as a three-state machine (stable, unstable, down) and derives from it
 * the keep-alive interval that callers read through getHeatbeatInterval. Each result passed to
 * setConnectionStatus goes to the handler for the current state. That handler may move the
 * interval by StepInterval within MinInterval..MaxInterval and switch state. All state is static,
 * so every caller shares one interval, state and error counter.
 */
package org.jivesoftware.smack.util;

import android.util.Log;

public class LumsConnectionMonitor
{
    public static final int CONNECT_STATUS_OK = 1;     // 正常
    public static final int CONNECT_STATUS_ERROR = 2;  // 错误
    public static final int CONNECT_STATUS_RESTART = 3;// 重启


    private static final String TAG = "LumsConnectionMonitor";

    private static final long MinInterval = 1000l * 60 * 4;   // 4分钟
    private static final long MaxInterval = 1000l * 60 * 12;  // 12分钟
    private static final long StepInterval = 1000l * 60 * 2;  // 2分钟

    /**
     * Current keep-alive interval in milliseconds; the handlers only ever set it to MinInterval or
     * to a value clamped between MinInterval and MaxInterval.
     */
    private static long keepAliveInterval = MinInterval;

    private static final int CONNECT_TYPE_STABLE = 1;   // 稳定
    private static final int CONNECT_TYPE_UNSTABLE = 2; // 波动
    private static final int CONNECT_TYPE_DOWN = 3;     // 不工作

    private static int connectType = CONNECT_TYPE_STABLE;
    private static int errorCount = 0; //错误计数，切换连接状态时清零

    public static long getHeatbeatInterval()
    {
        return keepAliveInterval;
    }

    /**
     * From down, an OK or a restart resets to the shortest interval and returns to stable; an
     * error stays down and only clears errorCount.
     */
    private static void handleConnectionDown(int status)
    {
        switch (status)
        {
            case CONNECT_STATUS_OK:  // 接收到一次正常返回
                setHeatbeatInterval(MinInterval);
                setConnectType(CONNECT_TYPE_STABLE);
                break;

            case CONNECT_STATUS_ERROR:
                setConnectType(CONNECT_TYPE_DOWN);
                break;

            case CONNECT_STATUS_RESTART:
                setHeatbeatInterval(MinInterval);
                setConnectType(CONNECT_TYPE_STABLE);
                break;
        }
    }

    /**
     * Each OK grows the interval by 2 minutes up to 12, e.g. 4 -> 6 -> 8 -> 10 -> 12 -> 12 min;
     * the second consecutive error shrinks it by one step (12 -> 10) and moves to unstable.
     */
    private static void handleConnectionStable(int status)
    {
        switch (status)
        {
            case CONNECT_STATUS_OK:
                setHeatbeatInterval(min(keepAliveInterval + StepInterval, MaxInterval));
                setConnectType(CONNECT_TYPE_STABLE);
                break;

            case CONNECT_STATUS_ERROR:
                // setConnectType clears this counter, so an OK in between restarts the count and
                // only two errors in a row trigger the change.
                ++errorCount;
                if (errorCount >= 2)
                {
                    setHeatbeatInterval(max(keepAliveInterval - StepInterval, MinInterval));
                    setConnectType(CONNECT_TYPE_UNSTABLE);
                }
                break;

            case CONNECT_STATUS_RESTART:
                setHeatbeatInterval(MinInterval);
                setConnectType(CONNECT_TYPE_STABLE);
                break;
        }
    }

    private static void handleConnectionUnstable(int status)
    {
        switch (status)
        {
            case CONNECT_STATUS_OK:
                setConnectType(CONNECT_TYPE_UNSTABLE);
                break;

            case CONNECT_STATUS_ERROR:
                // The step down is applied on every error, but on the second one it is at once
                // overwritten by MinInterval, e.g. from 10 min: first error -> 8, second error ->
                // 4 and down.
                setHeatbeatInterval(max(keepAliveInterval - StepInterval, MinInterval));

                ++errorCount;
                if (errorCount >= 2)
                {
                    setHeatbeatInterval(MinInterval);
                    setConnectType(CONNECT_TYPE_DOWN);
                }
                break;

            case CONNECT_STATUS_RESTART:
                setHeatbeatInterval(MinInterval);
                setConnectType(CONNECT_TYPE_STABLE);
                break;
        }
    }

    private static long max(long a, long b)
    {
        return (a > b) ? a : b;
    }

    private static long min(long a, long b)
    {
        return (a < b) ? a : b;
    }

    /**
     * Clears errorCount on every call, even when the type is unchanged, which is how an OK resets
     * the error streak in each state.
     */
    private static void setConnectType(int type)
    {
        connectType = type;
        errorCount = 0;
    }

    /**
     * Status values other than the three CONNECT_STATUS constants match no case and change
     * nothing.
     */
    public static void setConnectionStatus(int status)
    {
        Log.d(TAG, "setConnectionStatus status=" + status + "   connectType=" + connectType);

        switch (connectType)
        {
            case CONNECT_TYPE_STABLE:
                handleConnectionStable(status);
                break;

            case CONNECT_TYPE_UNSTABLE:
                handleConnectionUnstable(status);
                break;

            case CONNECT_TYPE_DOWN:
                handleConnectionDown(status);
                break;
        }
    }

    private static void setHeatbeatInterval(long interval)
    {
        keepAliveInterval = interval;
    }
}
