package com.novell.service.session.bindery;

import com.novell.service.session.SessionService;
import com.novell.service.session.spi.SessionImpl;

/**
 * The persistence service of a bindery server session.
 */
public class BinderyServerPersistenceService implements SessionService
{
	protected SessionImpl session;

	public BinderyServerPersistenceService(SessionImpl session)
	{
		// The session is kept as given, not copied.
		this.session = session;
	}
}
