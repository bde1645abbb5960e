package com.novell.service.jncpv2.net;

import com.novell.service.session.SessionService;
import com.novell.service.session.xplat.NDSContext;

/**
 * Network service on its own duplicate of a session's context.
 */
public class AliasNetService implements SessionService
{
   protected NDSContext context;

   public AliasNetService(NDSContext context)
   {
      // The caller passes the duplicate context. It is kept as given, not copied.
      this.context = context;
   }
}
