package com.mathworks.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Various utilities to encapsulate the use of XML.
 */
public class XMLUtils {

  /** UTF 8 encoding <code>String</code> */
  public static final String UTF_8_ENCODING = "utf-8";

  /** One builder per thread, as a builder must not parse on two threads at once. */
  private static final ThreadLocal<DocumentBuilder> sDocBuilder =
      new ThreadLocal<DocumentBuilder>();

  private XMLUtils() {
    super();
  }

  /**
   * Writes XML from the <code>source</code> into the <code>result</code>.
   * 
   * @param source XML Document Node
   * @param result Filename/OutputStream/etc.
   */
  public static void serializeXML(Object source, Object result)
      throws Exception {
    serializeXML(source, result, null);
  }
  
  /**
   * Wraps the given templates in an identity-transform stylesheet.
   */
  public static String modifiedIdentityTransformation(String xsl) {
	  final String xslStart = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"xml\" /><xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>";
	  final String xslEnd = "</xsl:stylesheet>";
	  return xslStart + xsl + xslEnd;
  }

  /**
   * Apply a stylesheet to XML.
   */
  public static String transform(String xml, String xsl) throws IOException {
    try {
      final TransformerFactory factory = TransformerFactory.newInstance();
      final Transformer transformer = factory
          .newTransformer(new StreamSource(new StringReader(xsl)));
      final StringWriter writer = new StringWriter();
      transformer.transform(new StreamSource(new StringReader(xml)),
          new StreamResult(writer));
      return writer.toString();
    }
    catch (TransformerException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Transform an XML file using the stylesheet string. 
   * 
   * @param xml input xml file
   * @param xsl fully qualified string representation of the xslt stylesheet
   * @param dest output xml file
   * 
   * @throws IOException
   * @throws IllegalStateException this is an unfortunate effect of TransformerException
   */
  public static void transform(File xml, String xsl, File dest) 
      throws IOException {
    try {
      final TransformerFactory factory = TransformerFactory.newInstance();
      StreamSource stylesource = new StreamSource(new StringReader(xsl));
      final Transformer transformer = factory
          .newTransformer(stylesource);
      StreamSource source = new StreamSource(xml.getAbsolutePath());
      StreamResult result = new StreamResult(dest);
      transformer.transform(source, result);
    }
    catch (TransformerException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Transform an XML file using the stylesheet file. 
   * 
   * @param xml input xml file
   * @param xsl the xslt stylesheet file
   * @param dest output xml file
   * 
   * @throws IOException
   * @throws IllegalStateException this is an unfortunate effect of TransformerException
   */
  public static void transform(File xml, File xsl, File dest) 
      throws IOException {
    try {
      final TransformerFactory factory = TransformerFactory.newInstance();
      StreamSource stylesource = new StreamSource(xsl.getAbsolutePath());
      final Transformer transformer = factory
          .newTransformer(stylesource);
      StreamSource source = new StreamSource(xml.getAbsolutePath());
      StreamResult result = new StreamResult(dest);
      transformer.transform(source, result);
    }
    catch (TransformerException e) {
      throw new IllegalStateException(e);
    }
  }


  /**
   * Streams a DOM Document or Element Node to the Result.
   * 
   * @param source DOM <code>Document</code> <code>Node</code>
   * @param result Filename/OutputStream/etc.
   */
  public static void serializeXML(Object source, Object result, String encoding)
      throws Exception {
    final Transformer transformer = TransformerFactory.newInstance()
        .newTransformer();
    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    if (encoding != null) {
      transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
    }
    // Setting the OutputKeys.DOCTYPE_SYSTEM and OutputKeys.DOCTYPE_PUBLIC 
    // properties cause the transformer to write out the doctype declaration
    // automatically if it is available in the <code>source</code>'s DOCTYPE.
    if (source instanceof Document) {
      final DocumentType doctype = ((Document)source).getDoctype();
      if (doctype != null) {
        final String systemId = doctype.getSystemId();
        final String publicId = doctype.getPublicId();
        if (systemId != null) {
          transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
        }
        if (publicId != null) {
          transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
        }
      }
    }
    transformer.transform(transformSourceFactory(source),
        transformResultFactory(result));
  }

  /**
   * Creates an XSLT Source.
   * 
   * @param source
   *            Object to transform into <code>Source</code>.
   */
  public static Source transformSourceFactory(Object source) throws Exception {
    if (source instanceof Source) {
      return (Source) source;
    }
    else if (source instanceof String) {
      return new StreamSource((String) source); // SystemID
    }
    else if (source instanceof Node) {
      return new DOMSource((Node) source);
    }
    else if (source instanceof InputSource) {
      return new SAXSource((InputSource) source);
    }
    else if (source instanceof InputStream) {
      return new StreamSource((InputStream) source);
    }
    else if (source instanceof Reader) {
      return new StreamSource((Reader) source);
    }
    else if (source instanceof File) {
      return new StreamSource((File) source);
    }

    throw new Exception("Unrecognized XSLT Source type");
  }

  /**
   * Creates an XSLT Result.
   * 
   * @param result
   *            Object to transform into <code>Result</code>.
   */
  public static Result transformResultFactory(Object result) throws Exception {
    if (result instanceof Result) {
      return (Result) result;
    }
    else if (result instanceof String) {
      return new StreamResult((String) result); // SystemID
    }
    else if (result instanceof Node) {
      return new DOMResult((Node) result);
    }
    else if (result instanceof ContentHandler) {
      return new SAXResult((ContentHandler) result);
    }
    else if (result instanceof File) {
      return new StreamResult((File) result);
    }
    else if (result instanceof OutputStream) {
      return new StreamResult((OutputStream) result);
    }
    else if (result instanceof Writer) {
      return new StreamResult((Writer) result);
    }

    throw new Exception("Unrecognized XSLT Result type");
  }

  /**
   * Creates a new Document.
   * 
   * @param root Root element.
   */
  public static Document createDocument(String root) throws Exception {
    return createDocument("", root);
  }

  /**
   * Creates a new Document.
   * 
   * @param namespaceURI Namespace URI.
   * @param name Qualified name.
   */
  public static Document createDocument(String namespaceURI, String name)
      throws Exception {
    return getDOMImpl().createDocument(namespaceURI, name, null);
  }

  /**
   * Create a new Document.
   * 
   * @param namespaceURI Namespace URI.
   * @param name Qualified name.
   * @param docType Document type.
   */
  public static Document createDocument(String namespaceURI, String name,
      DocumentType docType) throws Exception {
    return getDOMImpl().createDocument(namespaceURI, name, docType);
  }

  /**
   * Creates a new Document.
   * 
   * @param namespaceURI
   *            Namespace URI.
   * @param name
   *            Qualified name.
   * @param publicId
   *            Public ID of the document type.
   * @param systemId
   *            System ID of the external subset.
   */
  public static Document createDocument(String namespaceURI, String name,
      String publicId, String systemId) throws Exception {
    return getDOMImpl().createDocument(namespaceURI, name,
        getDOMImpl().createDocumentType(name, publicId, systemId));
  }

  /**
   * Creates an empty <code>DocumentType</code>
   * 
   * @see org.w3c.dom.DOMImplementation#createDocumentType(String, String, String)
   * 
   * @param qualifiedName Qualified name.
   * @param publicId Public ID of the document type.
   * @param systemId System ID of the external subset.
   */
  public static DocumentType createDocumentType(String qualifiedName,
      String publicId, String systemId) throws Exception {
    return getDOMImpl().createDocumentType(qualifiedName, publicId, systemId);
  }

  private static DocumentBuilder getDocBuilder()
      throws ParserConfigurationException {
    if (sDocBuilder.get() == null) {
      sDocBuilder.set(DocumentBuilderFactory.newInstance()
          .newDocumentBuilder());
    }
    return sDocBuilder.get();
  }

  /**
   * Get the DOM Implementation
   */
  private static DOMImplementation getDOMImpl()
      throws ParserConfigurationException {
    return getDocBuilder().getDOMImplementation();
  }

  /**
   * Creates a new <code>Document</code> Parsing a File, InputStream, etc.
   */
  public static Document parse(Object source) throws SAXException,
      IOException, ParserConfigurationException {
    return parse(source, getDocBuilder());
  }

  /**
   * Creates a new <code>Document</code> Parsing a File, InputStream, etc.
   */
  public static Document parse(Object source, DocumentBuilder docBuilder)
      throws SAXException, IOException, ParserConfigurationException {
    if (source instanceof File) {
      return docBuilder.parse(new InputSource(new FileInputStream((File) source)));
    }
    else if (source instanceof String) {
      return docBuilder.parse((String) source); // URI (File/URL)
    }
    else if (source instanceof InputSource) {
      return docBuilder.parse((InputSource) source);
    }
    else if (source instanceof InputStream) {
      return docBuilder.parse((InputStream) source);
    }
    throw new SAXException("Invalid parser input type");
  }

  /**
   * Formats a File Path as a File URL.
   * 
   * @param filePath As File Path.
   */
  public static String filePathAsUrl(String filePath) {
    String urlPrefix = filePath.length() < 2 ? filePath : filePath.substring(0, 2);
    String url;

    if (urlPrefix.equals("\\\\") || urlPrefix.equals("//")) {
      // UNC path name
      url = "file:///\\";
    }
    else {
      String secondCharacter = filePath.length() < 2 ? "" : filePath.substring(1, 2);

      // File Path
      if (secondCharacter.equals(":")) {
        url = "file:///";
      }
      else {
        url = "file://";
      }
    }

    url += filePath;

    return url;
  }

  /**
   * @see EncodingParser
   */
  public static String getEncoding(InputStream stream) {
    return EncodingParser.getEncoding(stream);
  }

  /**
   * @see EncodingParser
   */
  public static String getEncoding(Reader reader) {
    return EncodingParser.getEncoding(reader);
  }

  /**
   * Recursively replace text under the <code>root</code> node for all its
   * child nodes whose name matches the given <code>name</code>
   * @param document The document object
   * @param root Root node for text replacement
   * @param name Name of the nodes in which the text contents need to be replaced
   * @param oldText Old text that needs to be replaced
   * @param newText New text that needs to replace the old text
   */
  public static void replaceTextRecursively(Document document, Node root, String name, String oldText, String newText) {
    NodeList nodeList = root.getChildNodes();
    if (nodeList != null) {
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node child = nodeList.item(i);
        if (child.getNodeName() != null && child.getNodeName().equals(name)) {
          String text = child.getTextContent();
          text = text.trim();
          if (text != null && text.equals(oldText.trim())) {  
            replaceText(document, (Element)child, newText);
          }
        }
        else {
          replaceTextRecursively(document, child, name, oldText, newText);
        }
      }
    }
  }

  /**
   * Replace the current text under the <code>node</code> with the new text
   * content <code>text</code>
   * 
   * @param document The document object
   * @param node The node for which the text contents need to be replaced
   * @param text New text content
   */
  public static void replaceText(Document document, Element node, String text) {
    NodeList nodeList = node.getChildNodes();
    if (nodeList != null) {
      // The list is live, so always remove the first remaining child.
      while (nodeList.getLength() > 0) {
        node.removeChild(nodeList.item(0));
      }
    }
    
    node.appendChild(document.createTextNode(text));
  }

  /**
   * Reports true if all data in the input stream represents an XML file whose first
   * element is the tag specified. Reports false otherwise. Implements an optimized search that 
   * does not parse the entire stream, and stops after establishing the correctness of the given 
   * <code>tag</code>.
   * 
   * @param tag The XML tag we are looking for
   * @param stream The input stream  
   * @return true if all data in the input stream represents an XML file whose first
   * element is the tag specified
   * @throws IOException
   * @throws IllegalArgumentException If either the tag or stream are {@code null}.
   */
  public static boolean startsWithElement(String tag, InputStream stream) throws IOException {
    if (tag == null) {
      throw new IllegalArgumentException("Tag cannot be null");
    }
    
    if (stream == null) {
      throw new IllegalArgumentException("Input stream cannot be null");
    }
    
    final ElementFinder handler = new ElementFinder(tag);
    try {
      final XMLReader saxParser = XMLReaderFactory.createXMLReader();
      saxParser.setContentHandler(handler);
      saxParser.setErrorHandler(handler);
      saxParser.setEntityResolver(handler);
      saxParser.parse(new InputSource(stream));
    } catch (SAXException e) {
      // Ignore
    }

    return handler.fFoundElement;
  }

  /**
   * A SAX event handler that is used to verify whether the first element of an 
   * XML file has the given <code>fElementName</code> value.
   */
  private static class ElementFinder extends DefaultHandler {
    private boolean fFoundElement = false;
    private final String fElementName;
    
    private ElementFinder(String elementName) {
      fElementName = elementName;
    }

    /**
     * {@inheritDoc}
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (fElementName.equals(localName)) {
        fFoundElement = true;
      }
      throw new SAXException("Parsed first element, terminate parsing.");
    }

    /**
     * {@inheritDoc}
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
      throw new SAXException("XML should not include external entities. Found '" + systemId + "'.");
    }
  }
}
