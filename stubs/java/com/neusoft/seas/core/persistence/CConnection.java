/*
 * Stand-in for the SEAS core pooled connection (com.neusoft.seas.core.persistence.CConnection),
 * written from its callers in this project: SeasDBOrg, SeasDBUnit, SeasDBRole, SeasDBPerson
 * (createStatement, and SeasOrgUtil.close closing it as a java.sql.Connection). Not the SEAS product code.
 */
package com.neusoft.seas.core.persistence;

import java.sql.Connection;

/**
 * A connection handed out by CDBPool.
 */
public interface CConnection extends Connection {
}
