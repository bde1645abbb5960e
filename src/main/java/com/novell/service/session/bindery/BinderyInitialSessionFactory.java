package com.novell.service.session.bindery;

import com.novell.service.session.Session;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;
import com.novell.service.session.spi.InitialSessionFactory;
import com.novell.service.session.spi.SessionImpl;

/**
 * Makes a top session for a bindery server of the given name.
 */
public class BinderyInitialSessionFactory implements InitialSessionFactory
{
	public BinderyInitialSessionFactory()
	{
	}

	/**
	 * @exception SessionException when no server of that name answers
	 */
	public Session createSession(SessionImpl parent, String name, SessionEnv env)
		throws SessionException
	{
		// The state built on the next line attaches itself to this new session.
		SessionImpl session = new SessionImpl(parent, name, env);
		// the state attaches itself to the session
		new BinderyServerSessionState(session, null);
		// The child is added only after its state is built. If building throws, the parent gets no
		// child.
		parent.addChild(session);
		return session;
	}
}
