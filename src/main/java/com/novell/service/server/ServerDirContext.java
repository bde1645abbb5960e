/*
 * Gives JNDI access to a server session's attributes, taking everything from the environment table
 * given to the constructor: the session under "java.naming.session" and the path under the
 * provider URL. All four getAttributes overloads reduce their name to an is-empty flag and pass it
 * to attrs, which reads the session and copies its attributes into BasicAttributes. Every other
 * Context and DirContext method throws a new OperationNotSupportedException from one shared
 * helper, so only the empty name's attributes are ever reachable.
 */
package com.novell.service.server;

import com.novell.service.session.Session;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionException;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * A read-only directory context on a server session, made by
 * <code>ServerObjectFactory</code>. Only the attributes of the context
 * itself (the empty name) can be read; they are the session's attributes.
 * Every other operation throws <code>OperationNotSupportedException</code>.
 */
public class ServerDirContext implements DirContext
{
    /**
     * The caller's own table, not a copy, so later changes the caller makes to it are seen here.
     */
    private Hashtable env;

    /**
     * @param env holds the server session under "java.naming.session" and
     * its path under <code>Context.PROVIDER_URL</code>
     */
    public ServerDirContext(Hashtable env)
    {
        this.env = env;
    }

    /**
     * Returns that same table, so changes made through it reach this context too.
     */
    public Hashtable getEnvironment() { return env; }

    /** @return the session path */
    public String getNameInNamespace() { return (String)env.get(Context.PROVIDER_URL); }

    /** Nothing to release: the session belongs to its session manager. */
    public void close() {}

    /**
     * A Name counts as empty when it has no components, so any non-empty name is refused.
     */
    public Attributes getAttributes(Name name) throws NamingException { return attrs(name.isEmpty(), null); }
    /**
     * Only the exact string "" is the empty name here; a null string fails the equals check and is
     * refused.
     */
    public Attributes getAttributes(String name) throws NamingException { return attrs("".equals(name), null); }
    public Attributes getAttributes(Name name, String[] ids) throws NamingException { return attrs(name.isEmpty(), ids); }
    public Attributes getAttributes(String name, String[] ids) throws NamingException { return attrs("".equals(name), ids); }

    /**
     * The session's attributes (those named by ids, or all when ids is null)
     * as BasicAttributes; only the empty name is supported.
     */
    private Attributes attrs(boolean empty, String[] ids) throws NamingException
    {
        // Checked first, so a refused name never touches the session.
        if (!empty) {
            throw no();
        }
        try {
            Session s = (Session)env.get("java.naming.session");
            // A null ids means all attributes; otherwise only the named ones are asked of the
            // session.
            SessionAttrs sa = (ids == null) ? s.getAttributes() : s.getAttributes(ids);
            BasicAttributes ba = new BasicAttributes();
            // Each id becomes a single-valued attribute; for example session attributes {A=1, B=x}
            // give BasicAttributes A: 1 and B: x. SessionAttrs never keeps null values, so no
            // attribute here is empty. The no-argument BasicAttributes matches ids
            // case-sensitively.
            for (Enumeration e = sa.getAttributeIDs(); e.hasMoreElements(); ) {
                String id = (String)e.nextElement();
                ba.put(new BasicAttribute(id, sa.getValue(id)));
            }
            return ba;
        } catch (SessionException e) {
            // Keeps the session's message and sets the original exception as root cause, so a
            // caller can still tell, say, an InvalidStateException apart.
            NamingException ne = new NamingException(e.getMessage());
            ne.setRootCause(e);
            throw ne;
        }
    }

    /**
     * Builds a fresh exception on each call so every throw carries its own stack trace.
     */
    private static OperationNotSupportedException no()
    {
        return new OperationNotSupportedException();
    }

    // Context
    public Object lookup(Name n) throws NamingException { throw no(); }
    public Object lookup(String n) throws NamingException { throw no(); }
    public void bind(Name n, Object o) throws NamingException { throw no(); }
    public void bind(String n, Object o) throws NamingException { throw no(); }
    public void rebind(Name n, Object o) throws NamingException { throw no(); }
    public void rebind(String n, Object o) throws NamingException { throw no(); }
    public void unbind(Name n) throws NamingException { throw no(); }
    public void unbind(String n) throws NamingException { throw no(); }
    public void rename(Name o, Name n) throws NamingException { throw no(); }
    public void rename(String o, String n) throws NamingException { throw no(); }
    public NamingEnumeration list(Name n) throws NamingException { throw no(); }
    public NamingEnumeration list(String n) throws NamingException { throw no(); }
    public NamingEnumeration listBindings(Name n) throws NamingException { throw no(); }
    public NamingEnumeration listBindings(String n) throws NamingException { throw no(); }
    public void destroySubcontext(Name n) throws NamingException { throw no(); }
    public void destroySubcontext(String n) throws NamingException { throw no(); }
    public Context createSubcontext(Name n) throws NamingException { throw no(); }
    public Context createSubcontext(String n) throws NamingException { throw no(); }
    public Object lookupLink(Name n) throws NamingException { throw no(); }
    public Object lookupLink(String n) throws NamingException { throw no(); }
    public NameParser getNameParser(Name n) throws NamingException { throw no(); }
    public NameParser getNameParser(String n) throws NamingException { throw no(); }
    public Name composeName(Name n, Name p) throws NamingException { throw no(); }
    public String composeName(String n, String p) throws NamingException { throw no(); }
    /**
     * Refused like removal, so the environment changes only through the table itself.
     */
    public Object addToEnvironment(String p, Object v) throws NamingException { throw no(); }
    public Object removeFromEnvironment(String p) throws NamingException { throw no(); }

    // DirContext
    public void modifyAttributes(Name n, int op, Attributes a) throws NamingException { throw no(); }
    /**
     * Modifications are refused for every name, the empty one included.
     */
    public void modifyAttributes(String n, int op, Attributes a) throws NamingException { throw no(); }
    public void modifyAttributes(Name n, ModificationItem[] m) throws NamingException { throw no(); }
    public void modifyAttributes(String n, ModificationItem[] m) throws NamingException { throw no(); }
    public void bind(Name n, Object o, Attributes a) throws NamingException { throw no(); }
    public void bind(String n, Object o, Attributes a) throws NamingException { throw no(); }
    public void rebind(Name n, Object o, Attributes a) throws NamingException { throw no(); }
    public void rebind(String n, Object o, Attributes a) throws NamingException { throw no(); }
    public DirContext createSubcontext(Name n, Attributes a) throws NamingException { throw no(); }
    public DirContext createSubcontext(String n, Attributes a) throws NamingException { throw no(); }
    public DirContext getSchema(Name n) throws NamingException { throw no(); }
    public DirContext getSchema(String n) throws NamingException { throw no(); }
    public DirContext getSchemaClassDefinition(Name n) throws NamingException { throw no(); }
    public DirContext getSchemaClassDefinition(String n) throws NamingException { throw no(); }
    /**
     * Searches are refused even on the empty name, whose attributes getAttributes can read.
     */
    public NamingEnumeration search(Name n, Attributes a, String[] r) throws NamingException { throw no(); }
    public NamingEnumeration search(String n, Attributes a, String[] r) throws NamingException { throw no(); }
    public NamingEnumeration search(Name n, Attributes a) throws NamingException { throw no(); }
    public NamingEnumeration search(String n, Attributes a) throws NamingException { throw no(); }
    public NamingEnumeration search(Name n, String f, SearchControls c) throws NamingException { throw no(); }
    public NamingEnumeration search(String n, String f, SearchControls c) throws NamingException { throw no(); }
    public NamingEnumeration search(Name n, String f, Object[] a, SearchControls c) throws NamingException { throw no(); }
    public NamingEnumeration search(String n, String f, Object[] a, SearchControls c) throws NamingException { throw no(); }
}
