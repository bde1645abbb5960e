/*
 * Manages a server session, a child of a tree session, whose NDSContext holds a connection to one
 * server. The session has no login of its own: both authenticate forms ask the parent tree's
 * context to authenticate this connection, and isAuthenticated can repeat that step lazily.
 * Attribute lookups start with the connection's attributes, then add SESSION_TYPE "SERVER" and
 * server details read from the context, then fall back to NDSContextSessionState. getService maps
 * fixed keys to service objects built over the connection or over a duplicated context, and passes
 * any other key to the superclass.
 */
package com.novell.service.session.nds;

import com.novell.java.security.Authenticator;
import com.novell.service.jncp.NSIException;
import com.novell.service.jncpv2.net.AliasNetService;
import com.novell.service.jncpv2.net.BasicNetGetServerDNService;
import com.novell.service.jncpv2.net.BasicNetService;
import com.novell.service.session.AlreadyAuthenticatedException;
import com.novell.service.session.InvalidStateException;
import com.novell.service.session.NotAuthenticatedException;
import com.novell.service.session.Session;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;
import com.novell.service.session.SessionService;
import com.novell.service.session.UnableToAuthenticateException;
import com.novell.service.session.spi.InvalidSessionState;
import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.xplat.BasicNCPService;
import com.novell.service.session.xplat.CallsServiceImpl;
import com.novell.service.session.xplat.Connection;
import com.novell.service.session.xplat.NDSContext;
import com.novell.service.session.xplat.SemaphoreServiceImpl;

/**
 * Implementation for a Server Session
 * 
 */
public class NDSServerSessionState extends NDSContextSessionState
{

   private static final boolean DEBUG               = false;
   private static final boolean I_DEBUG             = false;
   private static final boolean S_DEBUG             = false;
   private static final boolean ERROR_ON_DEPRECATED = false;

   /**
    * Never reassigned in this class, so isAuthenticated always attempts re-authentication through
    * the parent when its condition holds.
    */
   private boolean              NLM_KLUDGE_AUTHCONN = true;

   public NDSServerSessionState(SessionImpl session, NDSContext context) throws SessionException
   {
      super(session, context);
      // The state registers itself with the session only after the superclass constructor has
      // stored the context.
      attachedSession.setState(this);
   }

   public void authenticate() throws SessionException
   {
      if (isAuthenticated())
         throw new AlreadyAuthenticatedException();

      // The parent tree must already be authenticated; otherwise authenticateUsingParent does
      // nothing and UnableToAuthenticateException follows.
      authenticateUsingParent();
      if (!isAuthenticated())
         throw new UnableToAuthenticateException("Parent failure.");
   }

   public void authenticate(String password) throws SessionException
   {
      if (isAuthenticated())
         throw new AlreadyAuthenticatedException();

      // The same parent-based path as authenticate(); the password argument takes no part.
      authenticateUsingParent();
      if (!isAuthenticated())
         throw new UnableToAuthenticateException("Parent failure.");
   }

   public void unauthenticate() throws SessionException
   {
      if (!isAuthenticated())
         throw new NotAuthenticatedException();

      // Logout goes through Authenticator with an identity built for the context's name.
      Authenticator.logout(createIdentity(context.getName()));
   }

   protected void releaseResources() throws SessionException
   {
      NDSContext context = getContext();
      try
      {
         Connection conn = null;
         try
         {
            // The connection is fetched before super.releaseResources closes the context. Any
            // failure here leaves conn null, so only the context is released.
            conn = context.getConnectionIfAvail();
         }
         catch (Exception e)
         {}
         super.releaseResources();
         if (conn == null)
            return;
         // Runs after the context is closed and drops this state's reference on the server
         // connection.
         conn.closeRef();
      }
      catch (NSIException nsie)
      {
         throw InvalidSessionState.makeInvalid(attachedSession, nsie);
      }
   }

   public SessionAttrs getAttributes() throws SessionException
   {
      try
      {
         SessionAttrs attrs = super.getAttributes();
         if (forceOperationalAttributes(getEffectiveEnvironment()))
            attrs.modify(xplatUtil.getAttributes(getContext().getConnection()));
         // The superclass has already added TREE_NAME; this step contributes SESSION_TYPE
         // "SERVER".
         attrs.modify(getStateAttrs(new String[] { "SESSION_TYPE" }));
         return attrs;
      }
      catch (NSIException nsie)
      {
         throw InvalidSessionState.makeInvalid(attachedSession, nsie);
      }
   }

   public SessionAttrs getAttributes(String[] attribs) throws SessionException
   {
      try
      {
         // The connection answers first. For example, {"SESSION_TYPE","TREE_NAME"} not found there
         // gives 0 != 2; local state adds SESSION_TYPE, giving 1 != 2; NDSContextSessionState then
         // supplies TREE_NAME.
         SessionAttrs result = xplatUtil.getAttributes(getContext().getConnection(), attribs);
         if (result.count() != attribs.length)
         {
            result.merge(getStateAttrs(attribs));
            if (result.count() != attribs.length)
               result.merge(super.getAttributes(attribs));
         }

         return result;
      }
      catch (NSIException nsie)
      {
         throw InvalidSessionState.makeInvalid(attachedSession, nsie);
      }
   }

   private SessionAttrs getStateAttrs(String[] attribs) throws SessionException
   {
      SessionAttrs attrs = new SessionAttrs();
      for (int i = 0; i < attribs.length; i++)
      {
         // Each name is tested on its own, so duplicates in attribs are simply set again. Each
         // requested server-info name costs one context query.
         if ("SESSION_TYPE".equals(attribs[i]))
            attrs.modify("SESSION_TYPE", "SERVER");
         if ("SERVER_INFO_DS_VERSION".equals(attribs[i]))
            attrs.modify("SERVER_INFO_DS_VERSION", context.getDSNLMBuild());
         if ("SERVER_INFO_ROOT_MOST_DEPTH".equals(attribs[i]))
            attrs.modify("SERVER_INFO_ROOT_MOST_DEPTH", context.getDSServerRootDepth());
         if ("SERVER_INFO_IS_MASTER".equals(attribs[i]))
            attrs.modify("SERVER_INFO_IS_MASTER", context.isMasterReplica());
         if ("SERVER_INFO_DN".equals(attribs[i]))
            attrs.modify("SERVER_INFO_DN", context.getServerDN());
      }
      return attrs;
   }

   public Session getSession(String server, SessionEnv env) throws SessionException
   {
      // Server sessions are leaves, so asking them for child sessions is always an error.
      throw new InvalidStateException("Terminal node");
   }

   public SessionService getService(String name) throws SessionException
   {
      // called for its side effect of re-authenticating through the parent
      isAuthenticated();
      try
      {
         // Keys must match exactly, since String.equals is case-sensitive. Connection-level
         // services share this context's connection, while the net services get their own
         // duplicated context.
         if (name.equals("com.novell.service.session.xplat.CallsService.4461766964"))
            return new CallsServiceImpl(getContext().getConnection());
         if (name.equals("com.novell.service.session.xplat.SemaphoreService.991456662A"))
            return new SemaphoreServiceImpl(getContext().getConnection());
         if (name.equals("com.novell.service.session.xplat.NCPService.493049483"))
            return new BasicNCPService(getContext().getConnection());
         if (name.equals("com.novell.service.jncpv2.net.BasicNetService.1039844522"))
            return new BasicNetService(getContext().duplicate());
         if (name.equals("com.novell.service.jncpv2.net.AliasNetService.1049854532"))
            return new AliasNetService(getContext().duplicate());
         if (name.equals("com.novell.service.session.xplat.GetServerDN.1029834512"))
            return new BasicNetGetServerDNService(getContext().duplicate());
         if (name.equals("com.novell.service.session.xplat.Shibboleth.534154414E"))
            return new NDSShibboleth(attachedSession);
         if (name.equals("com.novell.service.session.xplat.PersistenceService.5065726379"))
            return new NDSServerPersistenceService(attachedSession);
         // Builds the same BasicNetService type as the earlier BasicNetService key.
         if (name.equals("com.novell.service.jncpv2.net.NetService.1029834512"))
            return new BasicNetService(getContext().duplicate());
      }
      catch (NSIException nsie)
      {
         throw InvalidSessionState.makeInvalid(attachedSession, nsie);
      }
      return super.getService(name);
   }

   protected void authenticateUsingParent() throws SessionException
   {

      // Assumes the parent is a SessionImpl whose state is an NDSContextSessionState; anything
      // else fails with ClassCastException.
      SessionImpl pSession = (SessionImpl) getParent();
      if (pSession.isAuthenticated())
      {
         NDSContext parentContext = ((NDSContextSessionState) pSession.getState()).context;
         // The parent's context authenticates this child's connection. When the parent is not
         // authenticated nothing happens, and callers detect that by checking again.
         parentContext.authenticate(getContext().getConnection());
      }
   }

   public boolean isAuthenticated() throws SessionException
   {
      try
      {
         Connection conn = getContext().getConnection();
         // info value 1 is the connection status; 2 means authenticated
         int state = xplatUtil.getInfoValue(conn, 1);
         // Re-authentication is tried when the status is 0 or the connection reports forceLicense.
         if (NLM_KLUDGE_AUTHCONN && (state == 0 || conn.forceLicense()))
         {
            authenticateUsingParent();
         }
         // Read again because authenticateUsingParent may have changed the status.
         state = xplatUtil.getInfoValue(conn, 1);
         if (state == 2)
            return true;
         return false;
      }
      catch (NSIException nsie)
      {
         throw InvalidSessionState.makeInvalid(attachedSession, nsie);
      }
   }
}
