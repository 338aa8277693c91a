/*
 * Opens a socket to a fixed host and port on a background thread, then reads commands from it
 * until told to stop. Connection attempts repeat until one succeeds or another thread sets the
 * client's closed flag. After each failure the thread waits, briefly at first and then for longer.
 * Once connected it hands each command to the client's handleCommand. The socket is kept in the
 * static SocketClient.socket, so it is shared by every client and thread.
 */
package com.lenovo.homecloud.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

class ConnectThread extends Thread {
    private final String host;

    private final int port;
    final SocketClient client;

    ConnectThread(SocketClient client, String host, int port) {
        super();
        this.client = client;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        // Counts failed attempts. It sets the wait: 1 s while below 3, then 30 s.
        int count = 0;
        // These flags are set before the loop, so a close requested before start() runs is
        // overwritten and the loop still runs.
        this.client.ready = true;
        this.client.closed = false;
        while (!this.client.closed) {
            try {
                System.out.println("Client create");
                SocketClient.socket = new Socket(this.host, this.port);
                System.out.println("Client is created! site:" + this.host + " port:" + this.port);
                break;
            } catch (UnknownHostException e) {
                System.out.println("connect error:UnknownHostException");
                e.printStackTrace();
            } catch (IOException e2) {
                System.out.println("connect error:IOException");
                e2.printStackTrace();
            }
            try {
                // For example, failures one to three (count 0, 1, 2) each wait 1000 ms, and the
                // fourth failure (count 3) waits 30000 ms.
                Thread.sleep(count < 3 ? 1000 : 30000);
                count++;
            } catch (InterruptedException e3) {
                e3.printStackTrace();
                // An interrupted sleep ends early but still counts as a failed attempt.
                count++;
            } catch (Throwable th) {
                count++;
                throw th;
            }
        }
        if (SocketClient.socket == null) {
            return; // closed before the box answered: there is nothing to read
        }
        while (true) {
            try {
                String commond = this.client.readCommand();
                if (commond.equals("close")) {
                    return;
                }
                if (commond.equals("error")) {
                    // On "error", the same host and port go to connect and this thread ends.
                    this.client.connect(this.host, this.port);
                    return;
                }
                this.client.handleCommand(commond);
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
    }
}
