/*
 * Exercises the bindery server session FS1. The tests cover its attributes, closing its connection
 * in the requester, authenticating by name or identity, password checks, the password service, and
 * the operations that service refuses. Every test opens FS1 from a manager holding the credential
 * "guest".
 */
package com.novell.service.session.bindery;

import static com.novell.service.session.TestSessions.attr;
import static org.junit.Assert.*;

import com.novell.java.security.Authenticator;
import com.novell.java.security.I2L;
import com.novell.java.security.Identity;
import com.novell.service.jncp.NSIException;
import com.novell.service.session.AlreadyAuthenticatedException;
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
import com.novell.service.session.xplat.Address;
import com.novell.service.session.xplat.Connection;
import com.novell.service.session.xplat.Natives;
import com.novell.service.session.xplat.Shibboleth;
import com.novell.service.session.xplat.ShibbolethImpl;

import org.junit.After;
import org.junit.Test;

public class BinderyServerSessionStateTest
{
    /**
     * "guest" is the password that authenticate(name) uses for any user name given.
     */
    private SessionManager sm = TestSessions.manager("guest");

    @After
    public void close() throws SessionException
    {
        // Closes the manager only while it is still valid, so a manager already closed is not
        // closed again.
        if (sm.isValid())
            sm.close();
    }

    private Session fs1() throws SessionException
    {
        // Tests call this repeatedly and expect authentication done on one result to show on the
        // next.
        return sm.getSession("FS1");
    }

    private Shibboleth shibboleth() throws SessionException
    {
        return (Shibboleth)fs1().getService(ShibbolethImpl.KEY);
    }

    @Test
    public void attributesConnectionAndClose() throws SessionException
    {
        Session fs1 = fs1();
        SessionAttrs attrs = fs1.getAttributes();
        assertEquals("SERVER", attrs.getValue("SESSION_TYPE"));
        assertEquals("FS1", attrs.getValue("DOMAIN_NAME"));
        // Operational attributes such as the server address stay hidden until
        // OPERATIONAL_ATTRIBUTES is set in the parent's environment; FS1's parent is the manager.
        assertNull(attrs.getValue("CONN_SERVER_ADDRESS"));

        fs1.getParent().getEnvironment().put(SessionState.OPERATIONAL_ATTRIBUTES, "true");
        Address address = (Address)fs1.getAttributes().getValue("CONN_SERVER_ADDRESS");
        // The requester builds these bytes from the server's hex address data, two hex digits per
        // byte.
        assertArrayEquals(new byte[] { 0x0a, 0, 0, 3, 0x04, 0x51 }, address.getAddress());
        // Asking for two ids returns just those two attributes.
        assertEquals(2, fs1.getAttributes(new String[] { "CONN_SERVER_NAME", "SESSION_TYPE" })
            .count());

        // Reaches into the session state for its connection so the test can check, after close,
        // that the requester no longer knows the reference.
        Connection conn = ((BinderyServerSessionState)((SessionImpl)fs1).getState()).connection;
        int ref = conn.getReference();
        fs1.close();
        try {
            Natives.openConnection(ref);
            fail("connection still in the requester");
        }
        catch (NSIException e) {
        }
    }

    @Test
    public void authenticateAndUnauthenticateUser() throws SessionException
    {
        Session fs1 = fs1();
        assertFalse(fs1.isAuthenticated());
        fs1.authenticate("guest");
        assertTrue(fs1.isAuthenticated());
        // The name comes back in upper case, as the requester stores it at login.
        assertEquals("GUEST", fs1.getName());
        try {
            // A second login is refused instead of being repeated, and a second logout is refused
            // the same way below.
            fs1.authenticate("guest");
            fail();
        }
        catch (AlreadyAuthenticatedException e) {
        }
        fs1.unauthenticate();
        assertFalse(fs1.isAuthenticated());
        try {
            fs1.unauthenticate();
            fail();
        }
        catch (NotAuthenticatedException e) {
        }
    }

    @Test
    public void callerLogsInWithAnIdentity() throws SessionException
    {
        Identity id = fs1().createIdentity("GUEST");
        // Logging in an identity created by the session authenticates that same session; logging
        // it out reverses this.
        Authenticator.login(id);
        assertTrue(fs1().isAuthenticated());
        Authenticator.logout(id);
        assertFalse(fs1().isAuthenticated());
    }

    @Test
    public void wrongOrMissingPasswordIsRefused() throws SessionException
    {
        try {
            // SUPERVISOR exists but its password is not "guest", so the requester answers
            // BAD_PASSWORD and the session stays unauthenticated.
            fs1().authenticate("SUPERVISOR");
            fail();
        }
        catch (NSIException e) {
            assertEquals(Natives.BAD_PASSWORD, e.getCCode());
        }
        assertFalse(fs1().isAuthenticated());

        // A manager without a credential refuses authentication before asking the server; finally
        // closes it even when the test fails.
        SessionManager none = TestSessions.manager(null);
        try {
            none.getSession("FS1").authenticate("GUEST");
            fail();
        }
        catch (UnableToAuthenticateException e) {
        }
        finally {
            none.close();
        }
    }

    @Test
    public void changeSetAndVerifyPasswords() throws SessionException
    {
        Shibboleth sh = shibboleth();
        sh.verifyPassword("CHANGER", "changeme", false);
        // The changed password stays in the requester's in-memory data for the rest of the run, so
        // the old password is then refused and the new one accepted.
        sh.changePassword("CHANGER", "changeme", "changed", false);
        try {
            sh.authenticate("CHANGER", "changeme", false);
            fail();
        }
        catch (NSIException e) {
        }
        sh.authenticate("CHANGER", "changed", false);
        assertEquals("CHANGER", fs1().getName());
        sh.unauthenticate();

        // Setting a password needs no old password, but the user must already exist.
        sh.setPassword("SETTER", "newset", false);
        sh.verifyPassword("SETTER", "newset", false);
        try {
            sh.verifyPassword("SETTER", "setme", false);
            fail();
        }
        catch (NSIException e) {
        }
    }

    @Test
    public void conflictNasAndServiceAuthenticationRefused() throws SessionException
    {
        Shibboleth sh = shibboleth();
        try {
            // Each call is refused with a localized message: setting a password with the last flag
            // true, and NAS authentication on a bindery server.
            sh.setPassword("GUEST", "x", true);
            fail();
        }
        catch (SessionException e) {
            assertEquals(I2L.getString("CONFIGURATION"), e.getMessage());
        }
        try {
            sh.authenticateNAS(null, "GUEST", "guest", false);
            fail();
        }
        catch (SessionException e) {
            assertEquals(I2L.getString("INVALID_AUTHENTICATOR_PROTOCOL"), e.getMessage());
        }
        // Neither refusal altered GUEST's password.
        sh.verifyPassword("GUEST", "guest", false);
    }

    @Test
    public void terminalNode() throws SessionException
    {
        try {
            // A server session has no children: asking for one fails but leaves the session valid.
            fs1().getSession("X");
            fail();
        }
        catch (InvalidStateException e) {
            assertTrue(fs1().isValid());
        }
    }
}
