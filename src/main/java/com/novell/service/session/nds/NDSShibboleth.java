/*
 * Carries out password changes, password checks, logins and logouts by calling the NDSContext of a
 * tree session. The constructor remembers the session it was created for and finds the tree
 * session, which is that session itself or its parent, by its SESSION_TYPE attribute. Each
 * operation except authenticateService uses the tree session's context; authenticateService uses
 * the original session's context. The context is looked up from the session's state on every call
 * rather than cached.
 */
package com.novell.service.session.nds;

import com.novell.service.security.NdsIdentity;
import com.novell.service.session.Session;
import com.novell.service.session.SessionException;
import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.xplat.NDSContext;
import com.novell.service.session.xplat.ShibbolethImpl;

/**
 * Implementation for Shibboleth.
 * 
 */
public class NDSShibboleth extends ShibbolethImpl
{

   private static final boolean DEBUG        = false;
   private static final boolean I_DEBUG      = false;
   private static final boolean LOGOUT_DEBUG = false;
   private static final boolean S_DEBUG      = false;

   /**
    * Same key that the tree and server states' getService match to create this class.
    */
   protected static final String KEY         = "com.novell.service.session.xplat.Shibboleth.534154414E";

   /**
    * Package-private, so instances come from getService in this package. Construction fails with
    * SessionException when neither the session nor its parent is a tree session.
    */
   NDSShibboleth(SessionImpl attachedSession) throws SessionException
   {
      origSession = attachedSession;
      treeSession = getTreeSession(origSession);
   }

   public void changePassword(String dn, String oldPW, String newPW, boolean bulk) throws SessionException
   {
      NDSContext context = getContext(treeSession);
      context.changePassword(dn, oldPW, newPW, bulk);
   }

   public void setPassword(String dn, String newPW, boolean bulk) throws SessionException
   {
      NDSContext context = getContext(treeSession);
      context.setPassword(dn, newPW, bulk);
   }

   public void verifyPassword(String dn, String pw, boolean bulk) throws SessionException
   {
      NDSContext context = getContext(treeSession);
      context.verifyPassword(dn, pw, bulk);
   }

   public void authenticate(String dn, String pw, boolean bulk) throws SessionException
   {
      NDSContext context = getContext(treeSession);
      context.login(dn, pw, bulk);
   }

   public void authenticateNAS(NdsIdentity id, String name, String password, boolean bulk) throws SessionException
   {
      NDSContext context = getContext(treeSession);
      context.loginNAS(id, name, password, bulk);
   }

   public void authenticateService(String name) throws SessionException
   {
      // Uses the original session's context, so a Shibboleth obtained from a server session logs
      // the service in on that server's own context.
      NDSContext context = getContext(origSession);
      context.loginAsService(name);
   }

   public void unauthenticate() throws SessionException
   {
      NDSContext context = getContext(treeSession);
      context.logout();
   }

   public void unauthenticateNAS(NdsIdentity id) throws SessionException
   {
      NDSContext context = getContext(treeSession);
      context.logoutNAS(id);
   }

   /**
    * Both fields are set only in the constructor.
    */
   SessionImpl origSession;
   SessionImpl treeSession;

   // the given session or its parent must be a tree session
   private SessionImpl getTreeSession(Session sess) throws SessionException
   {
      String sessType;

      // Only one level up is checked, which is enough for a server session whose parent is the
      // tree; the type match ignores case.
      if (!(sessType = (String) sess.getAttributes(new String[] { "SESSION_TYPE" }).getValue("SESSION_TYPE")).equalsIgnoreCase("TREE"))
      {
         sess = sess.getParent();
         if (!(sessType = (String) sess.getAttributes(new String[] { "SESSION_TYPE" }).getValue("SESSION_TYPE")).equalsIgnoreCase("TREE"))
         {
            throw new SessionException(sessType + "!=" + "TREE");
         }
      }
      return (SessionImpl) sess;
   }
   
   private NDSContext getContext(SessionImpl session) throws SessionException
   {
      // Assumes the session's state is an NDSContextSessionState; other states fail with
      // ClassCastException.
      NDSContextSessionState contextState = (NDSContextSessionState)session.getState();
      return contextState.getContext();
   }

}
