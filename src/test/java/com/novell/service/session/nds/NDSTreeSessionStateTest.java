/*
 * Exercises the directory tree session ACME and its server children. The tests cover the tree's
 * context keys and their cleanup, authentication by typed or untyped name, finding a server by
 * plain name or DN, checking a cached child against the requester, authenticating a child through
 * its tree, and the password service on a tree and on its servers. The manager holds the
 * credential "secret".
 */
package com.novell.service.session.nds;

import static com.novell.service.session.TestSessions.attr;
import static org.junit.Assert.*;

import com.novell.service.jncp.NSIException;
import com.novell.service.session.InvalidDomainNameException;
import com.novell.service.session.InvalidStateException;
import com.novell.service.session.NotAuthenticatedException;
import com.novell.service.session.Session;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionException;
import com.novell.service.session.SessionManager;
import com.novell.service.session.TestSessions;
import com.novell.service.session.UnableToAuthenticateException;
import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.spi.SessionState;
import com.novell.service.session.xplat.NDSContext;
import com.novell.service.session.xplat.Natives;
import com.novell.service.session.xplat.Shibboleth;
import com.novell.service.session.xplat.ShibbolethImpl;

import org.junit.After;
import org.junit.Test;

public class NDSTreeSessionStateTest
{
    /**
     * "secret" is the password that tree.authenticate(name) uses; ADMIN.ACME accepts it.
     */
    private SessionManager sm = TestSessions.manager("secret");

    @After
    public void close() throws SessionException
    {
        sm.close();
    }

    private Session tree() throws SessionException
    {
        return sm.getSession("ACME");
    }

    private static NDSContext context(Session session)
    {
        // Reaches into the session state for the directory context, so the test can check that
        // closing the session frees it.
        return ((NDSContextSessionState)((SessionImpl)session).getState()).getContext();
    }

    private static Shibboleth shibboleth(Session session) throws SessionException
    {
        return (Shibboleth)session.getService(ShibbolethImpl.KEY);
    }

    @Test
    public void treeContextAttributesAndClose() throws SessionException
    {
        Session tree = tree();
        SessionAttrs attrs = tree.getAttributes(new String[] { "TREE_NAME", "DCK_TREE_NAME",
            "DCK_NAME_CONTEXT", "SESSION_TYPE" });
        assertEquals("ACME", attrs.getValue("TREE_NAME"));
        // The requester pads the tree name with underscores to 32 characters: ACME plus 28.
        assertEquals("ACME____________________________", attrs.getValue("DCK_TREE_NAME"));
        assertEquals("[Root]", attrs.getValue("DCK_NAME_CONTEXT"));
        assertEquals("TREE", attrs.getValue("SESSION_TYPE"));
        // DCK_CONFIDENCE is hidden until operational attributes are turned on; the context starts
        // it at 0.
        assertNull(tree.getAttributes().getValue("DCK_CONFIDENCE"));
        tree.getParent().getEnvironment().put(SessionState.OPERATIONAL_ATTRIBUTES, Boolean.TRUE);
        assertEquals(new Integer(0), tree.getAttributes().getValue("DCK_CONFIDENCE"));

        // Closing an authenticated tree must still free its context.
        tree.authenticate("ADMIN.ACME");
        NDSContext context = context(tree);
        tree.close();
        assertFalse(context.isValid());
    }

    @Test
    public void treeAuthenticatesByName() throws SessionException
    {
        Session tree = tree();
        try {
            // JDOE exists with a password other than "secret": an unknown object would give
            // NO_SUCH_ENTRY instead.
            tree.authenticate("JDOE.SALES.ACME");
            fail();
        }
        catch (NSIException e) {
            assertEquals(Natives.BAD_PASSWORD, e.getCCode());
        }
        assertFalse(tree.isAuthenticated());

        // The leading dot and CN=/O= types are stripped and the name uppercased, which yields
        // "ADMIN.ACME".
        tree.authenticate(".CN=ADMIN.O=ACME");
        assertTrue(tree.isAuthenticated());
        assertEquals("ADMIN.ACME", tree.getName());
        tree.unauthenticate();
        assertFalse(tree.isAuthenticated());
        try {
            tree.unauthenticate();
            fail();
        }
        catch (NotAuthenticatedException e) {
        }
    }

    @Test
    public void serverChildByPlainAndTypedName() throws SessionException
    {
        Session tree = tree();
        Session s1 = tree.getSession("S1");
        // Plain, typed and lowercase names all match the same server after types and case are set
        // aside, so the open child is reused.
        assertSame(s1, tree.getSession("CN=S1.O=ACME"));
        assertSame(s1, tree.getSession("s1"));
        SessionAttrs attrs = s1.getAttributes(new String[] { "SESSION_TYPE", "SERVER_INFO_DN",
            "SERVER_INFO_DS_VERSION", "SERVER_INFO_ROOT_MOST_DEPTH", "SERVER_INFO_IS_MASTER" });
        assertEquals("SERVER", attrs.getValue("SESSION_TYPE"));
        assertEquals("CN=S1.O=ACME", attrs.getValue("SERVER_INFO_DN"));
        // These values come from the server's build, depth and master data, read through the
        // context's connection.
        assertEquals(new Integer(1001), attrs.getValue("SERVER_INFO_DS_VERSION"));
        assertEquals(new Integer(1), attrs.getValue("SERVER_INFO_ROOT_MOST_DEPTH"));
        assertEquals(Boolean.TRUE, attrs.getValue("SERVER_INFO_IS_MASTER"));

        Session s2 = tree.getSession(".CN=S2.OU=SALES.O=ACME");
        // A full DN in another unit still yields the bare server name as the domain name.
        assertEquals("S2", s2.getDomainName());
        assertEquals(Boolean.FALSE, attr(s2, "SERVER_INFO_IS_MASTER"));
        try {
            // Another organization does not match; both factories refuse it, giving two root
            // causes.
            tree.getSession("CN=S1.O=OTHER");
            fail();
        }
        catch (InvalidDomainNameException e) {
            assertEquals(2, e.getRootCauses().size());
        }
        try {
            s1.getSession("X");
            fail();
        }
        catch (InvalidStateException e) {
        }
    }

    @Test
    public void serverChildIsCheckedAgainstTheRequester() throws SessionException
    {
        Session tree = tree();
        Session s1 = tree.getSession("S1");
        int ref = ((Integer)attr(s1, "CONN_REFERENCE")).intValue();
        // Dropping the connection in the requester makes the tree treat its cached child as stale
        // and open a new session.
        Natives.closeConnectionRef(ref);
        Session again = tree.getSession("S1");
        assertNotSame(s1, again);

        ref = ((Integer)attr(again, "CONN_REFERENCE")).intValue();
        // Closing the session closes its handle, and the connection has no handle left, so the
        // reference stops existing.
        again.close();
        try {
            Natives.openConnection(ref);
            fail("connection still in the requester");
        }
        catch (NSIException e) {
        }
    }

    @Test
    public void serverChildAuthenticatesThroughItsTree() throws SessionException
    {
        Session tree = tree();
        Session s1 = tree.getSession("S1");
        assertFalse(s1.isAuthenticated());
        try {
            // A server child cannot log in on its own; it is authenticated only through its tree.
            s1.authenticate("ignored");
            fail();
        }
        catch (UnableToAuthenticateException e) {
        }

        tree.authenticate("ADMIN.ACME");
        assertTrue(s1.isAuthenticated());
        // State 2 marks a directory-authenticated connection; logging out the child logs out the
        // tree and returns the state to 0.
        assertEquals(new Integer(2), attr(s1, "CONN_AUTHENTICATION_STATE"));
        assertEquals("ADMIN.ACME", attr(s1, "CONN_USER_NAME"));
        s1.unauthenticate();
        assertFalse(tree.isAuthenticated());
        assertEquals(new Integer(0), attr(s1, "CONN_AUTHENTICATION_STATE"));
    }

    @Test
    public void treePasswordService() throws SessionException
    {
        Session tree = tree();
        Shibboleth sh = shibboleth(tree);
        sh.verifyPassword("CHANGER.ACME", "changeme", false);
        // A leading dot is accepted, since names are matched after stripping.
        sh.changePassword(".CHANGER.ACME", "changeme", "changed", false);
        try {
            sh.authenticate("CHANGER.ACME", "changeme", false);
            fail();
        }
        catch (NSIException e) {
        }
        sh.authenticate("CHANGER.ACME", "changed", false);
        assertEquals("CHANGER.ACME", tree.getName());
        sh.unauthenticate();
        assertFalse(tree.isAuthenticated());

        sh.setPassword("SETTER.ACME", "newset", false);
        sh.verifyPassword("SETTER.ACME", "newset", false);
        try {
            sh.verifyPassword("SETTER.ACME", "setme", false);
            fail();
        }
        catch (NSIException e) {
        }

        // Unlike on a bindery server, NAS authentication is accepted on a tree.
        sh.authenticateNAS(null, "ADMIN.ACME", "secret", false);
        assertTrue(tree.isAuthenticated());
        sh.unauthenticateNAS(null);
        assertFalse(tree.isAuthenticated());
        // Service login checks only that the object exists: NOBODY is refused with NO_SUCH_ENTRY,
        // not BAD_PASSWORD.
        sh.authenticateService("BACKUP.ACME");
        assertEquals("BACKUP.ACME", tree.getName());
        sh.unauthenticate();
        try {
            sh.authenticateService("NOBODY.ACME");
            fail();
        }
        catch (NSIException e) {
            assertEquals(Natives.NO_SUCH_ENTRY, e.getCCode());
        }
    }

    @Test
    public void serverChildPasswordServiceWorksOnItsTree() throws SessionException
    {
        Session tree = tree();
        // The password service of a server child works on its tree's context, so authenticating
        // through S2 authenticates the tree.
        shibboleth(tree.getSession("S2")).authenticate("ADMIN.ACME", "secret", false);
        assertTrue(tree.isAuthenticated());
        try {
            // FS1's parent is the manager, not a tree, so a directory password service cannot be
            // built on it.
            new NDSShibboleth((SessionImpl)sm.getSession("FS1"));
            fail();
        }
        catch (SessionException e) {
            assertEquals("SESSION_MANAGER!=TREE", e.getMessage());
        }
    }
}
