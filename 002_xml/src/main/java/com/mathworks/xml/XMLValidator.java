package com.mathworks.xml;

import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Validates XML against a W3C XML Schema using the JAXP DOM parser, either from file paths or from
 * input streams.
 */
public class XMLValidator {
    static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
    static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    
    static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    public static class ValidationResults {
        private Vector<SAXParseException> fErrors = new Vector<SAXParseException>();
        private String fSchema;
        private String fFilename;
        public boolean hasErrors() {
            return !fErrors.isEmpty();
        }
        
        /**
         * Returns the live vector, so changes made by the caller affect later messages.
         */
        public Vector getErrors() {
            return fErrors;
        } 
        
        void addError(SAXParseException e) {
            fErrors.add(e);
        }
        
        @SuppressWarnings("unchecked")
        /**
         * Return a single string representing the errors, with escaped newlines and quoted single quotes.
         */
        public String getErrorMessage() {
            // Escape the backslashes in the filename and schema paths.
            return StringUtils.quoteSingleQuotes(constructString(fFilename == null ? null : StringUtils.replaceAllStrings(FilenameUtils.separatorsToSystem(fFilename), "\\", "\\\\"), 
                                                                    fSchema == null ? null : StringUtils.replaceAllStrings(FilenameUtils.separatorsToSystem(fSchema), "\\", "\\\\"),
                                                                    true));
        }
        
        @SuppressWarnings("unchecked")
        private String constructString(String filename, String schema, boolean escapeNewlines) {
            // When escaping, each line break becomes the two characters backslash and n, so the
            // whole message stays on one line.
            String newline = escapeNewlines ? "\\n" : "\n";
            String message;
            // Only validateFile sets the filenames. Stream validation leaves them null and gets
            // the generic message.
            if (schema != null && filename != null) {
                message = MessageFormat.format(sRes.getString("msg.Failed"), filename, schema);
            }
            else {
                message = sRes.getString("msg.FailedInputStreams");
            }
            // Two line breaks leave a blank line between the heading and the error list.
            message = message.concat(newline + newline);
            for (Iterator it = getErrors().iterator(); it.hasNext(); ) {
                message = message.concat(it.next().toString() + newline);
            }
            return message;
        }
        
        /**
         * Return a simpler message form with plain newlines.
         */
        public String getSimpleStringMessage() {
            return constructString(fFilename, fSchema, false);
        }
        
        private void setFilenames(String filename, String schema) {
            fFilename = filename;
            fSchema = schema;
        }
    }
    
    /**
     * Loaded once when the class initialises; a missing bundle makes the class unusable.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.xml.resources.RES_XMLValidator");
    
    /**
     * Validate the given xml file with the given schema.
     * @return A ValidationResults object or null if it failed for some other reason. 
     * @throws FileNotFoundException if either file does not exist.
     */
    public static ValidationResults validateFile(String xmlFilename, String schemaFilename) throws FileNotFoundException {
        File schemaFile = new File(schemaFilename);
        // Both files are checked before parsing, so a missing file raises FileNotFoundException
        // instead of producing a null result.
        checkFileIsNotNullAndExists(new File(xmlFilename), "Problem loading the xml file: ");
        checkFileIsNotNullAndExists(schemaFile, "Problem loading the schema file: ");
        
        ValidationResults results = null;
        try {
            SimpleHandler handler = new SimpleHandler();
            DocumentBuilder builder = setupBuilder(schemaFile, handler);
            try {
                builder.parse(new InputSource(new FileInputStream(xmlFilename)));
            } catch (SAXParseException e) {
                // The handler has already recorded the fatal error that stopped the parser.
            }
            results = handler.getResults();
            results.setFilenames(xmlFilename, schemaFilename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        return results;
    }

    private static DocumentBuilder setupBuilder(Object schemaSource, ErrorHandler handler) throws ParserConfigurationException,
            SAXException, IOException
    {
        // Checked only when assertions are enabled.
        assert schemaSource instanceof File || schemaSource instanceof InputStream : "schemaSource not a File or InputStream: " + schemaSource;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        
        // The schema language makes the parser validate against an XML Schema rather than a DTD.
        // The source attribute accepts the File or InputStream passed in.
        dbf.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
        dbf.setAttribute(JAXP_SCHEMA_SOURCE, schemaSource);
        dbf.setNamespaceAware(true);
        // Validation only reports errors because setValidating is true; namespace awareness is
        // needed for schema validation.
        dbf.setValidating(true);
        // Do not resolve external entities in the validated documents.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        DocumentBuilder parser = dbf.newDocumentBuilder();
        parser.setErrorHandler(handler);
        return parser;
    }
    
    private static void checkFileIsNotNullAndExists(File f, String message) throws FileNotFoundException {
        if (f == null) {
            throw new FileNotFoundException(message + "file specified was null.");
        }
        else if (!f.exists()) {
            throw new FileNotFoundException(message + "file \'" + f.getPath() + "\' does not exist.");
        }
    }
    
    /**
     * Validate the given xml input stream with the given schema input stream.
     * e.g.
     * <pre>
     * <code> 
     *   InputStream xml = classloader.getResourceAsStream(file);
     *   InputStream schema = classloader.getResourceAsStream(schemafile);
     *   ValidationResults result = XMLValidator.validate(xml, schema);
     * </code>
     * </pre>
     * @throws ParserConfigurationException if the parser cannot be configured.
     * @throws IOException if there is an IO problem reading from the input streams.
     * @throws SAXException for more serious parse errors.
     * @throws IllegalArgumentException if the input streams are null.
     */
    public static ValidationResults validate(InputStream xmlInputStream, InputStream schemaInputStream)
                    throws ParserConfigurationException, SAXException, IOException
    {
        if (xmlInputStream == null) {
            throw new IllegalArgumentException("XML stream cannot be null.");
        }
        if (schemaInputStream == null) {
            throw new IllegalArgumentException("Schema stream cannot be null.");
        }
        // Null streams are rejected above, before any parser is built.
        SimpleHandler handler = new SimpleHandler();
        DocumentBuilder builder = setupBuilder(schemaInputStream, handler);
        builder.parse(xmlInputStream);

        return handler.getResults();
    }

    /**
    * Validates an xml file versus the given schema file.
    *
    * @param filename The xml file to be checked.
    * @param schema The schema to check against.
    * @param printErrors If true errors will be printed to the console.
    */
    public static boolean validate(String filename, String schema, boolean printErrors)
    {
        try 
        {
            ValidationResults results = validateFile(filename, schema);
            // Null means validation could not run at all, which is treated as a failure.
            if (results == null) return false;
            if (results.hasErrors() && printErrors)
            {
                System.out.println(results.getSimpleStringMessage());
            }
            // True only when the parser reported no errors or fatal errors.
            return !results.hasErrors();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private static class SimpleHandler extends DefaultHandler {
        /**
         * Each validation creates its own handler, so its results never mix errors from another
         * run.
         */
        private ValidationResults fResults = new ValidationResults();
        
        private ValidationResults getResults() {
            return fResults;
        }

        /**
         * Fatal and recoverable errors are recorded instead of thrown, so parsing can continue
         * past recoverable errors and report them all. Warnings keep DefaultHandler's behaviour of
         * being ignored.
         */
        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            fResults.addError(e);
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            fResults.addError(e);
        }
    }
}
