/*
 * Checks that SeasObjectParser turns an objects XML into a list of SeasObject with type id, type
 * name, typed properties and nested children. It also checks how SeasObject finds a property and
 * how it answers missing fields and malformed input.
 */
package seas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class SeasObjectParserTest {

  static final String XML = "<objects>"
      + "<object typeId='1201' type='案卷'>"
      + "<property fieldName='IOBJECT' name='iobject' type='int' value='7'/>"
      + "<property fieldName='DH' name='档号' type='string' value='2005-1-001'/>"
      + "<property fieldName='RQ' name='日期' type='date' value='2005-03-04'/>"
      + "<object typeId='1202' type='文件'><property fieldName='TM' name='题名' type='string' value='t'/></object>"
      + "</object>"
      + "<object typeId='1201' type='案卷'><property fieldName='DH' name='档号' value='2005-1-002'/></object>"
      + "</objects>";

  @Test
  public void parsesObjectsWithFieldsTypesAndChildren() throws Exception {
    List list = SeasObjectParser.parse(XML);
    assertEquals(2, list.size());
    SeasObject first = (SeasObject) list.get(0);
    assertEquals(1201, first.getObjectTypeId());
    assertEquals("案卷", first.getObjectType());
    // A property is found by its name here and below by its fieldName, either as written (DH) or
    // in lower case (rq).
    assertEquals(7, first.getInteger("iobject"));
    assertEquals("2005-1-001", first.getString("DH"));
    assertEquals("2005-03-04", new java.text.SimpleDateFormat("yyyy-MM-dd").format(first.getDate("rq")));
    SeasObject child = (SeasObject) first.getChildren().get(0);
    assertEquals(1202, child.getObjectTypeId());
    assertEquals("t", child.getString("TM"));
    // An object without child elements has null children, not an empty list.
    assertNull(((SeasObject) list.get(1)).getChildren());
  }

  @Test
  public void looksUpFieldsByNameAndSuffix() {
    SeasObject o = (SeasObject) SeasObjectParser.parse(XML).get(0);
    assertEquals("2005-1-001", o.getString("档号"));
    // The part up to the dot is dropped, so 't.dh' finds field DH.
    assertEquals("2005-1-001", o.getString("t.dh"));
    assertNull(o.getString("missing"));
    SeasObject plain = new SeasObject();
    plain.setString("dh", "x");
    assertNull(plain.getString("missing"));
    // A missing name gives null both before and after getFields is called.
    plain.getFields();
    assertNull(plain.getString("missing"));
  }

  @Test
  public void answersNullForMalformedXml() {
    // Malformed XML gives null instead of throwing.
    assertNull(SeasObjectParser.parse("<objects><object>"));
  }
}
