package com.mathworks.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * EntityResolverMW is used by the DOM XML validation calls to redirect the
 * web resolution of a DTD or schema URL to a locally installed copy.
 * 
 * When both the WorldNamespace and the LocalNamespace are set, every
 * occurrence of the WorldNamespace in a system ID is replaced by the
 * LocalNamespace before the entity is opened.
 */
public class EntityResolverMW implements EntityResolver {
  private static boolean sShowResolverMessages = true;
  private static String sWorldNamespace = null;
  private static String sLocalNamespace = null;

  /**
   * Entity resolution. Takes a SystemID and maps it to an InputSource.
   * If the namespaces are set, the web reference is redirected to the local
   * copy.
   * 
   * @param publicID Ignored.
   * 
   * @param systemID The URL to resolve.
   * 
   * @return A new InputSource reading from the (possibly redirected) URL.
   * 
   * @throws SAXException SAX Exception.
   * 
   * @throws IOException I/O exception.
   */
  public InputSource resolveEntity(String publicID, String systemID)
      throws SAXException, IOException {
    if (sShowResolverMessages) {
      System.out.println("Validating against: " + replace(systemID, "\\", "/"));
    }

    String url = systemID;

    if ((getLocalNamespace() != null) && (getWorldNamespace() != null)) {
      url = replace(url, getWorldNamespace(), getLocalNamespace());

      if (sShowResolverMessages) {
        System.out.println("Using local copy: " + replace(url, "\\", "/"));
      }
    }

    return urlToInputSource(new URL(url));
  }

  /**
   * Converts a URL to an InputSource.
   * 
   * @param u URL to process.
   * 
   * @return A new input source.
   * 
   * @throws IOException I/O exception.
   */
  static private InputSource urlToInputSource(URL u) throws IOException {
    try {
      InputStream stream = u.openStream();
      return new InputSource(stream);
    }
    catch (NullPointerException e) {
      throw new IOException("Could not open " + u);
    }
  }

  private String replace(String value, String find, String replace) {
    if (value == null) return null;

    StringBuffer sb = new StringBuffer("");
    int findLen = find.length();
    int valueLen = value.length();
    int index = 0;
    int lastIndex = 0;

    while ((index = value.indexOf(find, lastIndex)) >= 0) {
      // Keep adding the part before the match to the buffer.
      sb.append(value.substring(lastIndex, index));

      // Add the replacement string to the buffer.
      sb.append(replace);

      // And then move to where we are after our latest match.
      lastIndex = index + findLen;
    }

    // And add the remaining unmatched part.
    if (lastIndex < valueLen) {
      sb.append(value.substring(lastIndex, valueLen));
    }

    return sb.toString(); // finally return the buffer as a String.
  }

  /**
   * Gets the web reference string that's a starting point for this validation
   * (a la 'http://www.w3.org/2001/xsd')
   * 
   * @return web reference to check
   */
  static public String getWorldNamespace() {
    return sWorldNamespace;
  }

  /**
   * Gets the local file reference string for this validation.
   * 
   * @return file namespace to search
   */
  static public String getLocalNamespace() {
    return sLocalNamespace;
  }

  /**
   * Sets the web reference string that's a starting point for this validation
   * (a la 'http://www.w3.org/2001/xsd'). When you need to do a lot of
   * validation accesses, and you don't want to do then over the web, use this
   * to target the validation content that you want to get. 'WorldNamespace' is
   * that which is usually quoted in the web accessible schema file.
   * 
   * @param s web deference string to check
   */
  static public void setWorldNamespace(String s) {
    sWorldNamespace = s;
  }

  /**
   * Sets the local file reference string for this validation.
   * 'LocalNamespace' is the alternative to quoting the WorldNamespace, and
   * acts as much like the WorldNamespace as possible.
   * 
   * @param s file namespace to search
   */
  static public void setLocalNamespace(String s) {
    sLocalNamespace = s;
  }

  /**
   * Turns significant messaging on/off.
   * 
   * @param b Show significant messages with respect to this XML parsin (True or
   *            False).
   */
  static public void setResolverMessages(boolean b) {
    sShowResolverMessages = b;
  }

  /**
   * Test main. Does nothing.
   * 
   * @param args Ignored.
   */
  static public void main(String[] args) {
  }
}
