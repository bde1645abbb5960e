package com.novell.service.session.nds;

import com.novell.service.session.spi.SessionImpl;
import com.novell.service.session.spi.SessionState;
import com.novell.service.session.xplat.XplatUtil;

/**
 * The base of the directory session states.
 */
public abstract class NDSSessionState extends SessionState
{
   /** One XplatUtil serves all directory states. */
   private static final XplatUtil XPLAT_UTIL = new XplatUtil();

   protected XplatUtil xplatUtil;

   public NDSSessionState(SessionImpl session)
   {
      super(session);
      // Every directory state shares this one instance, so XplatUtil must serve all of them.
      xplatUtil = XPLAT_UTIL;
   }
}
