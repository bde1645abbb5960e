package com.novell.service.session.nds;

import com.novell.service.session.SessionService;
import com.novell.service.session.spi.SessionImpl;

/**
 * The persistence service of a directory tree session.
 */
public class NDSTreePersistenceService implements SessionService
{
   protected SessionImpl session;

   public NDSTreePersistenceService(SessionImpl session)
   {
      // The session is kept as given, not copied.
      this.session = session;
   }
}
