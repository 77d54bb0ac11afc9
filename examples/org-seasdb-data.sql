-- Example org for SeasDBOrg on H2: creates the tables (org.sql) and fills them.
RUNSCRIPT FROM 'src/main/resources/seas/impl/seas/org.sql';
DELETE FROM ORG_UNIT; DELETE FROM ORG_ROLE; DELETE FROM ORG_PERSON; DELETE FROM ORG_UNIT_UNIT;
DELETE FROM ORG_UNIT_ROLE; DELETE FROM ORG_UNIT_PERSON; DELETE FROM ORG_ROLE_ROLE; DELETE FROM ORG_ROLE_PERSON;
INSERT INTO ORG_UNIT VALUES ('hq', 'Head Office', 'the company'), ('dev', 'Development', NULL),
  ('qa', 'Quality', NULL), ('ops', 'Operations', NULL);
INSERT INTO ORG_UNIT_UNIT VALUES ('root', 'hq'), ('hq', 'dev'), ('dev', 'qa'), ('hq', 'ops');
INSERT INTO ORG_ROLE VALUES ('mgr', 'Manager', NULL), ('eng', 'Engineer', NULL), ('lead', 'Team Lead', NULL);
INSERT INTO ORG_UNIT_ROLE VALUES ('hq', 'mgr'), ('dev', 'eng');
INSERT INTO ORG_ROLE_ROLE VALUES ('eng', 'lead');
-- alice: plain password alice123; bob: {SHA} of bob123
INSERT INTO ORG_PERSON VALUES ('p1', 'Alice', 'alice', 'alice123', NULL, 'alice@example.org', NULL, 1),
  ('p2', 'Bob', 'bob', '{SHA}CkK2udzVafmQ3N5A9P9zxaJOuQQ=', NULL, NULL, NULL, 0),
  ('p3', 'Carol', 'carol', 'carol123', NULL, NULL, NULL, 1), ('p4', 'Dan', 'dan', 'dan123', NULL, NULL, NULL, 0);
INSERT INTO ORG_UNIT_PERSON VALUES ('hq', 'p1'), ('dev', 'p2'), ('qa', 'p3'), ('ops', 'p4');
INSERT INTO ORG_ROLE_PERSON VALUES ('mgr', 'p1'), ('eng', 'p2'), ('lead', 'p2'), ('eng', 'p3');
