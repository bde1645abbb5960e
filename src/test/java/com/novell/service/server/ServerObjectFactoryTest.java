/*
 * Checks that a JNDI Reference naming ServerObjectFactory resolves through NamingManager to a
 * DirContext for a server, given either a plain server name or a tree/server path. With a session
 * manager in the environment, the resolved context carries that manager's session for the path. A
 * tree name alone is refused.
 */
package com.novell.service.server;

import static org.junit.Assert.*;

import com.novell.service.session.SessionManager;
import com.novell.service.session.TestSessions;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.spi.NamingManager;

import org.junit.Test;

public class ServerObjectFactoryTest
{
    private static DirContext resolve(String path, Hashtable env) throws Exception
    {
        // The path travels as the Reference's only address, under PROVIDER_URL; the null factory
        // location means the factory class is loaded by name from the classpath.
        Reference ref = new Reference(DirContext.class.getName(),
            new StringRefAddr(Context.PROVIDER_URL, path), ServerObjectFactory.class.getName(), null);
        return (DirContext)NamingManager.getObjectInstance(ref, null, null, env);
    }

    @Test
    public void resolvesServerNamesAndPathsToServerContexts() throws Exception
    {
        DirContext fs1 = resolve("FS1", null);
        assertEquals("FS1", fs1.getNameInNamespace());
        assertEquals("SERVER", fs1.getAttributes("").get("SESSION_TYPE").get());

        SessionManager sm = TestSessions.manager(null);
        Hashtable env = new Hashtable();
        env.put("java.naming.session.manager", sm);
        DirContext s1 = resolve("ACME/S1", env);
        Attributes attrs = s1.getAttributes("", new String[] { "SESSION_TYPE", "SERVER_INFO_DN" });
        assertEquals("SERVER", attrs.get("SESSION_TYPE").get());
        assertEquals("CN=S1.O=ACME", attrs.get("SERVER_INFO_DN").get());
        // The context reuses the manager's own session for the path rather than opening a second
        // one.
        assertSame(sm.findSession("ACME/S1"), s1.getEnvironment().get("java.naming.session"));
        // Resolution must not write the provider URL back into the caller's environment.
        assertNull(env.get(Context.PROVIDER_URL));
        sm.close();
    }

    @Test(expected = InvalidNameException.class)
    public void treeIsRefused() throws Exception
    {
        resolve("ACME", null);
    }
}
