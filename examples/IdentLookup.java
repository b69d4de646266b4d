/*
 * Opens a TCP connection to the host and port given as the first two arguments, passes the socket
 * to IdentClient, and prints either the reported user and OS or the failure status and message.
 */
import ident.IdentClient;
import java.net.Socket;

/** Connects to a host and port, then asks that host's ident server who owns the connection. */
public class IdentLookup {
    public static void main(String[] args) throws Exception {
        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
            IdentClient ident = new IdentClient(socket);
            if (ident.success)
                System.out.println("userId: " + ident.userId + ", osName: " + ident.osName);
            else
                System.out.println("status: " + ident.status + ", message: " + ident.message);
        }
    }
}
