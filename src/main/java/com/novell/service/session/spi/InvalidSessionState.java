package com.novell.service.session.spi;

import com.novell.java.security.Identity;
import com.novell.service.session.InvalidStateException;
import com.novell.service.session.Session;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionEnumerator;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;
import com.novell.service.session.SessionService;

/**
 * The state of a session that is no longer usable. Every call that goes to
 * the state throws an InvalidStateException carrying the reason.
 */
public class InvalidSessionState extends SessionState
{
	/**
	 * May be null; it is passed on as the cause of every exception thrown here.
	 */
	private Throwable reason;

	/**
	 * Does not set itself on the session; makeInvalid does that.
	 */
	public InvalidSessionState(SessionImpl session, Throwable reason)
	{
		super(session);
		this.reason = reason;
	}

	/**
	 * Puts an invalid state on the session and takes it out of its parent's
	 * children.
	 * <p>
	 * @param s the session made invalid
	 * @param t the reason
	 * @return an exception carrying the reason, for the caller to throw
	 */
	public static SessionException makeInvalid(SessionImpl s, Throwable t)
	{
		// The state is replaced before the parent link is cut, so the session is already invalid
		// while it leaves its parent's children.
		s.setState(new InvalidSessionState(s, t));
		if (s.hasParent())
			((SessionImpl) s.getParent()).removeChild(s);
		// A new exception on each call; the session keeps the reason, not this exception.
		return new InvalidStateException("Session invalid", t);
	}

	private InvalidStateException invalid()
	{
		return new InvalidStateException("Session invalid", reason);
	}

	public SessionAttrs getAttributes() throws SessionException
	{
		throw invalid();
	}

	public SessionAttrs getAttributes(String[] attrIDs) throws SessionException
	{
		throw invalid();
	}

	public SessionEnumerator search(SessionAttrs attrs) throws SessionException
	{
		throw invalid();
	}

	public void validateLinks() throws SessionException
	{
		throw invalid();
	}

	public SessionService getService(String serviceId) throws SessionException
	{
		throw invalid();
	}

	public Session getSession(String name, SessionEnv env) throws SessionException
	{
		throw invalid();
	}

	public Session findSession(String path) throws SessionException
	{
		throw invalid();
	}

	public void close() throws SessionException
	{
		throw invalid();
	}

	/**
	 * Closing or invalidating an invalid session throws instead of doing nothing.
	 */
	public void invalidate(Throwable t) throws SessionException
	{
		throw invalid();
	}

	/**
	 * The one call that answers without throwing, so callers can test a session before using it.
	 */
	public boolean isValid()
	{
		return false;
	}

	public void authenticate(String authEntryID) throws SessionException
	{
		throw invalid();
	}

	public void unauthenticate() throws SessionException
	{
		throw invalid();
	}

	public boolean isAuthenticated() throws SessionException
	{
		throw invalid();
	}

	public String getName() throws SessionException
	{
		throw invalid();
	}

	public Identity createIdentity(String name) throws SessionException
	{
		throw invalid();
	}
}
