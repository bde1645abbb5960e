package com.novell.service.session.xplat;

import com.novell.service.session.SessionException;

import java.io.Serializable;

/**
 * A context handle of the requester.
 */
public class NativeContext implements Serializable
{
    public int contextHandle;

    /**
     * The handle is taken as given; nothing is opened here.
     */
    public NativeContext(int contextHandle)
    {
        this.contextHandle = contextHandle;
    }

    /**
     * Frees the context in the requester.
     */
    public void close() throws SessionException
    {
        Natives.freeContext(contextHandle);
    }

    public String toString()
    {
        // For example, handle 5 prints as "C=5".
        return "C=" + contextHandle;
    }
}
