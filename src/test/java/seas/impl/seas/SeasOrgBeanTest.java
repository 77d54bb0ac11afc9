/*
 * Checks the select statements SeasOrgBean builds from the org.xml mapping. Each mapped column
 * appears as 'COLUMN as key', and string values are quoted with doubled single quotes. A numeric
 * field goes unquoted, an empty value also matches null, and an extra condition is joined with
 * and.
 */
package seas.impl.seas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The SQL SeasOrgBean builds from the mapping in org.xml.
 */
public class SeasOrgBeanTest {

  @Test
  public void selectsMappedColumns() {
    String[] keys = { "unit", "role", "person", "unit_unit", "unit_role", "unit_person", "role_role", "role_person" };
    for (int i = 0; i < keys.length; i++)
      assertNotNull(keys[i], SeasOrgUtil.getOrgBean(keys[i]));
    assertEquals("root", SeasDBOrg.UNIT_ROOT_ID);

    SeasOrgBean person = SeasOrgUtil.getOrgBean("person");
    String sql = person.getQuerySQL("account", "o'cy");
    assertTrue(sql, sql.startsWith("select ") && sql.endsWith(" from ORG_PERSON where ACCOUNT = 'o''cy'"));
    Set expected = new HashSet(Arrays.asList(new String[] { "PERSON_ID as id", "PERSON_NAME as name",
        "ACCOUNT as account", "PASSWORD as password", "DESCRIPTION as description", "EMAIL as email",
        "MOBILE_PHONE as mobilephone", "SEX as sex" }));
    // The select list is compared as a set, so column order does not matter; substring(7) skips
    // 'select '.
    assertEquals(expected, new HashSet(Arrays.asList(sql.substring(7, sql.indexOf(" from ")).split(","))));
    assertTrue(person.getQuerySQL("sex", "1").endsWith(" where SEX = 1"));
    assertTrue(SeasOrgUtil.getOrgBean("unit_unit").getQuerySQL("child", "")
        .endsWith(" from ORG_UNIT_UNIT where (CHILD_ID = '' or CHILD_ID is null)"));

    // The bean comes from SeasOrgUtil and may be shared, so the condition is reset in finally to
    // keep other lookups unaffected.
    person.setCondition("SEX = 1");
    try {
      assertTrue(person.getQuerySQL("account", "ann").endsWith(" where ACCOUNT = 'ann' and SEX = 1"));
      assertTrue(person.getQuerySQL(null).endsWith(" from ORG_PERSON where SEX = 1"));
    } finally {
      person.setCondition(null);
    }
  }
}
