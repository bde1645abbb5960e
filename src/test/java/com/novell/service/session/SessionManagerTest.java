/*
 * Exercises a SessionManager built with both the directory and the bindery factory. It covers
 * opening tree and server sessions by name or path, finding without opening, searching by
 * attribute, merging environments, refusing calls after close or invalidation, and looking up
 * services by id.
 */
package com.novell.service.session;

import static com.novell.service.session.TestSessions.attr;
import static org.junit.Assert.*;

import com.novell.service.session.bindery.BinderyShibboleth;
import com.novell.service.jncpv2.net.BasicNetGetServerDNService;
import com.novell.service.session.nds.NDSShibboleth;
import com.novell.service.session.nds.NDSTreePersistenceService;
import com.novell.service.session.xplat.BasicNCPService;
import com.novell.service.session.xplat.CallsServiceImpl;

import javax.naming.Context;

import org.junit.After;
import org.junit.Test;

public class SessionManagerTest
{
    /**
     * Each test gets a new manager holding the credential "pw", which is closed after the test.
     */
    private SessionManager sm = TestSessions.manager("pw");

    @After
    public void close() throws SessionException
    {
        sm.close();
    }

    @Test
    public void opensTreeAndServerSessionsByNameAndPath() throws SessionException
    {
        // Names match regardless of case, so "acme" opens the same tree that "ACME" finds later.
        Session tree = sm.getSessionTop("acme");
        assertEquals("TREE", attr(tree, "SESSION_TYPE"));
        assertEquals("SERVER", attr(sm.getSession("FS1"), "SESSION_TYPE"));

        // A tree/server path opens the server as a child of the tree session, reusing a tree that
        // is already open.
        Session s1 = sm.getSessionTop("ACME/S1");
        assertEquals("SERVER", attr(s1, "SESSION_TYPE"));
        assertSame(tree, s1.getParent());
        assertSame(tree, sm.getSession("ACME"));
        // The manager is itself a Session and answers attribute queries with its own type.
        assertEquals(Session.MANAGER_SESSION_TYPE, attr(sm, "SESSION_TYPE"));
    }

    @Test
    public void unknownNameIsRefusedByEveryFactory() throws SessionException
    {
        try {
            sm.getSession("NOWHERE");
            fail();
        }
        catch (InvalidDomainNameException e) {
            // One root cause comes from each factory configured in TestSessions, because both are
            // tried before the name is refused.
            assertEquals(2, e.getRootCauses().size());
        }
        // A refused name leaves nothing open under the manager.
        assertFalse(sm.hasChildren());
    }

    @Test
    public void findSearchLinksAndEnvironments() throws SessionException
    {
        Session s1 = sm.getSessionTop("ACME/S1");
        Session fs1 = sm.getSession("FS1");
        // findSession only returns sessions already open: the lowercase path matches S1, while
        // ACME/S2 was never opened and gives null.
        assertSame(s1, sm.findSession("acme/s1"));
        assertSame(fs1, s1.findSessionTop("FS1"));
        assertNull(sm.findSession("ACME/S2"));

        SessionAttrs servers = new SessionAttrs();
        servers.add("SESSION_TYPE", "SERVER");
        // The test expects S1 before FS1, the order in which they were opened.
        SessionEnumerator found = sm.search(servers);
        assertSame(s1, found.next());
        assertSame(fs1, found.next());
        assertFalse(found.hasMoreElements());
        sm.validateLinks();

        SessionEnv own = new SessionEnv();
        own.put("k", "v");
        // An environment set on the tree is merged with the manager's credential in the child's
        // effective environment, but the tree's own environment does not gain that credential.
        s1.getParent().setEnvironment(own);
        SessionEnv effective = s1.getEffectiveEnvironment();
        assertEquals("v", effective.get("k"));
        assertEquals("pw", effective.get(Context.SECURITY_CREDENTIALS));
        assertNull(s1.getParent().getEnvironment().get(Context.SECURITY_CREDENTIALS));
    }

    @Test
    public void closedOrInvalidatedSessionRefusesCallsAndLeavesItsParent()
        throws SessionException
    {
        Session s1 = sm.getSessionTop("ACME/S1");
        Session tree = s1.getParent();
        Session fs1 = sm.getSession("FS1");

        // Closing the tree also invalidates its server child and removes the tree from the
        // manager's lookups.
        tree.close();
        assertFalse(tree.isValid());
        assertFalse(s1.isValid());
        assertNull(sm.findSession("ACME"));
        try {
            tree.getAttributes();
            fail();
        }
        catch (InvalidStateException e) {
        }

        SessionException reason = new SessionException("gone");
        // After invalidation, calls fail with an InvalidStateException whose cause is the reason
        // given here. With both the tree and FS1 gone, the manager has no children left.
        fs1.invalidate(reason);
        assertFalse(sm.hasChildren());
        try {
            fs1.isAuthenticated();
            fail();
        }
        catch (InvalidStateException e) {
            assertSame(reason, e.getCause());
        }
    }

    @Test
    public void servicesByIdForEachKindOfSession() throws SessionException
    {
        Session fs1 = sm.getSession("FS1");
        Session tree = sm.getSession("ACME");
        Session s1 = tree.getSession("S1");
        // Services are looked up by full id strings. The same shibboleth id gives a bindery or a
        // directory implementation depending on the session it is asked of.
        String shibboleth = "com.novell.service.session.xplat.Shibboleth.534154414E";

        assertTrue(fs1.getService(shibboleth) instanceof BinderyShibboleth);
        assertTrue(fs1.getService("com.novell.service.session.xplat.CallsService.4461766964")
            instanceof CallsServiceImpl);
        assertTrue(tree.getService(shibboleth) instanceof NDSShibboleth);
        assertTrue(tree.getService("com.novell.service.session.xplat.PersistenceService.5065726379")
            instanceof NDSTreePersistenceService);
        assertTrue(s1.getService("com.novell.service.session.xplat.NCPService.493049483")
            instanceof BasicNCPService);
        assertTrue(s1.getService("com.novell.service.session.xplat.GetServerDN.1029834512")
            instanceof BasicNetGetServerDNService);
        try {
            // An unknown service id fails without invalidating the session.
            s1.getService("no.such.Service");
            fail();
        }
        catch (SessionException e) {
            assertTrue(s1.isValid());
        }
    }
}
