/*
 * Holds a connection to a server that pushes four-byte ASCII status codes, and turns each known
 * code into a "sendMessage" broadcast carrying a message id. connect starts a separate thread for
 * the connection; readCommand blocks on the static socket until four bytes arrive, and
 * handleCommand maps 0001 to 0005 onto ids 1 to 5. A process-importance check decides whether each
 * broadcast is flagged as background, and its result is also kept in the static inBackground flag.
 */
package com.lenovo.homecloud.network;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;

public class SocketClient {

    static Socket socket;

    /**
     * Created on first use; the first caller's context is kept, and later context arguments are
     * ignored.
     */
    private static SocketClient instance = null;

    private Context context = null;
    private final String SEND_ACTION = "sendMessage";// 发送消息
    boolean ready;
    public static boolean inBackground = false;// 是否处于后台
    boolean closed;

    public SocketClient(Context context) {
        super();
        this.context = context;
        ready = false;
    }

    public static SocketClient getInstance(Context context) {
        if (instance == null) {
            instance = new SocketClient(context);
        }
        return instance;
    }

    /**
     * 发送服务器状态广播
     */
    private void sendMessageId(int msgId) {
        Intent intent = new Intent(SEND_ACTION);
        intent.putExtra("msgId", msgId);
        // Recomputes background state on every send and stores it in the shared static flag, which
        // other classes also read.
        inBackground = isAppInBackground(context);
        if (inBackground) {
            intent.putExtra("isBackground", "true");
            context.sendBroadcast(intent);
            System.out.println("isBackground");
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * 处理服务器推送消息
     */
    void handleCommand(String status) {
        int msg_id = -1;
        // 0000 and any unknown code send nothing; for example, "0003" becomes msgId 3 in the
        // broadcast.
        if (status.equals("0000")) {
            return;
        } else if (status.equals("0001")) {
            msg_id = 1;
        } else if (status.equals("0002")) {
            msg_id = 2;
        } else if (status.equals("0003")) {
            msg_id = 3;
        } else if (status.equals("0004")) {
            msg_id = 4;
        } else if (status.equals("0005")) {
            msg_id = 5;
        } else {
            return;
        }
        System.out.println(status);
        sendMessageId(msg_id);
    }

    /**
     * 获取当前应用运行情况
     */
    public static boolean isAppInBackground(Context context) {
        // Defaults to false when this package's process is not in the running list. Only
        // IMPORTANCE_BACKGROUND counts as background, so any other importance value counts as
        // foreground.
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isInBackground = true;
                } else {
                    isInBackground = false;
                }
                break;
            }
        }
        return isInBackground;
    }

    /**
     * 开始连接服务器
     */
    public void connect(String hostName, int port) {

        // Returns at once while the connection is made on the new thread, so callers cannot assume
        // the socket exists yet.
        ConnectThread mConnectThread = new ConnectThread(this, hostName, port);

        mConnectThread.start();
    }

    public boolean isReady() {
        return ready;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 关闭socket连接
     */
    public void closeSocket() {
        try {
            System.out.println("socket close");
            if (socket != null) {
                socket.close();
            }
            // Marked closed even when no socket was ever opened; an IOException from close skips
            // this line and leaves the flag unchanged.
            closed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取推送消息
     */
    public String readCommand() throws IOException {
        String s = null;
        byte[] c = new byte[4];

        try {
            //等到收到消息，每条消息4个字节；连接被对方关闭时按出错处理
            InputStream in = socket.getInputStream();
            int n = 0;
            // A single read may return fewer than four bytes, so the loop keeps filling the
            // remaining slots until all four are in.
            while (n < 4) {
                int r = in.read(c, n, 4 - n);
                if (r == -1) {
                    throw new EOFException();
                }
                n += r;
            }
            s = new String(c, "US-ASCII");
        } catch (Exception e) {
            // Any failure, including end of stream, returns "close" if the socket was closed on
            // this side and "error" otherwise, so callers get a string instead of an exception.
            if (socket.isClosed()) {
                s = "close";
            } else {
                s = "error";
            }
            System.out.println("readLine error");
        }
        return s;
    }
}
