/*
 * TCP server for phones on the local network. startServer binds the port and starts an accept
 * thread. Each accepted socket gets its own reader thread, which forwards every received line to
 * the caller's Handler as Message.obj, so the lines are handled on that Handler's thread. Open
 * client sockets are tracked in mClients for isConnected and close. close shuts the listening
 * socket, which ends the accept loop, and closes every client, which ends each reader.
 */
package cc.garneren.tv2.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 局域网服务：监听12305端口，手机每行发送一个JSON，逐行交给handler
 */
public class VLANServer {
    private static final String TAG = "VLANServer";
    public static final int PORT = 12305;

    /**
     * Guarded by the class monitor through the synchronized static methods. Null or closed means
     * no server is running.
     */
    private static ServerSocket mServerSocket;
    /**
     * Guarded by its own monitor because the accept thread, the reader threads and outside callers
     * all use it.
     */
    private static final List<Socket> mClients = new ArrayList<Socket>();

    public static synchronized void startServer(final Handler handler) {
        // Repeated calls while the server is listening are ignored, so the Handler from the first
        // call stays in use.
        if (mServerSocket != null && !mServerSocket.isClosed()) {
            return;
        }
        try {
            final ServerSocket serverSocket = new ServerSocket();
            // Lets the port be bound again right after an earlier server closed, even while old
            // connections are still in TIME_WAIT. The option must be set before bind, which is why
            // the socket is created unbound.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(PORT));
            mServerSocket = serverSocket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Uses the local serverSocket rather than mServerSocket, so this loop ends
                    // when its own socket closes even if a newer server has started. After
                    // close(), accept throws, the catch logs it, and the isClosed check ends the
                    // loop.
                    while (!serverSocket.isClosed()) {
                        try {
                            Socket client = serverSocket.accept();
                            synchronized (mClients) {
                                mClients.add(client);
                            }
                            // Each client is read on its own thread, so one slow phone does not
                            // block accepting other phones.
                            startReader(client, handler);
                        } catch (IOException e) {
                            Log.i(TAG, "accept: " + e.getMessage());
                        }
                    }
                }
            }, TAG).start();
        } catch (IOException e) {
            Log.e(TAG, "startServer", e);
        }
    }

    private static void startReader(final Socket client, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Lines are decoded as UTF-8. readLine returns null when the phone closes its
                    // side, which ends the loop.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line becomes one message taken from the Message pool and aimed at
                        // this handler. Two lines from a phone produce two messages in the same
                        // order.
                        Message message = handler.obtainMessage();
                        message.obj = line;
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    Log.i(TAG, "read: " + e.getMessage());
                } finally {
                    // Runs both on a normal end and after an error, so a client never stays in the
                    // list once its reader has exited.
                    synchronized (mClients) {
                        mClients.remove(client);
                    }
                    try {
                        client.close();
                    } catch (IOException e) {
                        Log.i(TAG, "close: " + e.getMessage());
                    }
                }
            }
        }, TAG + "-client").start();
    }

    /**
     * True while at least one client socket is still in the list.
     */
    public static boolean isConnected() {
        synchronized (mClients) {
            return !mClients.isEmpty();
        }
    }

    public static synchronized void close() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            Log.i(TAG, "close: " + e.getMessage());
        }
        // Cleared even if closing failed, so a later startServer creates a fresh socket instead of
        // returning early.
        mServerSocket = null;
        synchronized (mClients) {
            // Closing each socket makes its blocked readLine throw. That reader's finally block
            // then waits for this lock and finds its client already gone after the clear.
            for (Socket client : mClients) {
                try {
                    client.close();
                } catch (IOException e) {
                    Log.i(TAG, "close: " + e.getMessage());
                }
            }
            mClients.clear();
        }
    }
}
