package com.novell.service.server;

import com.novell.service.session.Session;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionManager;
import com.novell.service.session.SessionManagerFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

/** <p>The object factory used to create <code>ServerDirContext</code>
 * objects from a <code>Reference</code> whose provider URL names a
 * server session.
 * <p>
 * It is used via this internal API:
 *<p>
 *<blockquote><pre>
 *    ServerObjectFactory factory= new ServerObjectFactory();
 *    Object obj = factory.getObjectInstance(ref, null, null, env);
 *</pre></blockquote>
 * </p>
 */
public class ServerObjectFactory implements ObjectFactory
{
    public ServerObjectFactory()
    {
    }

    /**
     * Creates the server context referenced by the given Reference.
     * @param obj the Reference object holding the provider URL of the session
     * @param name the name of the object (not used)
     * @param ctx the context relative to which the name is given (not used)
     * @param env the environment used in creating the context
     * @return the ServerDirContext for the referenced session
     */ 
    public Object getObjectInstance(Object obj, Name name, 
                                  Context ctx, Hashtable env) throws Exception
    {
        // A null environment is replaced with an empty table, so the clone below always has a
        // table to copy.
        if (env == null) {
            env = new Hashtable();
        }

        // get the session path from the reference
        String sessionPath = (String)((StringRefAddr)((Reference)obj).get(
                                                  Context.PROVIDER_URL )).getContent();

        // The caller's table is cloned so that the provider URL, session manager and session added
        // below never change the environment that was passed in.
        Hashtable newEnv = (Hashtable)env.clone();

        newEnv.put( Context.PROVIDER_URL, sessionPath );

        // Get session manager from passed in environment.
        SessionManager sManager = (SessionManager)newEnv.get( "java.naming.session.manager" );
        // With no session manager supplied, a default one is built from the NDS and bindery
        // initial session factories, joined by a colon. It is stored in the new environment so the
        // created context reuses it.
        if ( sManager == null) {
            // Get session manager from default..
            SessionEnv sEnv = new SessionEnv();

            sEnv.put( "com.novell.service.session.spi.InitialSessionFactory",
                      "com.novell.service.session.nds.NDSInitialSessionFactory:com.novell.service.session.bindery.BinderyInitialSessionFactory");
            
            sManager = SessionManagerFactory.getSessionManager( sEnv );
            // Pass the sessionManager in the environment
            newEnv.put( "java.naming.session.manager", sManager );
        }

        Session sess = sManager.getSessionTop( sessionPath );
        String sessionType = (String)sess.getAttributes(new String[]{"SESSION_TYPE"}).getValue("SESSION_TYPE");

        // a tree session is not a server
        if(sessionType.equalsIgnoreCase("TREE")) {
            // A session whose SESSION_TYPE is "TREE", in any letter case, cannot back a server
            // context. The error names the provider URL.
            throw new InvalidNameException( sessionPath + " = " + "TREE");
        }
        newEnv.put("java.naming.session", sess);
        
        // The context gets the cloned environment, which holds the provider URL, the session
        // manager and the resolved session.
        return new ServerDirContext( newEnv );
    }
}
