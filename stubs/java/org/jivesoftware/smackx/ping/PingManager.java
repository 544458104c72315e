// Stand-in for Smack 3.4's XEP-0199 ping manager (org.jivesoftware.smackx.ping.PingManager),
// missing from smackx 3.2.1, written on smack 3.2.1's API. After setPingIntervall(seconds) it
// sends a Ping IQ to the server every interval while the connection is authenticated and waits
// for the answer (smack's packet reply timeout); a missing answer is logged. Answering the
// server's pings is left to the app's own Pong listener. The timer ends when the connection
// object is gone.
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class PingManager {

    private static final Logger LOG = Logger.getLogger(PingManager.class.getName());
    private static final Map<Connection, PingManager> instances = new WeakHashMap<Connection, PingManager>();
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "Smack Ping");
                    t.setDaemon(true);
                    return t;
                }
            });

    private final WeakReference<Connection> connectionRef;
    private ScheduledFuture<?> task;

    private PingManager(Connection connection) {
        connectionRef = new WeakReference<Connection>(connection);
    }

    public static synchronized PingManager getInstanceFor(Connection connection) {
        PingManager manager = instances.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    /**
     * Pings the server every pingInterval seconds; 0 or less stops the pings.
     */
    public synchronized void setPingIntervall(int pingInterval) {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        if (pingInterval > 0) {
            task = timer.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    pingServer();
                }
            }, pingInterval, pingInterval, TimeUnit.SECONDS);
        }
    }

    private void pingServer() {
        Connection connection = connectionRef.get();
        if (connection == null) {
            synchronized (this) {
                if (task != null) {
                    task.cancel(false);
                }
            }
            return;
        }
        if (!connection.isAuthenticated()) {
            return;
        }
        Ping ping = new Ping(connection.getServiceName());
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        try {
            connection.sendPacket(ping);
            Packet result = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            // any answer, a result or an error, shows the server is there
            if (result == null) {
                LOG.warning("no pong from " + connection.getServiceName());
            }
        } finally {
            collector.cancel();
        }
    }
}
