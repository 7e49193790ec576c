/*
 * Checks XMLValidator against W3C XML Schemas, by file path and by stream, with one schema or
 * several. NOTE_XSD and TO_XSD split one document across two target namespaces. note in urn:n must
 * hold one element from urn:t, and TO_XSD types that to element as an integer, so a note needs
 * both schemas to validate. ValidationResults is checked for its error count, a readable message
 * and an escaped single-line message.
 */
package com.mathworks.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLValidatorTest {
  private static final String NOTE_XSD =
      "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:n\">"
      + "<xs:element name=\"note\"><xs:complexType><xs:sequence>"
      + "<xs:any namespace=\"urn:t\"/></xs:sequence></xs:complexType></xs:element></xs:schema>";
  private static final String TO_XSD =
      "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:t\">"
      + "<xs:element name=\"to\" type=\"xs:int\"/></xs:schema>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String file(String name, String content) throws Exception {
    final File f = tmp.newFile(name);
    Files.writeString(f.toPath(), content);
    return f.getPath();
  }

  /**
   * note("1") is valid, while any non-integer text inside to breaks TO_XSD.
   */
  private static String note(String to) {
    return "<n:note xmlns:n=\"urn:n\"><to xmlns=\"urn:t\">" + to + "</to></n:note>";
  }

  private static InputStream stream(String xml) {
    return new ByteArrayInputStream(xml.getBytes());
  }

  @Test
  public void validatesFilesAgainstSeveralSchemas() throws Exception {
    final Vector<String> schemas = new Vector<String>();
    schemas.add(file("note.xsd", NOTE_XSD));
    schemas.add(file("to.xsd", TO_XSD));
    assertFalse(XMLValidator.validateFile(file("good.xml", note("1")), schemas).hasErrors());

    // The quote in the file name lets the escaped message be checked for quote doubling.
    final String bad = file("bad's.xml", note("x"));
    final XMLValidator.ValidationResults results = XMLValidator.validateFile(bad, schemas);
    // Exactly two errors are expected from the single bad value x.
    assertEquals(2, results.getErrors().size());
    final String simple = results.getSimpleStringMessage();
    // The readable message names the file, lists every schema joined by a comma and a space, and
    // then leaves a blank line before the errors.
    assertTrue(simple, simple.startsWith("XML file " + bad + " failed validation against "
        + schemas.get(0) + ", " + schemas.get(1) + ".\n\n"));
    // Guards against the schema list being printed as a raw Java array.
    assertFalse(simple.contains("[Ljava"));

    final String message = results.getErrorMessage();
    // The escaped message stays on one line, with each newline written as backslash n and each
    // single quote doubled, as in bad''s.xml.
    assertFalse(message.contains("\n"));
    assertTrue(message, message.contains("bad''s.xml") && message.contains("\\n\\n"));
    // TO_XSD alone does not declare note, so validating against only the second schema also fails.
    assertTrue(XMLValidator.validateFile(bad, schemas.get(1)).hasErrors());
  }

  @Test
  public void validatesStreamsAndRefusesMissingInput() throws Exception {
    final Vector<InputStream> schemas = new Vector<InputStream>();
    schemas.add(stream(NOTE_XSD));
    schemas.add(stream(TO_XSD));
    assertFalse(XMLValidator.validate(stream(note("2")), schemas).hasErrors());
    final XMLValidator.ValidationResults results =
        XMLValidator.validate(stream("<to xmlns=\"urn:t\">x</to>"), stream(TO_XSD));
    assertTrue(results.getSimpleStringMessage().startsWith(
        "XML input stream failed validation against the schema input stream."));

    try {
      XMLValidator.validate(null, stream(TO_XSD));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // The casts pick the single-schema overloads, because a bare null would match both the
      // single and the Vector forms.
      XMLValidator.validate(stream(note("2")), (InputStream) null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      XMLValidator.validateFile(file("n.xml", note("2")), (String) null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
