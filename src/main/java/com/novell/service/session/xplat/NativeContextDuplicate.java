package com.novell.service.session.xplat;

/**
 * A context duplicated onto one connection, which it holds under context key 8.
 */
public class NativeContextDuplicate extends NativeContext
{
    public NativeContextDuplicate(int contextHandle)
    {
        // The same handle rules as NativeContext; only the type tells them apart.
        super(contextHandle);
    }
}
