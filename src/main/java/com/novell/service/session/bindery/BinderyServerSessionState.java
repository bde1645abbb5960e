/*
 * Session state for a bindery server, tied to a single Connection that the constructor receives
 * or, if null, opens by domain name. The constructor stores the connection and then installs
 * itself as the attached session's state. Attribute lookups read from the connection first, then
 * from a local table that reports SESSION_TYPE as SERVER, then from the parent state. Services and
 * authentication checks run on the same connection, and several methods turn an NSIException into
 * an invalidated session through InvalidSessionState.makeInvalid.
 */
package com.novell.service.session.bindery;

import com.novell.java.security.Authenticator;
import com.novell.java.security.Identity;
import com.novell.java.security.KeyManagementException;
import com.novell.service.jncp.NSIException;
import com.novell.service.security.BinderyIdentity;
import com.novell.service.security.BinderyIdentityScope;
import com.novell.service.session.AlreadyAuthenticatedException;
import com.novell.service.session.InvalidStateException;
import com.novell.service.session.NotAuthenticatedException;
import com.novell.service.session.Session;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionEnumerator;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;
import com.novell.service.session.SessionManager;
import com.novell.service.session.SessionService;
import com.novell.service.session.spi.InvalidSessionState;
import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.xplat.CallsServiceImpl;
import com.novell.service.session.xplat.Connection;
import com.novell.service.session.xplat.SemaphoreServiceImpl;

public class BinderyServerSessionState extends BinderySessionState
{
	private static final boolean	DEBUG = false;
	private static final boolean	ENTRY_DEBUG = DEBUG && false;
	private static final boolean	I_DEBUG = DEBUG && false;
	private static final boolean	S_DEBUG = DEBUG && false;

	private static final boolean ERROR_ON_DEPRECATED = DEBUG && false;

	private static final String PROVIDER_NAME = "BINDERY";

	/**
	 * Closed by releaseResources; BinderyShibboleth reads this field directly through the
	 * session's state, so it must hold the live connection.
	 */
	protected Connection connection;

	public BinderyServerSessionState( SessionImpl session, Connection conn ) throws SessionException
	{
		super( session );

		if ( conn == null ) {
			// connect to the server specified by attachedSession
			conn = xplatUtil.getConnectionByName(getEffectiveEnvironment(), getDomainName(), 1 );
		}
		// The connection is stored before the state is installed, so calls routed through the
		// attached session find it already set.
		setConnection( conn );
		attachedSession.setState(this);
	}


	protected void releaseResources() throws SessionException
	{
		xplatUtil.closeRef( connection );
	}

	// operations permissable on this state

	public Session getSession( String name, SessionEnv env ) throws SessionException
	{
		// A server session is a leaf, so it has no child sessions to open or search.
		throw new InvalidStateException( "Terminal node" );
	}

	public SessionAttrs getAttributes()
		throws SessionException
	{
		try {
				SessionAttrs attrs = super.getAttributes();

				//Add operational attributes if they are requested
				if ( forceOperationalAttributes ( getEffectiveEnvironment() ) ) {
					// Operational attributes are read from the connection only when the effective
					// environment requests them.
					SessionAttrs bindAttrs = xplatUtil.getAttributes(getConnection());
					attrs.modify(bindAttrs);
				}

				// SESSION_TYPE is always set to SERVER here; ServerObjectFactory reads this
				// attribute and rejects only TREE.
				attrs.modify( getStateAttrs( new String[] { Session.SESSION_TYPE_ATTR_ID }));
				return attrs;

		} catch( NSIException e ) {
			throw InvalidSessionState.makeInvalid(attachedSession,  e );
		}
	}
  
	public SessionAttrs getAttributes( String[] attrIDs )
		throws SessionException
	{
		try {
			SessionAttrs attrs = new SessionAttrs();
			SessionAttrs bindAttrs = xplatUtil.getAttributes(getConnection(), attrIDs);

			// Fallback runs only while fewer values than requested were found. For example, a
			// request for {SESSION_TYPE, X} where the connection returns nothing gives 0 of 2, the
			// state table adds SESSION_TYPE for 1 of 2, and the parent is queried for the rest.
			if ( bindAttrs.count() != attrIDs.length ) {
				// Go to state table
				bindAttrs.merge( getStateAttrs( attrIDs ) );
				if ( bindAttrs.count() != attrIDs.length ) {
					// Go to super
					bindAttrs.merge( super.getAttributes( attrIDs ) );
				}
			}
			return bindAttrs;
		} catch( NSIException e ) {
			throw InvalidSessionState.makeInvalid(attachedSession,  e );
		}
	} 

	/**
	 * Answers only SESSION_TYPE; any other requested ID is left out of the result.
	 */
	private SessionAttrs getStateAttrs( String[] attrIDs ) throws SessionException
	{
		SessionAttrs attrs = new SessionAttrs();
		for ( int i = 0; i < attrIDs.length; i++ ) {
			if ( Session.SESSION_TYPE_ATTR_ID.equals( attrIDs[ i ] ) ) {
				attrs.modify( Session.SESSION_TYPE_ATTR_ID, "SERVER" );
			}
		}
		return attrs;
	}

	public SessionEnumerator search( SessionAttrs attrSet)
		throws SessionException
	{
		throw new InvalidStateException( "Terminal node" );
	}

	public SessionService getService(String iid) throws SessionException
	{
		// The boolean result is ignored, but a connection failure inside the call still
		// invalidates the session and throws.
		isAuthenticated();

		try {

			// IDs must match exactly; any ID not listed falls through to the parent's getService.
			if (iid.equals("com.novell.service.session.xplat.Shibboleth.534154414E") ) {
				return new BinderyShibboleth(  attachedSession  );
			}
			if ( iid.equals("com.novell.service.session.xplat.PersistenceService.5065726379") ) {
				return  new BinderyServerPersistenceService( attachedSession );
			}
			if ( iid.equals( "com.novell.service.session.xplat.CallsService.4461766964") ) {
				return( new CallsServiceImpl( connection ) );
			}
			if ( iid.equals( "com.novell.service.session.xplat.SemaphoreService.991456662A") ) {
				return( new SemaphoreServiceImpl( connection) );
			}

		} catch( NSIException e ) {
			throw InvalidSessionState.makeInvalid(attachedSession,  e );
		}
		// For all others go back to the ancester
		return super.getService(iid);
	}

	// Authenticatable interface

	public void authenticate(String authEntryID)
		throws SessionException
	{

		// Refuses a second login, then logs in through an identity bound to this connection's
		// handle.
		if(isAuthenticated()) {
			throw new AlreadyAuthenticatedException();
		}
		
		Identity id = createIdentity( authEntryID );
		Authenticator.login( id );
	}

	public void unauthenticate()
		throws SessionException
	{

		if(!isAuthenticated()) {
			throw new NotAuthenticatedException();
		}

		// The identity is built from the user name currently on the connection, not from a
		// caller-supplied ID.
		Identity id = createIdentity( getName() );
		Authenticator.logout( id );
	}

	public boolean isAuthenticated()
		throws SessionException
	{
		try {
			// Only a value of exactly 1 counts as authenticated; every other value returns false.
			int state = xplatUtil.getInfoValue( getConnection(), 1 );
		
			if(state != 1) {
				return( false );
			} else {
				return( true );
			}

		} catch( NSIException e ) {
			throw InvalidSessionState.makeInvalid(attachedSession,  e );
		}
	}

	public String getName() throws SessionException
	{
		return xplatUtil.getUserName( connection );
	}

	public Identity createIdentity( String authEntryID )
		throws SessionException
	{
		BinderyIdentity id = null;
		try {

			BinderyIdentityScope scope = new BinderyIdentityScope( getDomainName() );
			id = new BinderyIdentity( authEntryID, scope );
			id.setConnectionHandle( xplatUtil.getHandle( getConnection() ) );
			SessionManager sm;
			// the root of the session hierarchy is the session manager
			Session s = this ;
			// Climbs to the root of the hierarchy; the cast below throws ClassCastException if the
			// root is not a SessionManager.
			while ( s.hasParent() ) {
				s = s.getParent();
			} 
			sm = ( SessionManager ) s ;
			id.setSessionManager(sm); 
			id.setSession( attachedSession ); 
		} catch (  KeyManagementException e )
                  {
                  	// Key errors from building the identity or setting its handle are wrapped, so
                  	// callers see only SessionException.
                  	throw new SessionException("Unable to instantiate Identity",e);
                  }
		return id;
	}

	public String toString() {
		StringBuffer ret = new StringBuffer();
		// Any failure while describing the connection is swallowed, leaving that part empty, so
		// toString never throws.
		try {		
			if( connection != null ) {
				ret.append( xplatUtil.toString( connection ));
			}
		}
		catch ( Exception e ){
			
		}
		return super.toString() + ":"+ret ;
	}

	protected void setConnection( Connection conn ) {
		connection = conn;
	}

	protected Connection getConnection() {
		return connection;
	}

}
