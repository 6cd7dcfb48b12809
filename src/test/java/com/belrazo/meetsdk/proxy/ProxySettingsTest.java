package com.belrazo.meetsdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.mxtp.NetworkProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Proxy settings for meetings: the system proxy is found for the meet server's url and its
 * credentials are kept encrypted between runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxySettingsTest {
    private static final String URL = "https://meet.server.test/";
    private static final String KEY = "localhost:3128";

    private ProxySelector saved;

    @Before
    public void setUp() {
        saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        InetSocketAddress.createUnresolved("localhost", 3128)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        MeetRuntimeManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        ConfigHolder.getInstance().init(URL, "seed123");
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(saved);
    }

    @Test
    public void credentialsAreStoredEncryptedAndRestoredOnReload() {
        ConfigHolder holder = ConfigHolder.getInstance();
        holder.reload();
        NetworkProxy proxy = holder.getProxy();
        assertNotNull(proxy);
        assertEquals("localhost", proxy.proxy);
        assertEquals(3128, proxy.port);
        assertFalse(proxy.authorization);

        holder.saveCredentials("alice", "s3cret pass");
        String stored = MeetRuntimeManager.getInstance().readKey(KEY + "_pass:", null);
        assertNotNull(stored);
        assertNotEquals("s3cret pass", stored);

        holder.reload();
        proxy = holder.getProxy();
        assertTrue(proxy.authorization);
        assertEquals("alice", proxy.name);
        assertEquals("s3cret pass", proxy.pass);

        holder.clearCredentials();
        holder.reload();
        assertFalse(holder.getProxy().authorization);
        assertNull(holder.getProxy().pass);
    }

    @Test
    public void emptyPasswordIsKeptAndAnotherSeedDoesNotRevealThePassword() {
        ConfigHolder holder = ConfigHolder.getInstance();
        holder.reload();
        holder.saveCredentials("bob", "");
        holder.reload();
        assertTrue(holder.getProxy().authorization);
        assertEquals("", holder.getProxy().pass);

        holder.saveCredentials("carol", "hidden");
        holder.init(URL, "other77");
        holder.reload();
        assertEquals("carol", holder.getProxy().name);
        assertNotEquals("hidden", holder.getProxy().pass);
    }
}
