package com.novell.service.session.spi;

import com.novell.service.session.InvalidStateException;
import com.novell.service.session.Session;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionEnumerator;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;
import com.novell.service.session.SessionService;

import java.rmi.server.UID;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The base of the session states. Structural calls go to the attached
 * session; the rest have defaults that the states extend.
 */
public abstract class SessionState implements Session
{
	/**
	 * The environment key asking for operational attributes: "true" or
	 * Boolean.TRUE.
	 */
	public static final String OPERATIONAL_ATTRIBUTES = "com.novell.service.session.OperationalAttributes";

	/**
	 * Set at construction; this state serves only that session.
	 */
	protected SessionImpl attachedSession;

	/**
	 * @param session the session this state serves; the state is not set on it here
	 */
	protected SessionState(SessionImpl session)
	{
		attachedSession = session;
	}

	// structure, from the attached session

	public Session getParent()
	{
		return attachedSession.getParent();
	}

	public boolean hasParent()
	{
		return attachedSession.hasParent();
	}

	public boolean hasChildren()
	{
		return attachedSession.hasChildren();
	}

	public String getDomainName() throws SessionException
	{
		return attachedSession.getDomainName();
	}

	public UID getUID() throws SessionException
	{
		return attachedSession.getUID();
	}

	public SessionEnv getEnvironment() throws SessionException
	{
		return attachedSession.getEnvironment();
	}

	public SessionEnv setEnvironment(SessionEnv sEnv) throws SessionException
	{
		return attachedSession.setEnvironment(sEnv);
	}

	public SessionEnv getEffectiveEnvironment() throws SessionException
	{
		return attachedSession.getEffectiveEnvironment();
	}

	public SessionEnumerator getChildren() throws SessionException
	{
		return attachedSession.getChildren();
	}

	public Session getSession(String name) throws SessionException
	{
		return attachedSession.getSession(name);
	}

	public Session getSessionTop(String name) throws SessionException
	{
		return attachedSession.getSessionTop(name);
	}

	public Session getSessionTop(String name, SessionEnv env) throws SessionException
	{
		return attachedSession.getSessionTop(name, env);
	}

	public Session findSessionTop(String path) throws SessionException
	{
		return attachedSession.findSessionTop(path);
	}

	// defaults

	/**
	 * @return DOMAIN_NAME and UID
	 */
	public SessionAttrs getAttributes() throws SessionException
	{
		SessionAttrs attrs = new SessionAttrs();
		attrs.add(Session.DOMAIN_NAME_ATTR_ID, attachedSession.getDomainName());
		attrs.add(Session.UID_ATTR_ID, attachedSession.getUID());
		return attrs;
	}

	/**
	 * @return those of DOMAIN_NAME and UID that are asked
	 */
	public SessionAttrs getAttributes(String[] attrIDs) throws SessionException
	{
		SessionAttrs attrs = new SessionAttrs();
		// Unknown IDs are passed over; an empty array gives empty attributes.
		for (int i = 0; i < attrIDs.length; i++)
		{
			if (Session.DOMAIN_NAME_ATTR_ID.equals(attrIDs[i]))
				attrs.add(Session.DOMAIN_NAME_ATTR_ID, attachedSession.getDomainName());
			if (Session.UID_ATTR_ID.equals(attrIDs[i]))
				attrs.add(Session.UID_ATTR_ID, attachedSession.getUID());
		}
		return attrs;
	}

	/**
	 * No service is known at this level.
	 */
	public SessionService getService(String serviceId) throws SessionException
	{
		throw new SessionException("Unknown service: " + serviceId);
	}

	/**
	 * Follows a '/' separated path through the existing children, names
	 * compared ignoring case.
	 * <p>
	 * @return the session found, or null when a name has no match
	 */
	public Session findSession(String path) throws SessionException
	{
		// An empty path, or one of only slashes, returns this session itself.
		Session current = attachedSession;
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens())
		{
			String name = st.nextToken();
			Session match = null;
			// Only children that already exist are searched; unlike getSession, nothing is
			// created.
			SessionEnumerator e = current.getChildren();
			while (match == null && e.hasMoreElements())
			{
				Session child = e.next();
				if (name.equalsIgnoreCase(child.getDomainName()))
					match = child;
			}
			// Null, not an exception, for a name with no match.
			if (match == null)
				return null;
			current = match;
		}
		return current;
	}

	/**
	 * @return every descendant whose attributes hold each of the given ones
	 * with an equal value
	 */
	public SessionEnumerator search(SessionAttrs attrs) throws SessionException
	{
		Vector found = new Vector();
		search(attachedSession, attrs, found);
		return new SessionEnumerator(found);
	}

	private void search(Session session, SessionAttrs attrs, Vector found) throws SessionException
	{
		// Depth first: a child is added before its own descendants. The session itself is never
		// tested.
		SessionEnumerator e = session.getChildren();
		while (e.hasMoreElements())
		{
			Session child = e.next();
			SessionAttrs childAttrs = child.getAttributes();
			boolean match = true;
			// Empty search attributes match every descendant.
			Enumeration ids = attrs.getAttributeIDs();
			while (match && ids.hasMoreElements())
			{
				String id = (String) ids.nextElement();
				Object value = childAttrs.getValue(id);
				// A child lacking an attribute, or holding it as null, never matches.
				match = value != null && value.equals(attrs.getValue(id));
			}
			if (match)
				found.addElement(child);
			search(child, attrs, found);
		}
	}

	/**
	 * Checks that every child, all the way down, has this session as parent.
	 */
	public void validateLinks() throws SessionException
	{
		SessionEnumerator e = attachedSession.getChildren();
		while (e.hasMoreElements())
		{
			Session child = e.next();
			// Compared by identity, not by equals.
			if (child.getParent() != attachedSession)
				throw new InvalidStateException("Bad parent link: " + child);
			// Goes through the child's own state, so an invalid child throws here.
			child.validateLinks();
		}
	}

	/**
	 * Closes the children, releases the resources and leaves the session
	 * invalid, out of its parent.
	 */
	public void close() throws SessionException
	{
		// A snapshot, so each child's close can take it out of the live list while the walk goes
		// on.
		SessionEnumerator e = attachedSession.getChildren();
		while (e.hasMoreElements())
			e.next().close();
		// Children first, then this session's resources, then the invalid state.
		releaseResources();
		// The returned exception is not thrown; close ends normally.
		InvalidSessionState.makeInvalid(attachedSession, new InvalidStateException("Session closed"));
	}

	/**
	 * Releases the resources and leaves the session invalid with the given reason.
	 */
	public void invalidate(Throwable t) throws SessionException
	{
		// Children are not touched; only this session becomes invalid.
		releaseResources();
		InvalidSessionState.makeInvalid(attachedSession, t);
	}

	/**
	 * Usable states answer true; InvalidSessionState answers false.
	 */
	public boolean isValid()
	{
		return true;
	}

	/**
	 * Releases what the state holds; nothing at this level.
	 */
	protected void releaseResources() throws SessionException
	{
	}

	/**
	 * @return true when the environment asks for operational attributes
	 */
	protected boolean forceOperationalAttributes(SessionEnv env)
	{
		if (env == null)
			return false;
		Object value = env.get(OPERATIONAL_ATTRIBUTES);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof String)
			return Boolean.valueOf((String) value).booleanValue();
		// Any other type, or no entry at all, counts as false.
		return false;
	}

	public String toString()
	{
		String name = null;
		try
		{
			// A failing lookup leaves the name null, giving for example
			// "InvalidSessionState:null".
			name = attachedSession.getDomainName();
		}
		catch (SessionException e)
		{
		}
		return getClass().getSimpleName() + ":" + name;
	}
}
