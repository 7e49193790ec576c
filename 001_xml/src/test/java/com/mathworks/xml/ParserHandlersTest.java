/*
 * Exercises the two custom SAX handlers. EntityResolverMW maps system identifiers under a
 * configured world namespace onto a local namespace and can print what it resolves. ErrorHandlerMW
 * turns errors and fatal errors into SAXExceptions that name the line, and prints warnings to
 * standard error. The resolver's settings are static, so each test changes global state, and the
 * After method puts back the namespaces, the message switch and both system streams.
 */
package com.mathworks.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ParserHandlersTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The streams are captured when the test object is built, before any test redirects them, so
   * restore can reinstate them.
   */
  private final PrintStream out = System.out;
  private final PrintStream err = System.err;

  @After
  public void restore() {
    System.setOut(out);
    System.setErr(err);
    // The static resolver settings outlive a single test; without this reset, a later parse in the
    // same JVM would still map to this test's deleted temporary folder.
    EntityResolverMW.setWorldNamespace(null);
    EntityResolverMW.setLocalNamespace(null);
    EntityResolverMW.setResolverMessages(true);
  }

  /**
   * Swaps System.out when the flag is true, or System.err when it is false, for an autoflushing
   * stream over a fresh buffer, so the printed text can be read straight from the returned buffer.
   */
  private static ByteArrayOutputStream capture(boolean stdout) {
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    if (stdout) {
      System.setOut(new PrintStream(buffer, true));
    } else {
      System.setErr(new PrintStream(buffer, true));
    }
    return buffer;
  }

  private static String parseWithResolver() throws Exception {
    final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    builder.setEntityResolver(new EntityResolverMW());
    // The entity greeting is declared only in the external DTD, so the text hello can appear only
    // if the resolver supplied the local r.dtd for that system identifier.
    return XMLUtils.parse(new InputSource(new StringReader(
        "<!DOCTYPE r SYSTEM \"http://example.invalid/dtd/r.dtd\"><r>&greeting;</r>")), builder)
        .getDocumentElement().getTextContent();
  }

  @Test
  public void resolverRedirectsToTheLocalCopy() throws Exception {
    Files.writeString(tmp.newFile("r.dtd").toPath(), "<!ENTITY greeting \"hello\">");
    EntityResolverMW.setWorldNamespace("http://example.invalid/dtd/");
    EntityResolverMW.setLocalNamespace(tmp.getRoot().toURI().toString());

    final ByteArrayOutputStream printed = capture(true);
    assertEquals("hello", parseWithResolver());
    assertTrue(printed.toString().contains("Validating against: http://example.invalid/dtd/r.dtd"));
    assertTrue(printed.toString().contains("Using local copy: file:"));

    // Clearing the buffer lets the second parse show that, with messages off, resolution still
    // works but nothing is printed.
    printed.reset();
    EntityResolverMW.setResolverMessages(false);
    assertEquals("hello", parseWithResolver());
    assertEquals("", printed.toString());
  }

  @Test
  public void errorHandlerThrowsErrorsAndPrintsWarnings() throws Exception {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Validation must be on for the DTD content model to be checked, so the undeclared child x
    // raises a recoverable validity error rather than a fatal one.
    factory.setValidating(true);
    final DocumentBuilder builder = factory.newDocumentBuilder();
    builder.setErrorHandler(new ErrorHandlerMW());
    try {
      builder.parse(new InputSource(new StringReader(
          "<!DOCTYPE r [<!ELEMENT r EMPTY>]>\n<r>\n<x/></r>")));
      fail("invalid document accepted");
    } catch (SAXException e) {
      assertEquals("Error on line 3", e.getMessage());
      assertTrue(e.getCause() instanceof SAXParseException);
    }
    try {
      builder.parse(new InputSource(new StringReader("<!DOCTYPE r [<!ELEMENT r ANY>]>\n<r>\n</x>")));
      fail("malformed document accepted");
    } catch (SAXException e) {
      // A mismatched end tag breaks well-formedness, so it goes through the fatal path with its
      // own message prefix.
      assertEquals("Fatal error on line 3", e.getMessage());
      assertTrue(e.getCause() instanceof SAXParseException);
    }

    final ByteArrayOutputStream printed = capture(false);
    new ErrorHandlerMW().warning(new SAXParseException("odd", null, null, 7, 1));
    assertTrue(printed.toString().startsWith("Warning about line 7: "));
  }
}
