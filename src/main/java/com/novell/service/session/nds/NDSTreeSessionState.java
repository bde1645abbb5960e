/*
 * Manages a tree session, whose children are server sessions. The constructor passes a null
 * context, so the base class creates one for the domain. Login and logout go through Authenticator
 * with identities from createIdentity. getSession returns a server child. It first matches the
 * children against the requester's current tree connections. It then reuses a cached child when
 * its name, and for dotted names its distinguished name or network address, matches. Otherwise it
 * builds a new child, trying a lookup through the tree context and then a lookup by name. Each new
 * child gets a context duplicated onto its connection and an NDSServerSessionState.
 */
package com.novell.service.session.nds;

import com.novell.java.security.Authenticator;
import com.novell.service.jncp.NSIException;
import com.novell.service.jncpv2.net.AliasNetService;
import com.novell.service.jncpv2.net.BasicNetService;
import com.novell.service.session.AlreadyAuthenticatedException;
import com.novell.service.session.Authenticatable;
import com.novell.service.session.InvalidDomainNameException;
import com.novell.service.session.NotAuthenticatedException;
import com.novell.service.session.Session;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionEnumerator;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;
import com.novell.service.session.SessionService;
import com.novell.service.session.spi.InvalidSessionState;
import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.xplat.Address;
import com.novell.service.session.xplat.Connection;
import com.novell.service.session.xplat.ConnectionEnumerator;
import com.novell.service.session.xplat.Connections;
import com.novell.service.session.xplat.DomainName;
import com.novell.service.session.xplat.NDSContext;
import com.novell.service.session.xplat.Natives;

import java.util.Vector;

/**
 * Implementation for a Tree Session.
 * 
 */
public class NDSTreeSessionState extends NDSContextSessionState
{

   private static final boolean DEBUG               = false;
   private static final boolean I_DEBUG             = false;
   private static final boolean S_DEBUG             = false;
   private static final boolean FAIL_DEBUG          = false;
   private static final boolean CACHE_DEBUG         = false;
   private static final boolean ERROR_ON_DEPRECATED = false;

   public NDSTreeSessionState(SessionImpl session) throws SessionException
   {
      // A null context makes NDSContextSessionState create one from the effective environment and
      // domain name.
      super(session, null);
      attachedSession.setState(this);
   }

   protected void releaseResources() throws SessionException
   {
      NDSContext context = getContext();
      try
      {
         // Every logout failure, even an Error, is ignored so that the context is still closed by
         // the superclass.
         context.logout();
      }
      catch (Throwable t)
      {}
      super.releaseResources();
   }

   public void authenticate(String name) throws SessionException
   {
      if (isAuthenticated())
         throw new AlreadyAuthenticatedException();

      Authenticator.login(createIdentity(name));
   }

   public void unauthenticate() throws SessionException
   {
      if (!isAuthenticated())
         throw new NotAuthenticatedException();

      Authenticator.logout(createIdentity(getName()));
   }

   public SessionAttrs getAttributes() throws SessionException
   {
      try
      {
         SessionAttrs attrs = super.getAttributes();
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
         // Only SESSION_TYPE is answered here. For {"SESSION_TYPE","TREE_NAME"} the local result
         // has 1 of 2 entries, so NDSContextSessionState is merged in and supplies TREE_NAME from
         // the context or its own state.
         SessionAttrs result = getStateAttrs(attribs);
         if (result.count() != attribs.length)
            result.merge(super.getAttributes(attribs));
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
         if ("SESSION_TYPE".equals(attribs[i]))
            attrs.modify("SESSION_TYPE", "TREE");
      return attrs;
   }

   // element-wise compare; null arrays or differing lengths never match
   private boolean specialCompareByteArrays(byte[] a1, byte[] a2)
   {
      if (a1 == null || a2 == null || a1.length != a2.length)
         return false;
      for (int i = 0; i < a1.length; i++)
         if (a1[i] != a2[i])
            return false;
      return true;
   }

   // treats a cached session as matching when the named server answers at the same address
   private boolean specialCompareForClusterHack(String server, Session cached)
   {
      try
      {
         // Opens a separate native connection to the named server only to read its address, and
         // closes it in finally even when a read fails.
         int conn = Natives.openConnection(context.getNativeHandle(), server);
         Address addr;
         Address oldAddr;
         try
         {
            addr = Natives.getConnInfoAddress(conn, 0, 0);
            oldAddr = (Address) cached.getAttributes(new String[] { "CONN_SERVER_ADDRESS" }).getValue("CONN_SERVER_ADDRESS");
         }
         finally
         {
            Natives.closeConnection(conn);
         }
         byte[] a1 = addr.getAddress();
         byte[] a2 = oldAddr.getAddress();
         // Byte-for-byte equal addresses count as the same server, so the cached session is kept
         // despite the distinguished-name mismatch.
         if (specialCompareByteArrays(a1, a2))
         {
            return true;
         }
      }
      catch (Exception e)
      {}
      return false;
   }

   public Session getSession(String server, SessionEnv env) throws SessionException
   {
      // Lookup and creation use the upper-cased name; the original string is kept for the
      // distinguished-name check and the error report.
      String upperServer = server.toUpperCase();
      // Brings the children in line with the requester first, so stale children are gone and newly
      // found connections already appear as children.
      validateChildren();
      Session session = findSession(upperServer);
      if (session != null)
      {
         // A dotted name is compared with the cached server's distinguished name, ignoring types
         // and case.
         if (server.indexOf('.') != -1)
         {
            String givenDN = DomainName.stripTypes(server);
            String cachedDN = DomainName.stripTypes(((NDSServerSessionState) ((SessionImpl) session).getState()).getContext().getServerDN());
            if (!givenDN.equalsIgnoreCase(cachedDN))
            {
               if (!specialCompareForClusterHack(upperServer, session))
               {
                  session = null;
               }
            }
         }
      }
      if (session == null)
      {
         // Both failures are collected so that the InvalidDomainNameException carries each of them
         // as a root cause.
         Vector rootCauses = new Vector();
         try
         {
            // The lookup through the tree context comes first; the environment-based lookup by
            // name is only the fallback.
            session = addNewSessionByContext(upperServer, env);
         }
         catch (Exception e)
         {
            rootCauses.addElement(e);
            try
            {
               session = addNewSession(upperServer, env);
            }
            catch (Exception ex)
            {
               rootCauses.addElement(ex);
               InvalidDomainNameException invalidName = new InvalidDomainNameException(server);
               invalidName.setRootCauses(rootCauses);
               throw invalidName;
            }
         }
      }
      return session;
   }

   protected void validateChildren() throws SessionException
   {
      // Matched connections are removed from this set as the loop runs, so what remains afterwards
      // has no child session.
      Connections treeConns = xplatUtil.getTreeConnections(getDomainName());
      SessionEnumerator e = getChildren();
      while (e.hasMoreElements())
      {
         Authenticatable child = null;
         try
         {
            child = e.next();
            boolean found = false;
            // Assumes every child has server state; any exception here, including
            // ClassCastException, removes the child.
            Connection childConn = ((NDSServerSessionState) ((SessionImpl) child).getState()).getContext().getConnection();
            ConnectionEnumerator treeEnum = treeConns.elements();
            while (treeEnum.hasMoreElements())
            {
               Connection conn = treeEnum.next();
               if (xplatUtil.equals(conn, childConn))
               {
                  found = true;
                  // Removing the match pairs each connection with at most one child and keeps it
                  // from being added again below. The loop stops right after the removal, so the
                  // enumeration is not used afterwards.
                  treeConns.remove(conn);
                  break;
               }
            }
            if (!found)
            {
               // A child whose connection the requester no longer lists is made invalid. A matched
               // child is touched through isAuthenticated, which may re-authenticate through this
               // tree.
               InvalidSessionState
                     .makeInvalid((SessionImpl) child, new SessionException("Session not found in requester" + child));
            }
            else
               child.isAuthenticated();
         }
         catch (Exception ee)
         {
            attachedSession.removeChild((SessionImpl) child);
         }
      }
      // connections left over have no child session yet
      ConnectionEnumerator c = treeConns.elements();
      while (c.hasMoreElements())
      {
         Connection conn = c.next();
         try
         {
            // Failures are ignored per connection, so one bad connection does not stop the rest;
            // the child is named by xplatUtil.getServer.
            addNewSession(conn, xplatUtil.getServer(conn).toString(), new SessionEnv());
         }
         catch (Exception ex)
         {}
      }
   }

   public SessionService getService(String name) throws SessionException
   {
      // called for its side effect of touching the connection
      isAuthenticated();
      try
      {
         if (name.equals("com.novell.service.jncpv2.net.BasicNetService.1039844522"))
            return new BasicNetService(getContext().duplicate());
         if (name.equals("com.novell.service.jncpv2.net.AliasNetService.1049854532"))
            return new AliasNetService(getContext().duplicate());
         if (name.equals("com.novell.service.session.xplat.Shibboleth.534154414E"))
            return new NDSShibboleth(attachedSession);
         if (name.equals("com.novell.service.session.xplat.PersistenceService.5065726379"))
            return new NDSTreePersistenceService(attachedSession);
         if (name.equals("com.novell.service.jncpv2.net.NetService.1029834512"))
            return new BasicNetService(getContext().duplicate());
      }
      catch (Exception nsie)
      {
         throw InvalidSessionState.makeInvalid(attachedSession, nsie);
      }
      return super.getService(name);
   }

   public boolean isAuthenticated() throws SessionException
   {
      try
      {
         // The context alone decides. Fetching the connection on success means a failing
         // connection raises NSIException and invalidates the session.
         if (getContext().isAuthenticated())
         {
            getContext().getConnection();
            return true;
         }
         return false;
      }
      catch (NSIException nsie)
      {
         throw InvalidSessionState.makeInvalid(attachedSession, nsie);
      }
   }

   private Session addNewSession(String server, SessionEnv env) throws SessionException
   {
      // The new connection belongs to the child on success; on any SessionException or
      // RuntimeException it is closed before rethrowing.
      Connection conn = xplatUtil.getConnectionByName(env, getDomainName(), server, 2);
      try
      {
         return (addNewSession(conn, server, env));
      }
      catch (SessionException e)
      {
         xplatUtil.close(conn);
         throw e;
      }
      catch (RuntimeException re)
      {
         xplatUtil.close(conn);
         throw re;
      }
   }

   private Session addNewSessionByContext(String server, SessionEnv env) throws SessionException
   {
      // Resolves the server through the tree context; the child is named with qualifiers stripped,
      // matching how findSession looks names up.
      Connection conn = xplatUtil.getConnectionByName(getDomainName(), context, server, 2);
      try
      {
         return (addNewSession(conn, DomainName.stripQualifiers(server), env));
      }
      catch (SessionException e)
      {
         xplatUtil.close(conn);
         // fillInStackTrace resets the rethrown exception's stack trace to this point after the
         // connection is closed.
         throw (SessionException) (e.fillInStackTrace());
      }
      catch (RuntimeException re)
      {
         xplatUtil.close(conn);
         throw (RuntimeException) (re.fillInStackTrace());
      }
   }

   private Session addNewSession(Connection conn, String server, SessionEnv env) throws SessionException
   {
      // The child session and the duplicated context each get their own clone of env.
      SessionImpl session = new SessionImpl(attachedSession, server, (SessionEnv) env.clone());
      NDSContext ctx = getContext();
      NDSContext next = null;
      try
      {
         next = (NDSContext) ctx.duplicate((SessionEnv) env.clone(), conn);
      }
      catch (NSIException nsie)
      {
         // connection-level error codes invalidate this session; others leave the child without a context
         int cc = nsie.getCCode();
         // Together the two ranges cover 34816 to 35106. For example, code 35000 invalidates this
         // tree session, while 35107 lets creation continue with next null.
         if ((cc >= 35072 && cc < 35107)
               || (cc >= 34816 && cc <= 35071))
            throw InvalidSessionState.makeInvalid(attachedSession, nsie);
      }
      // With next null, the NDSContextSessionState constructor builds a fresh context from the
      // environment and domain name. The server state attaches itself to the session in its
      // constructor.
      new NDSServerSessionState(session, next);
      // The child is added only after its state is set, so findSession never returns a child
      // without state.
      attachedSession.addChild(session);
      return session;
   }

   public Session findSession(String server) throws SessionException
   {
      // Stripping qualifiers lets dotted and plain forms of a name find the child stored under the
      // stripped name.
      return super.findSession(DomainName.stripQualifiers(server));
   }
}
