/*
 * Stand-in for the app's server: its chat WebSocket. A client connects to ws://host:port/?token=<token>;
 * a socket whose token is not signed in is closed. push() sends a text (a new message row as JSON) to
 * every open socket of one user.
 */
package com.welverex.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

class StubSocket extends WebSocketServer {

    private final Function<String, String> uidOfToken;
    private final CountDownLatch started = new CountDownLatch(1);

    StubSocket(int port, Function<String, String> uidOfToken) {
        super(new InetSocketAddress(port));
        this.uidOfToken = uidOfToken;
        setReuseAddr(true);
    }

    /** Starts and waits until the port is bound, so getPort() is the real one when port 0 was asked. */
    void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    void push(String uid, String text) {
        for (WebSocket conn : getConnections()) {
            if (uid.equals(conn.getAttachment())) {
                conn.send(text);
            }
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        String uid = uidOfToken.apply(StubHttp.parseQuery(query).getOrDefault("token", ""));
        if (uid == null) {
            conn.close(4001, "请先登录");
        } else {
            conn.setAttachment(uid);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown(); // the port could not be bound: startAndWait() stops waiting
        }
        System.err.println("websocket: " + ex);
    }
}
