/*
 * Runs a ClientSocketServer on a free loopback port with a DefaultClientSocket on each end, then
 * checks the handshake, one tagged data block each way, and shutdown. Each block is sent as four
 * messages: a start marker, a head, a body and an end marker. Each side's Handler queues what it
 * receives as tag=data. It accepts an init only when the pieces "sec" and "ret" arrive as one
 * value equal to "secret".
 */
package com.belmero.java.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketTest {
    /** Keeps each tagged block it receives; accepts an init block that reads "secret". */
    static class Handler extends DefaultClientSocket.ProtocolHandler {
        /**
         * A blocking queue lets the test wait up to 5 seconds for each block instead of sleeping.
         */
        final BlockingQueue<String> blocks = new LinkedBlockingQueue<>();

        @Override
        public void onData(String tag, Object data) {
            blocks.add(tag + "=" + data);
        }

        @Override
        public boolean validate(Object data) {
            return "secret".equals(data.toString());
        }
    }

    private static void block(SocketConnection from, String start, String head, String body, String end) {
        from.send(start);
        from.send(head);
        from.send(body);
        from.send(end);
    }

    @Test
    public void aClientAndTheServerShakeHandsExchangeTaggedBlocksAndShutDown() throws Exception {
        ClientSocketServer server = new ClientSocketServer();
        // Port 0 lets the system choose a free port, which getLocalPort reads back.
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        Socket clientSide = new Socket("127.0.0.1", server.getLocalPort());
        Handler onServer = new Handler(), onClient = new Handler();
        // Only the accepted side is given the server, and exactly one client is then expected in
        // server.clients.
        DefaultClientSocket served = new DefaultClientSocket(server.accept(), server, onServer, "UTF-8");
        DefaultClientSocket client = new DefaultClientSocket(clientSide, null, onClient, "UTF-8");
        served.start();
        client.start();
        assertEquals(1, server.clients.size());

        block(client, "---Init Start---", "sec", "ret", "---Init End---");
        block(served, "---Init Start---", "sec", "ret", "---Init End---");
        // The head "tag:order,from:app" must yield the tag order, and onData receives the body
        // alone.
        block(client, "---Data Start---", "tag:order,from:app", "{\"id\":7}", "---Data End---");
        block(served, "---Data Start---", "tag:ack", "ok", "---Data End---");
        assertEquals("order={\"id\":7}", onServer.blocks.poll(5, TimeUnit.SECONDS));
        assertEquals("ack=ok", onClient.blocks.poll(5, TimeUnit.SECONDS));

        onClient.shutdown();
        long end = System.currentTimeMillis() + 5000;
        while (!(server.clients.isEmpty() && clientSide.isClosed()) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(server.clients.isEmpty());
        assertTrue(clientSide.isClosed());
        server.close();
    }
}
