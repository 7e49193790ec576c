/*
 * Checks DocumentMW, a DOM document built from a root tag and optional public and system doctype
 * identifiers. The doctype must survive construction and be written back out by
 * XMLUtils.serializeXML. The two-argument createElement must yield an element holding the given
 * text, and a null root tag must leave the document without a document element.
 */
package com.mathworks.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Element;

public class DocumentMWTest {
  @Test
  public void keepsAndWritesTheDoctype() throws Exception {
    final DocumentMW doc = new DocumentMW("book", "-//Example//DTD Book//EN", "book.dtd");
    final Element title = doc.createElement("title", "XML");
    doc.getDocumentElement().appendChild(title);
    assertEquals("book.dtd", doc.getDoctype().getSystemId());
    assertEquals("XML", title.getTextContent());

    final StringWriter out = new StringWriter();
    XMLUtils.serializeXML(doc, out);
    // Passing the output as the message shows the whole serialized text on failure; the doctype
    // line must carry the public identifier before the system identifier.
    assertTrue(out.toString(), out.toString().contains(
        "<!DOCTYPE book PUBLIC \"-//Example//DTD Book//EN\" \"book.dtd\">"));
    assertTrue(out.toString().contains("<title>XML</title>"));
  }

  @Test
  public void nullRootGivesAnEmptyDocument() {
    assertNull(new DocumentMW(null).getDocumentElement());
    assertEquals("r", new DocumentMW("r").getDocumentElement().getTagName());
  }
}
