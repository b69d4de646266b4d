/*
 * Resolves host names to InetAddress values and their long forms, storing the results in a
 * caller-supplied Object array, either on a new thread or on the calling thread. With no host
 * pair, args[0] holds the name and args[1] to args[3] receive the address and its long value
 * twice; with a pair, args[2] and args[3] receive each host's long value.
 */
package ident;

import java.net.InetAddress;
import java.net.UnknownHostException;

class HostResolver implements Runnable {
    Object[] args;
    String fromHost;
    String toHost;

    HostResolver(Object[] args) {
        this.args = args;
        this.fromHost = this.toHost = null;
    }

    HostResolver(Object[] args, String fromHost, String toHost) {
        this.args = args;
        this.fromHost = fromHost;
        this.toHost = toHost;
    }

    public final void start() {
        start(true);
    }

    /**
     * When newThread is true this returns before resolution ends, so the caller must wait before
     * reading args.
     */
    public final void start(boolean newThread) {
        if(newThread) {
            Thread t = new Thread(this);
            t.start();
        } else
            run();
    }

    @Override
    public void run() {
        // On an unknown host the exception is swallowed; both branches resolve before writing, so
        // args keeps its prior contents.
        try {
            if (fromHost == null) {
                InetAddress dhost = InetAddress.getByName((String) args[0]);
                args[1] = dhost;
                args[2] = args[3] = AddressUtils.toLong(dhost);
            } else {
                InetAddress iafromhost = InetAddress.getByName(fromHost);
                InetAddress iatohost = InetAddress.getByName(toHost);
                args[2] = AddressUtils.toLong(iafromhost);
                args[3] = AddressUtils.toLong(iatohost);
            }
        } catch (UnknownHostException uhex) {}
    }
}
