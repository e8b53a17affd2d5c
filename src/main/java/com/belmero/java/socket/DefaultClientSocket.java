/*
 * Adds a line-based handshake to a connection. Within two seconds of run starting, the peer must
 * send the init start marker, any init lines, then the init end marker, and the buffered lines
 * must pass validate. Otherwise a watchdog thread sends the shutdown marker and closes the socket.
 * After the handshake, data blocks framed by start and end markers are buffered and passed to
 * onData with the tag from their header line. The handler and socket share the init state through
 * the owner field.
 */
package com.belmero.java.socket;

import java.net.Socket;

public class DefaultClientSocket extends SocketConnection {
  private enum InitState {
    None, Ing, Done
  }

  /**
   * Volatile because the watchdog thread reads the state while the reading thread writes it.
   */
  private volatile InitState state = InitState.None;

  public DefaultClientSocket(Socket socket, ClientSocketServer server, MessageHandler handler, String charset) {
    super(socket, server, handler, charset);
    // Only a ProtocolHandler gets its owner; onMessage reads owner.state, so it depends on this
    // link.
    if (handler instanceof ProtocolHandler) {
      ((ProtocolHandler) handler).owner = this;
    }
  }

  @Override
  public void run() {
    // Shut the connection down if the init handshake has not completed within two seconds.
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          // An interrupted sleep runs the same timeout check at once instead of after the full two
          // seconds.
          if (!state.equals(InitState.Done)) {
            if (handler instanceof ProtocolHandler) {
              ((ProtocolHandler) handler).shutdown();
              DefaultClientSocket.this.close();
              return;
            }
            DefaultClientSocket.this.close();
            return;
          }
          return;
        } catch (Throwable e) {
          if (!state.equals(InitState.Done)) {
            if (handler instanceof ProtocolHandler) {
              ((ProtocolHandler) handler).shutdown();
            }
            DefaultClientSocket.this.close();
          }
          throw e;
        }

        if (state.equals(InitState.Done)) {
          return;
        }

        if (!(handler instanceof ProtocolHandler)) {
          DefaultClientSocket.this.close();
          return;
        }
        ((ProtocolHandler) handler).shutdown();
        DefaultClientSocket.this.close();
      }
    }).start();
    super.run();
  }

  public static class ProtocolHandler extends MessageHandler {
    protected DefaultClientSocket owner;
    private StringBuilder buffer = new StringBuilder();
    /**
     * A value of 1 means the next line is the block's header; -1 means lines are payload and are
     * appended to the buffer.
     */
    private int dataState =-1;
    private String tag;

    public void onData(String tag, Object data) {

    }

    public ProtocolHandler shutdown() {
      connection.send("---Shutdown---");
      return this;
    }

    public boolean validate(Object data) {
      return true;
    }

    public final void onMessage(String input) {
      super.onMessage(input);

      switch (owner.state) {
        case None:
          if (!input.equals("---Init Start---")) {
            shutdown();
            throw new SocketException.ShutdownException();
          }
          buffer = new StringBuilder();
          owner.state = InitState.Ing;
          break;

        case Ing:
          if (!input.equals("---Init End---")) {
            buffer.append(input);
          } else {
            // Validate receives the init lines joined without separators, e.g. lines "a" and "b"
            // arrive as "ab".
            if (!validate(buffer)) {
              shutdown();
              throw new SocketException.ShutdownException();
            }
            owner.state = InitState.Done;
          }
          break;

        default:
          switch (input) {
            case "---Data Start---":
              buffer = new StringBuilder();
              dataState = 1;
              break;
            case "---Data End---":
              // The tag keeps its last parsed value, so a block whose header has no tag reuses the
              // previous block's tag.
              onData(tag, buffer);
              break;
            case "---Shutdown---":
              throw new SocketException.ShutdownException();
            case "---Exception---":
              throw new RuntimeException();
            default:
              // The line right after "---Data Start---" carries comma-separated key:value headers.
              if (dataState == 1) {
                // Example: "tag:orders,size:3" sets tag to "orders" and ignores "size"; a piece
                // with no colon is skipped, and for "tag:a:b" only "a" is kept.
                String[] parts = input.split("[,]");
                for (String str : parts) {
                  String[] sp = str.split("[:]");
                  if (sp.length == 1) {
                    continue;
                  }
                  switch (sp[0]) {
                    case "tag":
                      tag = sp[1];
                      break;
                      default:
                  }
                }
                dataState = -1;
              } else {
                buffer.append(input);
              }
          }
      }
    }
  }
}
