/*
 * A test builds it with a function that maps a request head to reply parts, points its client at
 * url(path), reads requests afterwards and then closes it. The CopyOnWriteArrayList lets the test
 * thread read what the server thread adds.
 */
package com.allemex;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A loopback HTTP server for the transport tests: one connection at a time, it records the request
 * head and writes the reply's parts, 300 ms apart, then closes.
 */
public class ScriptedServer implements Closeable {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Port 0 lets the system pick a free port, which url reports; the connection backlog is 50.
     */
    private final ServerSocket mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

    public ScriptedServer(Function<String, byte[][]> replies) throws IOException {
        Thread thread = new Thread(() -> {
            // close makes accept throw, the catch swallows the exception, and the loop then sees
            // the socket is closed and ends.
            while (!mSocket.isClosed()) {
                try (Socket socket = mSocket.accept()) {
                    InputStream in = socket.getInputStream();
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    int c;
                    // Reads one byte at a time and checks for the blank line before each read, so
                    // nothing past the head is consumed; end of stream also stops the loop.
                    while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (c = in.read()) >= 0) {
                        head.write(c);
                    }
                    requests.add(head.toString("ISO-8859-1"));
                    OutputStream out = socket.getOutputStream();
                    byte[][] parts = replies.apply(head.toString("ISO-8859-1"));
                    for (int i = 0; i < parts.length; i++) {
                        if (i > 0) {
                            // The pause between parts lets a test see a reply that arrives in
                            // pieces.
                            Thread.sleep(300);
                        }
                        out.write(parts[i]);
                        out.flush();
                    }
                } catch (Exception e) {
                    // the client went away, or the server was closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static byte[] bytes(String text) {
        // ISO-8859-1 writes each char below 256 as one byte, which matches how the head is
        // decoded.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mSocket.getLocalPort() + path;
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}
