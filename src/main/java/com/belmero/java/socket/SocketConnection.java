/*
 * Wraps one socket. Run reads lines in the given charset and passes each to the handler, send
 * writes lines through an auto-flushing writer created on first use, and close unregisters from
 * the server and shuts the socket down. A connection given a server registers itself on
 * construction. One without a server may reconnect to the same address after a failure when
 * autoReconnect is set. The handler's connection field is set here so handlers can send replies.
 */
package com.belmero.java.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import lombok.SneakyThrows;

public class SocketConnection implements Runnable {
  private Socket socket;
  private ClientSocketServer server;
  public String clientId;
  protected MessageHandler handler;
  private PrintWriter writer;
  private boolean autoReconnect;
  private int reconnectDelay;
  private String charset;

  public SocketConnection(Socket socket, ClientSocketServer server, MessageHandler handler, String charset) {
    this.socket = socket;
    this.server = server;
    this.handler = handler;
    this.charset = charset;
    handler.connection = this;
    if (server != null) {
      server.register(this);
    }
  }

  /**
   * Only connections without a server retry. If reconnect throws, a new delayed attempt is
   * scheduled, so attempts repeat every reconnectDelay milliseconds until one succeeds.
   */
  private void scheduleReconnect() {
    if (autoReconnect) {
      if (server == null) {
        new Thread(new Runnable() {
          public void run() {
            try {
              Thread.sleep(reconnectDelay);
              reconnect();
            } catch (Exception ex) {
              scheduleReconnect();
            }
          }
        }).start();
      }
    }
  }

  @SneakyThrows
  public void reconnect() {
    try {
      // The new socket targets the old socket's remote address and port, and start then runs the
      // read loop on a new thread.
      socket = new Socket(socket.getInetAddress().getHostAddress(), socket.getPort());
      if (server != null) {
        server.register(this);
      }
      start();
    } catch (IOException e) {
      throw e;
    }
  }

  public void send(Object msg) {
    // Messages sent to a closed socket or a shut-down output are dropped without error.
    if (socket.isClosed() || socket.isOutputShutdown()) {
      return;
    }
    if (writer == null) {
      try {
        writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), charset), true);
      } catch (IOException e) {
        e.printStackTrace();
        writer = null;
      }
    }
    PrintWriter out = writer;
    if (out == null) {
      return;
    }
    out.println(msg);
    out.flush();
  }

  public void start() {
    new Thread(this).start();
  }

  public void close() {
    if (server != null) {
      server.unregister(this);
    }

    if (writer != null) {
      writer.close();
      writer = null;
    }

    // Unregistering and releasing the writer happen even when the socket is already closed, so
    // close can be called more than once.
    if (socket.isClosed()) {
      return;
    }

    if (!socket.isInputShutdown()) {
      try {
        socket.shutdownInput();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (!socket.isOutputShutdown()) {
      try {
        socket.shutdownOutput();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    try {
      socket.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  @SneakyThrows
  public void run() {
    try {
      while (true) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), charset))) {
          while (true) {
            String s = reader.readLine();
            if (s == null) {
              break;
            }
            this.handler.onMessage(s);
          }

        }
      }
    } catch (SocketException.ShutdownException ex) {
      // A protocol shutdown closes the connection without scheduling a reconnect, unlike the
      // general exception path below.
      System.out.println("socket shutdown");
      close();
    } catch (Exception e) {
      System.out.println("socket exception");
      close();
      scheduleReconnect();
      if (server != null) {
        System.out.println("clientSocketList size "+server.clients.size());
      }
    }
  }

  public static class MessageHandler {
    protected SocketConnection connection;

    public void onMessage(String input) {

    }
  }
}
