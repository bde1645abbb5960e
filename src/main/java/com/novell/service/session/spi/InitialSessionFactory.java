package com.novell.service.session.spi;

import com.novell.service.session.Session;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;

/**
 * Makes the top sessions under a session manager. Implementations are
 * loaded by class name and need a public no-argument constructor.
 */
public interface InitialSessionFactory
{
	/**
	 * Creates the top session of the given name and adds it to the parent.
	 * <p>
	 * @param parent the session manager
	 * @param name the name of the session
	 * @param env the environment of the new session
	 * @return the new session
	 * @exception SessionException when no such session can be had
	 */
	public Session createSession(SessionImpl parent, String name, SessionEnv env)
		throws SessionException;
}
