/*
 * Builds session managers the way callers configure them: both initial session factories,
 * colon-separated under one key, plus an optional password. It also reads a single attribute from
 * a session.
 */
package com.novell.service.session;

import javax.naming.Context;

/**
 * Session managers as a caller makes them: both initial session factories, and a password.
 */
public class TestSessions
{
    public static SessionManager manager(String password)
    {
        SessionEnv env = new SessionEnv();
        env.put("com.novell.service.session.spi.InitialSessionFactory",
            "com.novell.service.session.nds.NDSInitialSessionFactory:"
            + "com.novell.service.session.bindery.BinderyInitialSessionFactory");
        // With a null password no credential is set, so later authentication by name has no
        // password to use.
        if (password != null) {
            env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return SessionManagerFactory.getSessionManager(env);
    }

    public static Object attr(Session session, String id) throws SessionException
    {
        // Only the one id is requested, so the lookup does not fetch the whole attribute set.
        return session.getAttributes(new String[] { id }).getValue(id);
    }
}
