/*
 * Checks how the encoding named in the XML declaration is read, through EncodingParser's static
 * helpers, the XMLUtils wrappers and a reusable parser instance. The static calls must close the
 * stream or reader they are given, and must return null when no encoding attribute is declared. An
 * instance keeps the last encoding it found until resetEncoding clears it.
 */
package com.mathworks.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;

public class EncodingParserTest {
  private static InputStream stream(String xml) {
    // The buffered wrapper is what lets a later read detect closing: ByteArrayInputStream.close
    // has no effect, whereas reading a closed BufferedInputStream throws IOException.
    return new BufferedInputStream(new ByteArrayInputStream(xml.getBytes()));
  }

  @Test
  public void readsTheDeclaredEncodingAndClosesTheInput() throws Exception {
    final InputStream in = stream("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a/>");
    assertEquals("ISO-8859-1", EncodingParser.getEncoding(in));
    final Reader reader = new StringReader("<?xml version=\"1.0\" encoding=\"UTF-16\"?><a/>");
    assertEquals("UTF-16", XMLUtils.getEncoding(reader));
    try {
      in.read();
      fail("stream left open");
    } catch (IOException expected) {
    }
    try {
      reader.read();
      fail("reader left open");
    } catch (IOException expected) {
    }
  }

  @Test
  public void nullWithoutADeclaredEncoding() {
    assertNull(XMLUtils.getEncoding(stream("<?xml version=\"1.0\"?><a/>")));
    assertNull(EncodingParser.getEncoding(new StringReader("<a/>")));
  }

  @Test
  public void instanceIsReusedAfterReset() throws Exception {
    final EncodingParser parser = new EncodingParser();
    try {
      parser.parse(new InputSource(stream("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a/>")));
    } catch (Exception e) {
      // the parse ends once the encoding is known
    }
    assertEquals("UTF-8", parser.getEncoding());
    parser.resetEncoding();
    assertNull(parser.getEncoding());
    parser.parse(new InputSource(stream("<a/>")));
    assertNull(parser.getEncoding());
  }
}
