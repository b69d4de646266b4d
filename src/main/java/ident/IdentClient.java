/*
 * Asks the ident service on the remote host of a given socket which user owns that connection,
 * sending the port pair and parsing the single reply line. The outcome lands in public fields:
 * success with osName and userId, or a status code and message. Fixed text comes from strings,
 * which the static initializer decodes once from two XOR-masked data blocks.
 */
package ident;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * An Internet Identification (RFC 1413) request.  This handles the
 * client side of an ident transaction.
 */
public class IdentClient {
  private static final String[] strings;
  static {
        // Holds ten entries; the chunks of both blocks together must not exceed that, or count++
        // runs past the array.
        String[] decoded = new String[10];
        int count = 0;
        String data = "(;U\000\035\016!\035M\024+\006/ NZQ>\004/#\035V\025=\0304nNZ\003.\0232\027\011*XQ\005x\004%?HZ\002,V4'PZ\025x\0315:\002MD\006\025\035xm8\034\030\015/QY\036*\033%*\035V\025=\0304nOZ\002(\031.=X\005\005\034op#\003`b\035";
        int dataLength = data.length();
        char chunkLength = 4;
        boolean secondBlock = false;

        // each chunk is XOR-decoded, its successor's length follows it in the data
        for (int pos = -1; true; ) {
            pos++;
            // With pos 0 and length 4 the chunk is chars 0 to 3; pos then moves to 4, that char
            // gives the next length, and the increment at the loop top steps past it.
            String chunk = data.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            for (int n = 0; n < chars.length; n++)
            chars[n] ^= new int[] {0x40,0x4e,0x3d,0x3f,0x71,0x58,0x76}
                [n%7];
            decoded[count++] = new String(chars).intern();

            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) break;

            // switch over to the second data block
            data = "\011*XQ\005x\005%<KZ\003x\004%(HL\024<V4&X\037\0227\030.+^K\0307\030\033\025 VQ\036/\030`'YZ\037,V2+NO\0366\005%nIF\001=";
            dataLength = data.length();
            // The second block has no leading length, so its first chunk length is set here as the
            // char value of '#', which is 35.
            chunkLength = '#';
            pos = -1;
            secondBlock = true;
        }
        strings = decoded;
    }

    /** Creates a new Internet Ident Request
     *
     * @param s The Socket to perform the request on
     */
    public IdentClient(Socket s) {
        success = false;
        Socket is = null;
        
        // 1) Connect to the server
        try {
            // connect to the default port
            is = new Socket(s.getInetAddress(), 113);
            // A read that passes this timeout throws an InterruptedIOException, reported as
            // STATUS_TIMEOUT.
            is.setSoTimeout(TIMEOUT_MILLIS);
            
            // 2) Construct and send the request
            String request = ""
                +s.getPort()+strings[7]+s.getLocalPort()+strings[3];
            
            is.getOutputStream().write(request.getBytes());
            
            // 3) Receive and parse the reply
            BufferedReader r = new BufferedReader(
                new InputStreamReader(is.getInputStream()));
            // Only the first reply line is read; a closed stream gives null, which parseResponse
            // turns into a protocol error.
            parseResponse(r.readLine());
        } catch (InterruptedIOException ioe) {
           status = STATUS_TIMEOUT;
           message = strings[2];
        } catch (ConnectException ce) {
           status = STATUS_IO_ERROR;
           message = strings[8];
        } catch (IOException ioe) {
           status = STATUS_IO_ERROR;
           message = ""+ioe;
        } finally {
           if (is != null)
              try { is.close(); } catch (IOException ioe) { }
        }
    }
    
        // statuses
    public static final int STATUS_IO_ERROR = 1;
    public static final int STATUS_TIMEOUT = 2;
    public static final int STATUS_SERVER_ERROR = 3;
    public static final int STATUS_PROTOCOL_ERROR = 4;

    public static final int TIMEOUT_MILLIS = 10000;
    
    /**
     * status stays 0 when success is true.
     */
    public int    status;
    public boolean success;
    public String userId;
    public String osName;
    public String message;

    private void parseResponse(String response) {
        if (response == null) {
            status = STATUS_PROTOCOL_ERROR;
            message = strings[1];
            return;
        }
        
        String delim = ":";
        StringTokenizer t = new StringTokenizer(response, delim);
        // A reply needs at least three colon-separated tokens: the port pair, the response type
        // and the rest.
        if (t.countTokens() < 3) {
            status = STATUS_PROTOCOL_ERROR;
            message = strings[5];
            return;
        }
        
        // port pair token, we don't care about this
        t.nextToken();
        
        String responseType = t.nextToken().trim().toUpperCase();
        
        if (responseType.equals(strings[4]) && t.countTokens() >= 2) {
            success = true;
            osName = t.nextToken().trim();
            // Switching the delimiter to newline keeps colons inside the user id; the token starts
            // with the colon left after osName, which substring(1) drops, so "A:T:OS:u:x" gives
            // "u:x".
            userId = t.nextToken("\n").substring(1).trim();
        } else if (responseType.equals(strings[6])) {
            status = STATUS_SERVER_ERROR;
            message = t.nextToken();
        } else {
            status = STATUS_PROTOCOL_ERROR;
      System.out.println(strings[0]);
            message = strings[9];
        }
    }
}
