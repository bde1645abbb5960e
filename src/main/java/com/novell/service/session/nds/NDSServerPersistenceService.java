package com.novell.service.session.nds;

import com.novell.service.session.SessionService;
import com.novell.service.session.spi.SessionImpl;

/**
 * The persistence service of a directory server session.
 */
public class NDSServerPersistenceService implements SessionService
{
   protected SessionImpl session;

   public NDSServerPersistenceService(SessionImpl session)
   {
      // The session is kept as given, not copied.
      this.session = session;
   }
}
