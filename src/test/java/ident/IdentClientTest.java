/*
 * Runs IdentClient against a real ident daemon and against a scripted responder bound to port 113
 * on 127.0.0.3. Each test builds a connected socket pair and passes one end to IdentClient. It
 * then checks either the success fields or the status code and message. The scripted responder
 * maps each kind of reply to a specific status constant. Those replies include well-formed, error,
 * malformed, empty and absent ones.
 */
package ident;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

/** Needs oidentd on 127.0.0.1:113 and root, to bind port 113 of 127.0.0.3. */
public class IdentClientTest {
    @Test
    public void asksOidentdWhoOwnsTheConnection() throws Exception {
        // The accepted end is what IdentClient is given, so the daemon is asked about the test's
        // own connection and should report the user running the tests.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            IdentClient ident = new IdentClient(accepted);
            assertTrue(ident.message, ident.success);
            assertEquals(System.getProperty("user.name"), ident.userId);
            assertNotNull(ident.osName);
        }
    }

    @Test
    public void refusedConnectionIsAnIoError() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"));
             Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort())) {
            assertFailure(IdentClient.STATUS_IO_ERROR, new IdentClient(client));
        }
    }

    @Test
    public void readsSpacedUseridReply() throws Exception {
        // The reply puts spaces around its commas and colons, and the parser must tolerate them;
        // the port pair is arbitrary because the responder ignores the query.
        IdentClient ident = askScripted("52036 , 53969 : USERID : UNIX : root\r\n");
        assertTrue(ident.success);
        assertEquals("root", ident.userId);
        assertEquals("UNIX", ident.osName);
    }

    @Test
    public void failedRepliesGiveTheirStatus() throws Exception {
        assertFailure(IdentClient.STATUS_SERVER_ERROR, askScripted("52036 , 53969 : ERROR : NO-USER\r\n"));
        // A reply missing fields, one with an unknown response type, and an empty reply where the
        // responder closes without writing all count as protocol errors.
        assertFailure(IdentClient.STATUS_PROTOCOL_ERROR, askScripted("52036 , 53969 : USERID\r\n"));
        assertFailure(IdentClient.STATUS_PROTOCOL_ERROR, askScripted("52036 , 53969 : OTHER : UNIX : root\r\n"));
        assertFailure(IdentClient.STATUS_PROTOCOL_ERROR, askScripted(""));
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        assertFailure(IdentClient.STATUS_TIMEOUT, askScripted(null));
    }

    private static void assertFailure(int status, IdentClient ident) {
        assertFalse(ident.success);
        assertEquals(status, ident.status);
        assertNotNull(ident.message);
    }

    /** Runs IdentClient against a responder on 127.0.0.3:113 that reads the query,
     *  writes reply and closes, or with a null reply waits until the client gives up. */
    private static IdentClient askScripted(String reply) throws Exception {
        InetAddress host = InetAddress.getByName("127.0.0.3");
        try (ServerSocket server = new ServerSocket(113, 1, host);
             ServerSocket listener = new ServerSocket(0, 1, host);
             Socket client = new Socket(host, listener.getLocalPort())) {
            Thread responder = new Thread(() -> {
                try (Socket s = server.accept()) {
                    new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    // With a null reply, this read blocks until the client closes, forcing
                    // IdentClient down its timeout path.
                    if (reply == null)
                        s.getInputStream().read();
                    else
                        s.getOutputStream().write(reply.getBytes());
                } catch (IOException e) { }
            });
            responder.start();
            IdentClient ident = new IdentClient(client);
            // Joining makes the responder finish before the try block closes the sockets it uses.
            responder.join();
            return ident;
        }
    }
}
