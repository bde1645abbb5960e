package com.novell.service.session.spi;

import com.novell.java.security.Identity;
import com.novell.service.session.InvalidDomainNameException;
import com.novell.service.session.Session;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionEnumerator;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;
import com.novell.service.session.SessionService;

import java.rmi.server.UID;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node of the session hierarchy. It holds the structure (parent, name,
 * environment, children) and passes every other call to its current state.
 */
public class SessionImpl implements Session
{
	private SessionImpl parent;
	private String name;
	private SessionEnv env;
	/**
	 * Made at construction and never replaced, so the UID holds for the life of the session.
	 */
	private UID uid = new UID();
	/**
	 * Changed only by addChild and removeChild; the parent link is kept apart from it.
	 */
	private Vector children = new Vector();
	private SessionState state;

	/**
	 * The new session is not added to the parent: the caller adds it once
	 * a state is attached.
	 * <p>
	 * @param parent the parent session, null for a root
	 * @param name the domain name of the session
	 * @param env the environment, a new one when null
	 */
	public SessionImpl(SessionImpl parent, String name, SessionEnv env)
	{
		this.parent = parent;
		this.name = name;
		this.env = (env == null) ? new SessionEnv() : env;
	}

	public SessionState getState()
	{
		return state;
	}

	public void setState(SessionState state)
	{
		this.state = state;
	}

	public void addChild(SessionImpl child)
	{
		children.addElement(child);
	}

	public void removeChild(SessionImpl child)
	{
		children.removeElement(child);
	}

	// structure, answered here

	public Session getParent()
	{
		return parent;
	}

	public boolean hasParent()
	{
		return parent != null;
	}

	public boolean hasChildren()
	{
		return !children.isEmpty();
	}

	public String getDomainName() throws SessionException
	{
		return name;
	}

	public UID getUID() throws SessionException
	{
		return uid;
	}

	public SessionEnv getEnvironment() throws SessionException
	{
		return env;
	}

	public SessionEnv setEnvironment(SessionEnv sEnv) throws SessionException
	{
		// Null is accepted; getEffectiveEnvironment then adds nothing for this level.
		env = sEnv;
		return env;
	}

	/**
	 * @return a new table: the parent's effective environment (none at the
	 * root) overlaid with this session's own
	 */
	public SessionEnv getEffectiveEnvironment() throws SessionException
	{
		// Built from the root down, so a key set lower wins: parent {a=1, b=2} and own {b=3} give
		// {a=1, b=3}.
		SessionEnv effective = (parent == null) ? new SessionEnv() : parent.getEffectiveEnvironment();
		if (env != null)
			effective.putAll(env);
		return effective;
	}

	/**
	 * @return the children as they are now; later changes do not show
	 */
	public SessionEnumerator getChildren() throws SessionException
	{
		return new SessionEnumerator((Vector) children.clone());
	}

	/**
	 * Walks a '/' separated path: each name is asked of the session the
	 * previous one gave.
	 */
	public Session getSession(String path, SessionEnv env) throws SessionException
	{
		Session session = null;
		// Empty names between slashes are skipped: "a//b" walks a, then b.
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens())
		{
			String next = st.nextToken();
			// The first name goes to this session's state, later names to the session just found.
			if (session == null)
				session = getState().getSession(next, env);
			else
				session = session.getSession(next, env);
		}
		// Reached only for a path with no names, such as "" or "/".
		if (session == null)
			throw new InvalidDomainNameException(path);
		return session;
	}

	public Session getSession(String name) throws SessionException
	{
		return getSession(name, new SessionEnv());
	}

	public Session getSessionTop(String name) throws SessionException
	{
		// Resolved from the root, whatever session it is called on.
		return getRoot().getSession(name);
	}

	public Session getSessionTop(String name, SessionEnv env) throws SessionException
	{
		return getRoot().getSession(name, env);
	}

	public Session findSessionTop(String path) throws SessionException
	{
		return getRoot().findSession(path);
	}

	private SessionImpl getRoot()
	{
		SessionImpl root = this;
		// Follows the fields directly and ends at the session with no parent.
		while (root.parent != null)
			root = root.parent;
		return root;
	}

	// everything else goes to the state

	public SessionAttrs getAttributes() throws SessionException
	{
		return getState().getAttributes();
	}

	public SessionAttrs getAttributes(String[] attrNames) throws SessionException
	{
		return getState().getAttributes(attrNames);
	}

	public SessionEnumerator search(SessionAttrs attrs) throws SessionException
	{
		return getState().search(attrs);
	}

	public void validateLinks() throws SessionException
	{
		getState().validateLinks();
	}

	public SessionService getService(String serviceId) throws SessionException
	{
		return getState().getService(serviceId);
	}

	public Session findSession(String path) throws SessionException
	{
		return getState().findSession(path);
	}

	public void close() throws SessionException
	{
		getState().close();
	}

	public void invalidate(Throwable t) throws SessionException
	{
		getState().invalidate(t);
	}

	public boolean isValid()
	{
		return getState().isValid();
	}

	public void authenticate(String authEntryID) throws SessionException
	{
		getState().authenticate(authEntryID);
	}

	public void unauthenticate() throws SessionException
	{
		getState().unauthenticate();
	}

	public boolean isAuthenticated() throws SessionException
	{
		return getState().isAuthenticated();
	}

	public String getName() throws SessionException
	{
		return getState().getName();
	}

	public Identity createIdentity(String name) throws SessionException
	{
		return getState().createIdentity(name);
	}

	public String toString()
	{
		// The state is null until the caller attaches one.
		SessionState s = getState();
		return (s == null) ? "SessionImpl:" + name : s.toString();
	}
}
