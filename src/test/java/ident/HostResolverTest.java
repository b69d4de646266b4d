/*
 * Checks that HostResolver writes its results into a caller-supplied four-slot array, with the
 * resolved address in slot 1 and numeric ids in slots 2 and 3. The tests expect start(false) to
 * fill the array before returning, start() to fill it later from another thread, and an unknown
 * host to leave it untouched.
 */
package ident;

import static org.junit.Assert.*;

import java.net.InetAddress;
import org.junit.Test;

public class HostResolverTest {
    @Test
    public void resolvesHostAndHostPairIntoIds() throws Exception {
        Object[] args = {"200.1.2.3", null, null, null};
        new HostResolver(args).start(false);
        assertEquals(InetAddress.getByName("200.1.2.3"), args[1]);
        assertEquals(3355509251L, args[2]);
        assertEquals(3355509251L, args[3]);

        Object[] pair = new Object[4];
        // With two host strings, slot 2 gets the first host's id and slot 3 the second's.
        new HostResolver(pair, "127.0.0.1", "200.1.2.3").start(false);
        assertEquals(2130706433L, pair[2]);
        assertEquals(3355509251L, pair[3]);
    }

    @Test
    public void resolvesOnNewThread() throws Exception {
        Object[] args = {"127.0.0.1", null, null, null};
        new HostResolver(args).start();
        // Polls up to 100 times at 50 ms, about five seconds, before asserting.
        for (int i = 0; i < 100 && args[3] == null; i++)
            Thread.sleep(50);
        assertEquals(2130706433L, args[3]);
    }

    @Test
    public void unknownHostLeavesArgsAsTheyWere() {
        Object[] args = {"no-such-host.invalid", null, null, null};
        new HostResolver(args).start(false);
        assertArrayEquals(new Object[] {"no-such-host.invalid", null, null, null}, args);
    }
}
