package com.novell.service.session.bindery;

import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.spi.SessionState;
import com.novell.service.session.xplat.XplatUtil;

/**
 * The base of the bindery session states.
 */
public abstract class BinderySessionState extends SessionState
{
	/** One XplatUtil serves all bindery states. */
	private static final XplatUtil XPLAT_UTIL = new XplatUtil();

	protected XplatUtil xplatUtil;

	public BinderySessionState(SessionImpl session)
	{
		super(session);
		// Every bindery state shares this one instance, so XplatUtil must serve them all.
		xplatUtil = XPLAT_UTIL;
	}
}
