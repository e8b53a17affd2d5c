/*
 * Holds the unchecked exception that handlers throw to end a connection's read loop without a
 * reconnect.
 */
package com.belmero.java.socket;

public class SocketException {
  public static class ShutdownException extends RuntimeException {
  }
}
