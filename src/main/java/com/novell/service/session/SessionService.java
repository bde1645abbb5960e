package com.novell.service.session;

/**
 * Marks a service that a session hands out by its id.
 */
public interface SessionService
{
}
