/*
 * Keeps an NDSContext as the backing handle of a session state and builds attribute lookup and
 * identity creation on top of it. The constructor stores either the context it is given or, for
 * null, one created from the effective environment and domain name. Subclasses reach it through
 * getContext or the protected field. Attribute queries try the context first, then this state's
 * own TREE_NAME value, then the superclass. Any NSIException raised by the context makes the
 * attached session invalid through InvalidSessionState.makeInvalid.
 */
package com.novell.service.session.nds;

import com.novell.java.security.Identity;
import com.novell.java.security.KeyManagementException;
import com.novell.service.jncp.NSIException;
import com.novell.service.security.NdsIdentity;
import com.novell.service.security.NdsIdentityScope;
import com.novell.service.security.XplatIdentity;
import com.novell.service.session.Session;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionException;
import com.novell.service.session.SessionManager;
import com.novell.service.session.SessionService;
import com.novell.service.session.spi.InvalidSessionState;
import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.xplat.NDSContext;

/**
 * Implementation for Session using NDSContext
 * 
 */
public abstract class NDSContextSessionState extends NDSSessionState
{

   private static final boolean DEBUG           = false;
   private static final boolean FINALIZER_DEBUG = false;
   private static final boolean I_DEBUG         = false;
   private static final boolean S_DEBUG         = false;
   private static final boolean PASSWORD_DEBUG  = false;
   private static final boolean ERROR_ON_DEPRECATED = false;
   /**
    * Set once by the constructor through setContext and read both directly and through getContext.
    */
   protected NDSContext         context;

   public NDSContextSessionState(SessionImpl session, NDSContext context) throws SessionException
   {
      super(session);
      // The null case relies on super(session) having run, because getEffectiveEnvironment and
      // getDomainName need the session set up.
      if (context == null)
      {
         context = (NDSContext) xplatUtil.createContext(getEffectiveEnvironment(), getDomainName());
      }
      setContext(context);
   }

   protected void releaseResources() throws SessionException
   {
      NDSContext context = getContext();
      try
      {
         // The context is closed first; if that throws, the session is made invalid and
         // super.releaseResources is never reached.
         context.close();
      }
      catch (NSIException nsie)
      {
         throw InvalidSessionState.makeInvalid(attachedSession, nsie);
      }
      super.releaseResources();
   }

   public SessionAttrs getAttributes() throws SessionException
   {
      try
      {
         SessionAttrs attrs = super.getAttributes();
         // The context's own attributes are merged in only when the effective environment asks for
         // operational attributes.
         if (forceOperationalAttributes(getEffectiveEnvironment()))
            attrs.modify(getContext().getAttributes());
         // This class's private getStateAttrs recognizes only TREE_NAME, so SESSION_TYPE is added
         // by each subclass's own lookup.
         attrs.modify(getStateAttrs(new String[] { "TREE_NAME", "SESSION_TYPE" }));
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
         SessionAttrs result = getContext().getAttributes(attribs);
         // Completeness is judged only by count. For example, asking {"TREE_NAME","X"} when the
         // context returns neither gives 0 != 2, getStateAttrs adds TREE_NAME to make 1 != 2, and
         // the superclass is queried for the rest.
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
      // Unknown names are skipped, so the result can hold fewer entries than attribs.
      for (int i = 0; i < attribs.length; i++)
      {
         if ("TREE_NAME".equals(attribs[i]))
            attrs.modify("TREE_NAME", getContext().getTreeName());
      }
      return attrs;
   }

   /**
    * Returns the service named by serviceName.
    */
   public SessionService getService(String serviceName) throws SessionException
   {
      return super.getService(serviceName);
   }

   /**
    * Get the name associated with this Session
    */
   public String getName() throws SessionException
   {
      return context.getName();
   }

   /**
    * Create an Identity object for the given name, bound to this session and
    * its root session manager, that may be passed into static methods of Authenticator.
    */
   public Identity createIdentity(String name) throws SessionException
   {
      try
      {
         // The identity's scope is an empty-named scope nested inside a scope named by the
         // context's tree name.
         XplatIdentity id = new NdsIdentity(name, new NdsIdentityScope("", new NdsIdentityScope(getContext().getTreeName())));
         Session root;
         // Walks parent links to the topmost session, which is then cast to SessionManager; a top
         // session of any other type fails with ClassCastException.
         for (root = this; root.hasParent(); root = root.getParent());
         id.setSessionManager((SessionManager) root);
         id.setSession(attachedSession);
         return id;
      }
      catch (KeyManagementException e)
      {
         throw new SessionException("Unable to instantiate Identity.", e);
      }
   }

   public String toString()
   {
      // Any exception from the context's toString is swallowed, and a null context gives an empty
      // suffix, so printing a damaged session still works.
      String ctxStr = "";
      try
      {
         if (context != null)
            ctxStr = context.toString();
      }
      catch (Exception e)
      {
      }
      return super.toString() + ":" + ctxStr;
   }

   protected void setContext(NDSContext context)
   {
      this.context = context;
   }

   protected NDSContext getContext()
   {
      return context;
   }
}
