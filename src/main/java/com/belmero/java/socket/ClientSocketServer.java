/*
 * Keeps a registry of live connections: every registered connection goes into the list, and those
 * with a non-blank client id are also indexed by that id. Each collection is guarded by its own
 * lock, so connections on different threads can register and unregister at the same time.
 */
package com.belmero.java.socket;

import com.belmero.java.util.StringUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientSocketServer extends ServerSocket {
  public List<SocketConnection> clients = new ArrayList<>();
  /**
   * A second registration with the same id replaces the earlier map entry, while the list keeps
   * both connections.
   */
  private Map<String, SocketConnection> clientsById = new HashMap<>();

  public ClientSocketServer() throws IOException {
  }

  public void register(SocketConnection socketConnection) {
    if (!StringUtil.isBlank(socketConnection.clientId)) {
      synchronized (clientsById) {
        clientsById.put(socketConnection.clientId, socketConnection);
      }
    }

    synchronized (clients) {
      clients.add(socketConnection);
    }
  }

  public void unregister(SocketConnection socketConnection) {
    if (!StringUtil.isBlank(socketConnection.clientId)) {
      synchronized (clientsById) {
        clientsById.remove(socketConnection.clientId);
      }
    }

    synchronized (clients) {
      clients.remove(socketConnection);
    }
  }
}
