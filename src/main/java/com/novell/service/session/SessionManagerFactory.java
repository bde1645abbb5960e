package com.novell.service.session;

/**
 * Gives the session managers, the roots of session hierarchies.
 */
public class SessionManagerFactory
{
	/**
	 * @param env the environment of the new session manager
	 * @return a new session manager on that environment
	 */
	public static SessionManager getSessionManager(SessionEnv env)
	{
		// Each call makes a new manager. None is shared.
		return new SessionManager(env);
	}
}
