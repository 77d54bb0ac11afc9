/*
 * Stand-in for the org-management host's interface com.neusoft.orgman.search.PersonSearcher,
 * written from its callers in this project (UNOrg.getPersonSeacher in seas.org). Not the host's code.
 */
package com.neusoft.orgman.search;

/**
 * The host's person searcher; callers here only hand it on, none of its members are used.
 */
public interface PersonSearcher {
}
