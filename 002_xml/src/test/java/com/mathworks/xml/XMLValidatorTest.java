/*
 * Tests XMLValidator against a schema that declares only a string element called to. It covers
 * errors for a wrong root and for a document with no end tag, printing by the boolean validate
 * overload, and leaving an external entity unloaded. It also checks the exceptions for missing
 * input. System.out is swapped for a buffer inside a try, so it is restored even if an assertion
 * fails.
 */
package com.mathworks.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLValidatorTest {
  private static final String XSD =
      "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
      + "<xs:element name=\"to\" type=\"xs:string\"/></xs:schema>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String file(String name, String content) throws Exception {
    final File f = tmp.newFile(name);
    Files.writeString(f.toPath(), content);
    return f.getPath();
  }

  @Test
  public void validatesFilesAndPrintsTheErrors() throws Exception {
    final String schema = file("to.xsd", XSD);
    // from is not declared by the schema, and the quote in the file name tests quote doubling in
    // the escaped message.
    final String bad = file("bad's.xml", "<from/>");
    final XMLValidator.ValidationResults results = XMLValidator.validateFile(bad, schema);
    assertTrue(results.hasErrors());
    final String simple = results.getSimpleStringMessage();
    assertTrue(simple, simple.startsWith(
        "XML file " + bad + " failed validation against " + schema + ".\n\n"));
    final String message = results.getErrorMessage();
    assertFalse(message.contains("\n"));
    assertTrue(message, message.contains("bad''s.xml") && message.contains("\\n\\n"));
    // An unterminated document is reported as a validation error rather than thrown.
    assertTrue(XMLValidator.validateFile(file("broken.xml", "<to>"), schema).hasErrors());

    final PrintStream out = System.out;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      // With the flag true, validate returns false for the bad file and prints the readable
      // message followed by the platform line separator; a valid file prints nothing.
      assertFalse(XMLValidator.validate(bad, schema, true));
      assertEquals(simple + System.lineSeparator(), printed.toString());
      printed.reset();
      assertTrue(XMLValidator.validate(file("good.xml", "<to>x</to>"), schema, true));
      assertEquals("", printed.toString());
    } finally {
      System.setOut(out);
    }
  }

  @Test
  public void doesNotLoadExternalEntities() throws Exception {
    // The entity points at a file that is never created, so if the validator loaded it the
    // document would fail; a result with no errors shows the entity was left unread.
    final String xml = file("e.xml", "<!DOCTYPE to [<!ENTITY e SYSTEM \""
        + new File(tmp.getRoot(), "missing.txt").toURI() + "\">]><to>&e;</to>");
    final XMLValidator.ValidationResults results = XMLValidator.validateFile(xml, file("to.xsd", XSD));
    assertFalse(results.getSimpleStringMessage(), results.hasErrors());
  }

  @Test
  public void validatesStreamsAndRefusesMissingInput() throws Exception {
    final XMLValidator.ValidationResults results = XMLValidator.validate(
        new ByteArrayInputStream("<from/>".getBytes()), new ByteArrayInputStream(XSD.getBytes()));
    assertTrue(results.getSimpleStringMessage().startsWith(
        "XML input stream failed validation against the schema input stream."));
    try {
      XMLValidator.validate(null, new ByteArrayInputStream(XSD.getBytes()));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // A missing XML file surfaces as FileNotFoundException naming the file, unlike the null
      // input above, which raises IllegalArgumentException.
      XMLValidator.validateFile(tmp.getRoot() + "/none.xml", file("s.xsd", XSD));
      fail();
    } catch (FileNotFoundException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("none.xml"));
    }
  }
}
