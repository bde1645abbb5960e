package com.novell.service.jncp;

import com.novell.service.session.SessionException;

/**
 * A failure reported by the requester, with its completion code.
 */
public class NSIException extends SessionException
{
   private int ccode;

   public NSIException(String message, int ccode)
   {
      // The code is appended to the message, so "Failed" with code 35 reads "Failed (35)".
      super(message + " (" + ccode + ")");
      this.ccode = ccode;
   }

   /**
    * @return the completion code of the failed request
    */
   public int getCCode()
   {
      return ccode;
   }
}
