package com.novell.service.session;

import java.rmi.server.UID;

/**
 * The Session interface represents a connection to an underlying service
 * contained in the Session namespace associated with the service provider.
 * <p captiontext="Example: ">
 * <blockquote>
 * <pre>
 * InitialSessionContext initialContext = new InitialSessionContext();
 * SessionContext context = (SessionContext) initialContext.lookup("tree1");
 * SessionAttrs attrs = context.getAttributes();
 * </p>
 * <p>
 * For more examples see the <code>Example</code> section of
 * <code><B>SessionContext</B></code>.
 * <p>
 * @see com.novell.service.session.SessionContext
 * @see com.novell.service.session.SessionAttrs
 */
public interface Session extends Authenticatable
{
	/**
	 * The default (not fully qualified) name of the attribute used to
	 * identify the provider name for a Session.
	 */
	public final static String PROVIDER_NAME_ATTR_ID = "SESSION_PROVIDER";

	/**
	 * The default (not fully qualified) name of the attribute used to
	 * identify the state of a Session.
	 */
	public final static String SESSION_STATE_ATTR_ID = "SESSION_STATE";

	/**
	 * The default (not fully qualified) name of the attribute used to
	 * identify the domain name for an object.
	 */
	public final static String DOMAIN_NAME_ATTR_ID = "DOMAIN_NAME";

	/**
	 * The default (not fully qualified) name of the attribute used to
	 * identify the session type.
	 */
	public final static String SESSION_TYPE_ATTR_ID = "SESSION_TYPE";

	/**
	 * The default (not fully qualified) name of the attribute used to
	 * determine if a session is virtual or real.
	 */
	public final static String IS_REAL_ATTR_ID = "IS_REAL";

	/** 
	  * The default (not fully qualified) name of the attribute used to
	  * identify the uid of the object.
	  */
     	public final static String UID_ATTR_ID = "UID";


	/**
	 * The type of session service 
	 */
	public final static String SESSION_MANAGER_TYPE = "SESSION_MANAGER";

	/**
	 * The type of session service 
	 */
	public final static String MANAGER_SESSION_TYPE = "SESSION_MANAGER";

	/**
	 * The initial type of session service 
	 */
	public final static String INITIAL_SESSION_TYPE = "INITIAL_SESSION";

	/**
	 * Retrieves the children of this virtual, "Folder"-like session.
	 * <p>
	 * @return the child session enumeration
	 */
	public SessionEnumerator getChildren() throws SessionException;

	/**
	 * Searches for sessions underneath this context that have attributes that
	 * match the given attribute set.  <code>search()</code> works when the
	 * name of this context is a domain name and the owner of this object is
	 * logged into it.
	 * <p>
	 * @param attrs an attribute set to search for in the current session
	 * @return an enumeration object that enumerates the search results
	 * @see com.novell.service.session.SessionAttrs
	 */
	public SessionEnumerator search(SessionAttrs attrs)
		throws SessionException;

	/**
	 * Gets the attributes associated with this object.  The contents of the
	 * attribute list depend on the provider implementation and the current
	 * state of this object.
	 * <p>
	 * <code>getAttributes()</code> uses the <code>objectClass</code>
	 * attribute of this object to determine the attributes desired.
	 * <p>
	 * @return the session attribute set associated with this object
	 * @see com.novell.service.session.SessionAttrs
	 */
	public SessionAttrs getAttributes() throws SessionException;

	/**
	 * Gets the values of a set of attributes for this object.
	 * <p>
	 * @param attrNames the names of attributes to return
	 * @return the session attribute set associated with this object
	 * @see com.novell.service.session.SessionAttrs
	 */
	public SessionAttrs getAttributes(String[] attrNames)
		throws SessionException;

	/**
	 * Validates the internal object links hierarchy.
	 */
	public void validateLinks() throws SessionException;

	/**
	 * Gets the service with the given Id.
	 * <p>
	 * @param serviceId the Id of a service
	 * @return a service instance
	 */
	public SessionService getService(String serviceId)
		throws SessionException;

	/**
	 * Gets the UID for the Session.
	 */
	public UID getUID() throws SessionException;

	/**
	 * Indicate if there is a parent associatd with this session.
	 */
	public boolean hasParent();

	/**
	 * Indicate if there are children underneath this session.
	 */
	public boolean hasChildren();

	/**
	 * Get the domain for Session.
	 */
	public String getDomainName() throws SessionException;

	/**
	 * Get the parent for Session.
	 */
	public Session getParent();
	
	/**
	 * Creates a new <code>Session</code> for the named session.
	 * <p>
	 * @param name the name of the desired session
	 * @return the desired <code>Session</code>
	 * @exception SessionException all errors
	 */
	public Session getSession(String name) throws SessionException;

	/** 
	  * Create a new Session for the name object.
	  * <p>
	  * @param name
	  * @param env SessionEnv describing how to connect
	  */
	public Session getSession( String name, SessionEnv env ) throws SessionException;

	/**
	 * Creates a new top-level session for the named session.
	 * <p>
	 * @param name the name of the desired session
	 * @return the desired <code>Session</code>
	 * @exception SessionException all errors
	 */
	public Session getSessionTop(String name) throws SessionException;

	/** 
	  * Create a new top Level Session for the name object.
	  * <p>
	  * @param name
	  * @param env SessionEnv describing how to connect
	  */
	public Session getSessionTop( String name, SessionEnv env ) throws SessionException;

	/** 
	  * Walk the session path relative to the current session searching for
	  * the matching session specifier.
	  */
	public Session findSession(String path)throws SessionException;

	/** 
	  * Walk the session path relative to the current session searching for
	  * the matching session specifier. This method starts searching at the
	  * top the current Session hierarchy; this is different than just
	  * getSessionTop which will turn around and go back down to the bottom
	  * of the Session hierarcy
	  */
	public Session findSessionTop(String path)throws SessionException;

	/**
	 * Closes this Session.
	 */
	public void close() throws SessionException;

	/** 
	  * Gets the Session environment currently being used by this Session. 
	  * This environment may or may not be the SessionManager's environment.
	  * @return the Environment used by this Session.
	  */
	public SessionEnv getEffectiveEnvironment()
		throws SessionException;

	/** 
	  * Gets the Session environment currently being used by this Session. 
	  * This environment may or may not be the SessionManager's environment.
	  * @return the Environment used by this Session.
	  */
	public SessionEnv getEnvironment() throws SessionException;

	/** 
	  * Uses the provided SessionEvn as the environment for this session.
	  * If this session has children bound to its namespace, the environment
	  * will only be used for any new Session childern. 
	  * @return SessionEnv the new environment of the current Session.
	  */
	public SessionEnv setEnvironment( SessionEnv sEnv )
		throws SessionException;


	/** 
	  * Invalidates this Session indicating that is it no longer usable.
	  * Implementations of this method should close any resources associated
	  * with this Service. Any attempt to use the invalidated Session will
	  * result in an InvalidSessionException.  
	  * @param t the throwable object that caused this Session to get
	  *	invalidated.  this Throwable is thrown when requests are made to 
	  *	a invalidated session.
	  */
	public void invalidate( Throwable t ) throws SessionException;

	/** This method will return whether this Session is valid or
	  * not.  If this session is not valid or has been invalidated,
	  * it is not usable.
	  */
	public boolean isValid();


}
