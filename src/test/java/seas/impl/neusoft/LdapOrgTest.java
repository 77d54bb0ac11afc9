/*
 * Runs LdapOrg, chosen by the adaptedClassName property of OrgAdapter, against an in-memory LDAP
 * server loaded from an LDIF file on a fresh port for each test. It connects through JNDI with the
 * Directory Manager credentials. The tests walk the unit tree and its persons, look persons up by
 * account and password, and resolve listed ids. They also check that searches still succeed after
 * the server restarts or drops the connection mid-search. Lists are compared as sorted id sets
 * because the server decides their order.
 */
package seas.impl.neusoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import javax.naming.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.neusoft.orgman.UNPerson;
import com.neusoft.orgman.UNUnit;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;

import seas.org.OrgAdapter;

/**
 * LdapOrg through OrgAdapter against UnboundID's in-memory LDAP server holding stubs/ldap/org.ldif.
 */
public class LdapOrgTest {
    InMemoryDirectoryServer server;
    OrgAdapter org = new OrgAdapter();
    /**
     * Set by a test so that the interceptor closes every client connection at the next search
     * request, once.
     */
    boolean dropNextSearch;

    @Before
    public void setUp() throws Exception {
        // Binding port 0 and closing the socket only serves to learn a free port for the LDAP
        // listener.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", port));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            public void processSearchRequest(InMemoryInterceptedSearchRequest request) {
                // The flag is cleared before closing, so exactly one search is dropped and the
                // retry can go through.
                if (dropNextSearch) {
                    dropNextSearch = false;
                    // false closes the connections without sending a notice of disconnection.
                    server.closeAllConnections(false);
                }
            }
        });
        server = new InMemoryDirectoryServer(config);
        // true clears any existing entries before the import.
        server.importFromLDIF(true, "stubs/ldap/org.ldif");
        server.startListening();

        Hashtable p = new Hashtable();
        p.put("adaptedClassName", "seas.impl.neusoft.LdapOrg");
        p.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        p.put(Context.PROVIDER_URL, "ldap://localhost:" + port + "/dc=example,dc=com");
        p.put(Context.SECURITY_PRINCIPAL, "cn=Directory Manager");
        p.put(Context.SECURITY_CREDENTIALS, "secret");
        org.initialize(p);
    }

    @After
    public void tearDown() {
        org.uninitialize();
        server.shutDown(true);
    }

    /**
     * Each element must be a UNUnit or a UNPerson; any other object fails the cast.
     */
    static String ids(List list) {
        // search results come in the server's order
        TreeSet ids = new TreeSet();
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            ids.add(o instanceof UNUnit ? ((UNUnit) o).getID() : ((UNPerson) o).getID());
        }
        return ids.toString();
    }

    @Test
    public void unitTreeAndPersons() {
        assertTrue(org.avail());
        UNUnit root = org.getUnit(null);
        assertEquals("示例集团", root.getName());
        assertFalse(root.isLeaf());
        assertEquals("[p_admin, p_manager]", ids(root.openPersonList()));
        List units = root.openChildUnitList();
        assertEquals("[u_neteye, u_product]", ids(units));
        UNUnit product = (UNUnit) units.get(0);
        assertEquals("软件产品中心", product.getName());
        assertEquals("[p_testuser, p_zhangsan]", ids(product.openPersonList()));
        assertEquals("[p_lisi]", ids(((UNUnit) units.get(1)).openPersonList()));
        // Gathers the persons of the units below root and leaves out root's own p_admin and
        // p_manager.
        assertEquals("[p_lisi, p_testuser, p_zhangsan]", ids(root.openAllPersonList()));
        assertEquals("[p_lisi, p_testuser, p_zhangsan]", ids(org.openPersonList()));
    }

    @Test
    public void personByAccountAndPassword() {
        UNPerson p = org.getPersonByAccounts("testuser");
        assertEquals("测试用户", p.getName());
        assertEquals("testuser@example.com", p.getEmail());
        assertEquals("13800000001", p.getMobilePhone());
        assertEquals("u_product", p.getParentUnit().getID());
        assertTrue(p.validatePassword("test123"));
        assertFalse(p.validatePassword("test124"));
        // an ou naming no unit puts the person in the root unit
        assertEquals("u_root", org.getPersonByAccounts("wangwu").openBelongUnitIDList().get(0));
        // A wildcard in the account does not match as a search pattern, so no person is found.
        assertNull(org.getPersonByAccounts("test*"));
        assertNull(org.getPersonByAccounts("nobody"));
    }

    @Test
    public void listedIdsResolve() {
        UNUnit root = org.getUnit(null);
        assertEquals("示例集团", org.getUnit(root.getID()).getName());
        // Index 1 of root's person ids is expected to be the manager entry.
        assertEquals("manager", org.getPerson((String) root.openPersonIDList().get(1)).getAccounts());
        assertEquals("person", org.getObjectType("p_admin"));
    }

    @Test
    public void searchAfterServerRestart() throws Exception {
        assertEquals("p_lisi", org.getPersonByAccounts("lisi").getID());
        // Restarting the listener drops the connection LdapOrg held, so the next search has to
        // connect again.
        server.shutDown(true);
        server.startListening();
        assertEquals("p_lisi", org.getPersonByAccounts("lisi").getID());
        // the connection closes while the search waits for its answer
        dropNextSearch = true;
        assertEquals("p_lisi", org.getPersonByAccounts("lisi").getID());
    }
}
