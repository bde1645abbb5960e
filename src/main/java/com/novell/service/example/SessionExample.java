package com.novell.service.example;

import com.novell.service.server.ServerObjectFactory;
import com.novell.service.session.Session;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionManager;
import com.novell.service.session.SessionManagerFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.directory.DirContext;
import javax.naming.spi.NamingManager;

/**
 * Opens a session path (a tree, a server, or "TREE/SERVER"), authenticates a user on its top
 * session and prints its attributes; then resolves the path to a server context through JNDI.
 * <p>
 * Usage: SessionExample path user password
 */
public class SessionExample
{
    public static void main(String[] args) throws Exception
    {
        // Exits with status 2 unless exactly a path, a user and a password are given.
        if (args.length != 3) {
            System.err.println("Usage: SessionExample path user password");
            System.exit(2);
        }
        SessionEnv env = new SessionEnv();
        // The factories are tried in this order, and the first that makes a session wins. A name
        // is therefore tried as a tree before it is tried as a bindery server.
        env.put("com.novell.service.session.spi.InitialSessionFactory",
            "com.novell.service.session.nds.NDSInitialSessionFactory:"
            + "com.novell.service.session.bindery.BinderyInitialSessionFactory");
        // The password travels in the environment, under the key Authenticator.login reads it
        // from.
        env.put(Context.SECURITY_CREDENTIALS, args[2]);
        SessionManager sm = SessionManagerFactory.getSessionManager(env);

        Session session = sm.getSessionTop(args[0]);
        // a server under a tree authenticates through the tree session above it
        Session top = session;
        // Climbs until the parent is the manager itself, so top ends as a direct child of sm.
        while (top.getParent() != sm) {
            top = top.getParent();
        }
        top.authenticate(args[1]);
        System.out.println(args[0] + ": " + session.getAttributes());
        System.out.println("authenticated: " + session.isAuthenticated());

        Hashtable jndiEnv = new Hashtable();
        jndiEnv.put("java.naming.session.manager", sm);
        Reference ref = new Reference(DirContext.class.getName(),
            new StringRefAddr(Context.PROVIDER_URL, args[0]),
            ServerObjectFactory.class.getName(), null);
        // With no name and no name context, the reference alone tells the factory what to build.
        DirContext ctx = (DirContext)NamingManager.getObjectInstance(ref, null, null, jndiEnv);
        System.out.println("server context " + ctx.getNameInNamespace() + ": "
            + ctx.getAttributes(""));
        // The context is closed before the session manager it draws on.
        ctx.close();
        sm.close();
    }
}
