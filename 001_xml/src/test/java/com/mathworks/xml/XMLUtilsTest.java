/*
 * Covers the XMLUtils static helpers end to end. These are serialising from several source and
 * result kinds, XSLT transforms built from a modified identity stylesheet, and creating documents
 * with namespaces and doctypes. The rest are parsing from files, URL strings, input sources and
 * concurrent streams, turning file paths into file URLs, replacing element text recursively, and
 * probing the first element of a stream. Each test runs real XML through the helpers and checks
 * the output, or the exact message or exception type for input a helper refuses.
 */
package com.mathworks.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtilsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static InputStream stream(String xml) {
    return new ByteArrayInputStream(xml.getBytes());
  }

  /**
   * Creates the file in the per-test folder; Files.writeString writes UTF-8.
   */
  private File file(String name, String content) throws Exception {
    final File f = tmp.newFile(name);
    Files.writeString(f.toPath(), content);
    return f;
  }

  @Test
  public void serializesEachKindAndRefusesOthers() throws Exception {
    final Document doc = XMLUtils.parse(stream("<a><b>x</b></a>"));
    final StringWriter writer = new StringWriter();
    // The encoding name passed here must appear in the XML declaration of the output.
    XMLUtils.serializeXML(doc, writer, "ISO-8859-1");
    assertTrue(writer.toString(), writer.toString().contains("encoding=\"ISO-8859-1\""));

    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XMLUtils.serializeXML(new StringReader("<a><b>x</b></a>"), bytes);
    assertTrue(bytes.toString().contains("<b>x</b>"));

    final File out = tmp.newFile("out.xml");
    // Round trip: the InputSource is written to a file, then that file is serialised into the root
    // element of a new document, where c must become the first child.
    XMLUtils.serializeXML(new InputSource(new StringReader("<c/>")), out);
    final Document copy = XMLUtils.createDocument("root");
    XMLUtils.serializeXML(out, copy.getDocumentElement());
    assertEquals("c", copy.getDocumentElement().getFirstChild().getNodeName());

    try {
      // An object that is not a recognised source kind is refused with a fixed message, and the
      // same holds for an unrecognised result kind below.
      XMLUtils.serializeXML(new Object(), writer);
      fail();
    } catch (Exception e) {
      assertEquals("Unrecognized XSLT Source type", e.getMessage());
    }
    try {
      XMLUtils.serializeXML(doc, new Object());
      fail();
    } catch (Exception e) {
      assertEquals("Unrecognized XSLT Result type", e.getMessage());
    }
  }

  @Test
  public void transformsWithStylesheets() throws Exception {
    // The given template is wrapped in a stylesheet that copies the rest of the input, so only b
    // is renamed to c while a and the text x survive.
    final String xsl = XMLUtils.modifiedIdentityTransformation(
        "<xsl:template match=\"b\"><c><xsl:apply-templates/></c></xsl:template>");
    assertTrue(XMLUtils.transform("<a><b>x</b></a>", xsl).contains("<a><c>x</c></a>"));

    final File xml = file("in.xml", "<a><b>y</b></a>");
    final File dest = tmp.newFile("dest.xml");
    XMLUtils.transform(xml, xsl, dest);
    assertTrue(Files.readString(dest.toPath()).contains("<c>y</c>"));
    // The same stylesheet is given first as a string and then as a file; each call overwrites dest
    // and must produce the same result.
    XMLUtils.transform(xml, file("s.xsl", xsl), dest);
    assertTrue(Files.readString(dest.toPath()).contains("<c>y</c>"));

    try {
      // A truncated stylesheet must surface as IllegalStateException.
      XMLUtils.transform("<a/>", "<xsl:stylesheet");
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void createsDocuments() throws Exception {
    assertEquals("r", XMLUtils.createDocument("r").getDocumentElement().getTagName());
    // With the qualified name p:r, the element takes the namespace URI passed first.
    assertEquals("urn:x", XMLUtils.createDocument("urn:x", "p:r").getDocumentElement().getNamespaceURI());
    final DocumentType type = XMLUtils.createDocumentType("r", "-//P//EN", "r.dtd");
    assertEquals("r.dtd", XMLUtils.createDocument("urn:x", "r", type).getDoctype().getSystemId());
    // The four-argument form builds the doctype from the public and system identifiers, in place
    // of a DocumentType object.
    assertEquals("-//P//EN",
        XMLUtils.createDocument("urn:x", "r", "-//P//EN", "r.dtd").getDoctype().getPublicId());
  }

  @Test
  public void parsesEachInputKindAndRefusesOthers() throws Exception {
    final File f = file("p.xml", "<p>1</p>");
    assertEquals("1", XMLUtils.parse(f).getDocumentElement().getTextContent());
    assertEquals("1", XMLUtils.parse(f.toURI().toString()).getDocumentElement().getTextContent());
    assertEquals("p", XMLUtils.parse(new InputSource(new StringReader("<p/>"))).getDocumentElement().getTagName());
    final File latin = tmp.newFile("latin.xml");
    // In ISO-8859-1, é is the single byte 0xE9, which is not valid UTF-8 on its own, so reading
    // back é shows that parse honours the declared encoding.
    Files.write(latin.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><p>\u00e9</p>"
        .getBytes(StandardCharsets.ISO_8859_1));
    assertEquals("\u00e9", XMLUtils.parse(latin).getDocumentElement().getTextContent());

    // Four threads run 200 parses, and each document's text must match the index it was submitted
    // with, so results must not cross between concurrent calls.
    final ExecutorService pool = Executors.newFixedThreadPool(4);
    final List<Future<Document>> docs = new ArrayList<Future<Document>>();
    for (int i = 0; i < 200; i++) {
      final String text = Integer.toString(i);
      docs.add(pool.submit(() -> XMLUtils.parse(stream("<p>" + text + "</p>"))));
    }
    for (int i = 0; i < 200; i++) {
      assertEquals(Integer.toString(i), docs.get(i).get().getDocumentElement().getTextContent());
    }
    pool.shutdown();
    try {
      // A bare Reader is not an accepted parse input and is refused with a SAXException.
      XMLUtils.parse(new StringReader("<p/>"));
      fail();
    } catch (SAXException e) {
      assertEquals("Invalid parser input type", e.getMessage());
    }
  }

  @Test
  public void turnsFilePathsIntoUrls() {
    assertEquals("file:///C:/data/a.xml", XMLUtils.filePathAsUrl("C:/data/a.xml"));
    assertEquals("file:///\\\\\\server\\a.xml", XMLUtils.filePathAsUrl("\\\\server\\a.xml"));
    assertEquals("file:///tmp/a.xml", XMLUtils.filePathAsUrl("/tmp/a.xml"));
  }

  @Test
  public void replacesMatchingTextAtAnyDepth() throws Exception {
    final Document doc = XMLUtils.parse(stream("<a><n> old </n><b><n>old</n><n>keep</n></b></a>"));
    // Both n elements whose text is old, at depth one and depth two, get new, even the one padded
    // with spaces, whose whole text is replaced; keep stays, giving newnewkeep.
    XMLUtils.replaceTextRecursively(doc, doc, "n", "old", "new");
    assertEquals("newnewkeep", doc.getDocumentElement().getTextContent());
  }

  @Test
  public void checksTheFirstElementOnly() throws Exception {
    // The XML declaration does not count as an element, so a is found first; b is only a child and
    // does not match.
    assertTrue(XMLUtils.startsWithElement("a", stream("<?xml version=\"1.0\"?><a><b/></a>")));
    assertFalse(XMLUtils.startsWithElement("b", stream("<a><b/></a>")));
    final File dtd = file("a.dtd", "<!ELEMENT a EMPTY>");
    // A doctype before the root makes the check fail even though the root is a; the DTD is a real
    // file, so the result cannot come from a missing reference.
    assertFalse(XMLUtils.startsWithElement("a",
        stream("<!DOCTYPE a SYSTEM \"" + dtd.toURI() + "\"><a/>")));
    try {
      // A null element name or a null stream is refused with IllegalArgumentException.
      XMLUtils.startsWithElement(null, stream("<a/>"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      XMLUtils.startsWithElement("a", null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
