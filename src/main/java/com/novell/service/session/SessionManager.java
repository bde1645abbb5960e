package com.novell.service.session;

import com.novell.java.security.Identity;
import com.novell.service.session.spi.InitialSessionFactory;
import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.spi.SessionState;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The root of a session hierarchy. Its children, the top sessions, are
 * made by the initial session factories named in the environment.
 */
public class SessionManager extends SessionImpl
{
	/**
	 * The environment key naming the initial session factories, colon
	 * separated, in the order they are tried.
	 */
	static final String FACTORY_KEY = "com.novell.service.session.spi.InitialSessionFactory";

	/**
	 * @param env the environment of this session manager
	 */
	public SessionManager(SessionEnv env)
	{
		// No parent and an empty name mark the manager as the root of its hierarchy.
		super(null, "", env);
		setState(new ManagerSessionState(this));
	}

	/**
	 * The state of a session manager.
	 */
	static class ManagerSessionState extends SessionState
	{
		ManagerSessionState(SessionImpl session)
		{
			super(session);
		}

		public SessionAttrs getAttributes() throws SessionException
		{
			SessionAttrs attrs = super.getAttributes();
			// Replaces any type the base state gave, so the manager always reports
			// MANAGER_SESSION_TYPE.
			attrs.modify(Session.SESSION_TYPE_ATTR_ID, Session.MANAGER_SESSION_TYPE);
			return attrs;
		}

		public SessionAttrs getAttributes(String[] attrIDs) throws SessionException
		{
			SessionAttrs attrs = super.getAttributes(attrIDs);
			// The type is forced only when its id is among attrIDs. Other requests stay as the
			// base state returned them.
			for (int i = 0; i < attrIDs.length; i++)
			{
				if (Session.SESSION_TYPE_ATTR_ID.equals(attrIDs[i]))
					attrs.modify(Session.SESSION_TYPE_ATTR_ID, Session.MANAGER_SESSION_TYPE);
			}
			return attrs;
		}

		/**
		 * Returns the top session of that name, made by the first initial
		 * session factory that succeeds when there is none yet.
		 */
		public Session getSession(String name, SessionEnv env) throws SessionException
		{
			// An existing top session of that name is returned, and no factory is tried.
			Session child = findSession(name);
			if (child != null)
				return child;

			String factories = null;
			// A list in env replaces the manager's list rather than extending it. With "A:B" in
			// env and "C" in the manager, only A and then B are tried.
			if (env != null)
				factories = (String) env.get(FACTORY_KEY);
			if (factories == null)
				factories = (String) getEffectiveEnvironment().get(FACTORY_KEY);

			Vector failures = new Vector();
			if (factories != null)
			{
				StringTokenizer st = new StringTokenizer(factories, ":");
				// Factories are tried in order, and the first success returns. Any Exception, such
				// as a missing class, a wrong type or a failed creation, is collected and the next
				// factory is tried.
				while (st.hasMoreTokens())
				{
					String className = st.nextToken();
					try
					{
						InitialSessionFactory factory =
							(InitialSessionFactory) Class.forName(className).newInstance();
						return factory.createSession(attachedSession, name, env);
					}
					catch (Exception ex)
					{
						failures.addElement(ex);
					}
				}
			}
			// Reached when no list is named or every factory failed. The root causes are the
			// failures in the order tried, and are empty when no list was named.
			InvalidDomainNameException idne = new InvalidDomainNameException(name);
			idne.setRootCauses(failures);
			throw idne;
		}

		// A session manager is not authenticatable.

		public void authenticate(String authEntryID) throws SessionException
		{
			throw new SessionException("Not authenticatable");
		}

		public void unauthenticate() throws SessionException
		{
			throw new SessionException("Not authenticatable");
		}

		public boolean isAuthenticated() throws SessionException
		{
			// Answers false rather than throwing, so any session can be tested safely.
			return false;
		}

		public String getName() throws SessionException
		{
			throw new SessionException("Not authenticatable");
		}

		public Identity createIdentity(String name) throws SessionException
		{
			throw new SessionException("Not authenticatable");
		}
	}
}
