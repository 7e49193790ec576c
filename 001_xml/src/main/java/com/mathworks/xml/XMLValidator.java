package com.mathworks.xml;

import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class for validating XML files against given schemas. This is used to validate stand-alone XML files, 
 * that is, XML files not part of a package.
 * 
 * Validation is done through the static <code>validateFile</code> and <code>validate</code> methods.
 *
 */
public class XMLValidator {

  // Internal constants
  static final String JAXP_SCHEMA_SOURCE =
    "http://java.sun.com/xml/jaxp/properties/schemaSource";
  static final String JAXP_SCHEMA_LANGUAGE =
    "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

  // Internal Parameters
  private static ResourceBundle sRes = ResourceBundle.getBundle(
    "com.mathworks.xml.resources.RES_XMLValidator");

  /**
   * No constructor. Prevent from being instantiated from outside this class.
   * Use the static <code>validateFile</code> method instead.
   */
  private XMLValidator() {
  }

  /**
   * Validate the XML file.
   * @param xmlFilename Name of the XML file to be validated..
   * @param xmlSchemaFilename Name of the XML schema file to validate against.
   * @return ValidationResults info about the validation, including errors and
   *     filenames.
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public static ValidationResults validateFile(String xmlFilename,
                                        String xmlSchemaFilename)
    throws ParserConfigurationException, SAXException, IOException {
    Vector<String> schemaFilenames = null;
    if (xmlSchemaFilename != null) {
      schemaFilenames = new Vector<String>();
      schemaFilenames.add(xmlSchemaFilename);
    }
    return validateFile(xmlFilename, schemaFilenames);
  }

  /**
   * Validate the XML file.
   * @param xmlFilename Name of the XML file to be validated..
   * @param xmlSchemaFilenames Vector of names of the XML schema files to validate against.
   * @return ValidationResults info about the validation, including errors and
   *     filenames.
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public static ValidationResults validateFile(String xmlFilename,
                                        Vector<String> xmlSchemaFilenames)
    throws ParserConfigurationException, SAXException, IOException {

    FileInputStream xmlStream = null;
    Vector<InputStream> schemaStreams = null;
    try {
      xmlStream = new FileInputStream(xmlFilename);
      schemaStreams = new Vector<InputStream>();
      
      if (xmlSchemaFilenames != null)
      for (String schemaFilename : xmlSchemaFilenames) {
        schemaStreams.add(new FileInputStream(schemaFilename));
      }

      final ValidationResults results = validate(xmlStream, schemaStreams);
      results.setFilenames(xmlFilename, xmlSchemaFilenames);
      return results;
    } finally {
      IOUtils.closeQuietly(xmlStream);
      if (schemaStreams != null) {
        for (InputStream schemaStream : schemaStreams) {
          IOUtils.closeQuietly(schemaStream);
        }
      }
    }
  }

  /**
   * Generate a document builder which will validate against the given schema
   * sources.
   * @param schemaSources Either Files or InputStreams
   */
  private static DocumentBuilder setupBuilder(Object[] schemaSources,
                                                ErrorHandler handler)
    throws ParserConfigurationException, SAXException, IOException {

    // Each schema source must be a File or an InputStream.
    for (Object schemaSource : schemaSources) {
      assert (schemaSource instanceof File || schemaSource instanceof InputStream) :
              "schemaSource not a File or InputStream: " +
                  schemaSource;
    }

    final DocumentBuilderFactory builderFactory =
      DocumentBuilderFactory.newInstance();
    builderFactory.setAttribute(JAXP_SCHEMA_LANGUAGE,
      W3C_XML_SCHEMA);
    builderFactory.setAttribute(JAXP_SCHEMA_SOURCE,
      schemaSources);
    builderFactory.setNamespaceAware(true);
    builderFactory.setValidating(true);

    final DocumentBuilder builder = builderFactory.newDocumentBuilder();
    builder.setErrorHandler(handler);
    return builder;
  }

  /**
   * Validate the XML file against the schema.
   * 
   * @param stream XML input stream.
   * @param xmlSchemaStream XML schema input stream.
   * 
   * @return ValidationResults info about the validation, including errors.
   * 
   * @throws IllegalArgumentException If either the XML input stream or the schema input stream is null.  
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public static ValidationResults validate(InputStream stream,
                                           InputStream xmlSchemaStream)
    throws ParserConfigurationException, SAXException, IOException {
    Vector<InputStream> schemaStreams = null;
    if (xmlSchemaStream != null) {
      schemaStreams = new Vector<InputStream>();
      schemaStreams.add(xmlSchemaStream);
    }
    return validate(stream, schemaStreams);
  }

  /**
   * Validate the XML file against the Schemas.
   * 
   * @param stream XML input stream.
   * @param xmlSchemaStreams XML schema input streams.
   * 
   * @return ValidationResults info about the validation, including errors.
   * 
   * @throws IllegalArgumentException If the XML input stream is null or the schema input streams are null or empty.  
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public static ValidationResults validate(InputStream stream,
                                           Vector<InputStream> xmlSchemaStreams)
    throws ParserConfigurationException, SAXException, IOException {
    if (stream == null) {
      throw new IllegalArgumentException("XML stream cannot be null.");
    }
    
    if (xmlSchemaStreams == null || xmlSchemaStreams.isEmpty()) {
      throw new IllegalArgumentException("Schema stream cannot be null.");
    }

    final SimpleHandler handler = new SimpleHandler();
    final DocumentBuilder builder = setupBuilder(xmlSchemaStreams.toArray(),
        handler);
    builder.parse(stream);
    return handler.getResults();
  }

  /**
   * Error handling is done through a private instance of this handler. We create
   * an instance of this handler before generating a document builder. This
   * class is needed in order to use a local copy of the ValidationResults
   * instance.
   */
  private static class SimpleHandler extends DefaultHandler {
    private ValidationResults fResults = new ValidationResults();

    private ValidationResults getResults() {
      return fResults;
    }

    public void fatalError(SAXParseException e)
      throws SAXException {
      fResults.addError(e);
    }

    public void error(SAXParseException e) throws SAXException {
      fResults.addError(e);
    }
  }

  /**
   * Class for encapsulating the validation results. Combined with the static 
   * <code>validateFile</code> method, this class allows for quick validation of 
   * an XML file and save the results.
   * 
   */
  public static class ValidationResults {

    private Vector<SAXParseException> fErrors = new Vector<SAXParseException>();
    private Vector<String> fSchemas;
    private String fFilename;

    /**
     * Whether there are any validation errors.
     * @return true if there are errors, false otherwise.
     */
    public boolean hasErrors() {
      return !fErrors.isEmpty();
    }

    /**
     * Get the validation errors.
     * @return Vector containing all the validation errors.
     */
    public Vector<SAXParseException> getErrors() {
      return new Vector<SAXParseException>(fErrors);
    }

    /**
     * Add an error. 
     * @param exception validation error to add
     */
    void addError(SAXParseException exception) {
      fErrors.add(exception);
    }

    /**
     * Print all the error messages.
     * @return String Error message pertaining to all errors.
     */
    public String getErrorMessage() {
      String filename = (fFilename==null) ? null : StringUtils.replaceAllStrings(FilenameUtils.separatorsToSystem(fFilename), "\\", "\\\\");
      
      Vector<String> schemas = null;
      if (fSchemas!=null && !fSchemas.isEmpty()) {
        schemas = new Vector<String>();
        for (String schema : fSchemas) {
          schemas.add(StringUtils.replaceAllStrings(FilenameUtils.separatorsToSystem(schema), "\\", "\\\\"));
        } 
      }
      
      return StringUtils.quoteSingleQuotes(constructString(filename, schemas, true));
    }

    private String constructString(String filename, Vector<String> schemas, boolean useConsoleFormat) {
      String newLine = (useConsoleFormat) ? "\\n" : "\n";
      String ret;

      // if we don't have a file and schemas
      if (schemas==null || schemas.isEmpty() || filename==null) {
        ret =  sRes.getString("msg.FailedInputStreams");
      } else { 
        ret =  MessageFormat.format(sRes.getString("msg.Failed"), filename, String.join(", ", schemas));
      }
      ret = ret.concat(newLine + newLine);
      for (Object err : this.getErrors()) {
        ret = ret.concat(err.toString() + newLine);
      }
      return ret;
    }
    
    /**
     * Simple string message including file paths.
     * @return String Error message pertaining to all errors.
     */
    public String getSimpleStringMessage() {
      return constructString(fFilename, fSchemas, false);
    }

    private void setFilenames(String xmlFilename, Vector<String> xmlSchemaFilenames) {
      fFilename = xmlFilename;
      fSchemas = xmlSchemaFilenames; 
    }

  }
}
