package com.novell.service.session.nds;

import com.novell.service.session.Session;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;
import com.novell.service.session.spi.InitialSessionFactory;
import com.novell.service.session.spi.SessionImpl;

/**
 * Makes a top session for a tree of the given name.
 */
public class NDSInitialSessionFactory implements InitialSessionFactory
{
   public NDSInitialSessionFactory()
   {
   }

   /**
    * @exception SessionException when the requester knows no tree of that name
    */
   public Session createSession(SessionImpl parent, String name, SessionEnv env) throws SessionException
   {
      // The state built on the next line attaches itself to this new session.
      SessionImpl session = new SessionImpl(parent, name, env);
      // the state attaches itself to the session
      new NDSTreeSessionState(session);
      // The child is added only after its state is built. If building throws, the parent gets no
      // child.
      parent.addChild(session);
      return session;
   }
}
