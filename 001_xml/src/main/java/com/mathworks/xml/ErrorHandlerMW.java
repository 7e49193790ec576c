package com.mathworks.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Generic error handler class.
 * 
 * There are three different levels of errors that ErrorHandlerMW can respond
 * to: warnings, errors, and fatal errors.
 * 
 * This wrapper handles warnings by printing them to the error stream. For
 * errors and fatal errors, it constructs a new
 * {@link org.xml.sax.SAXException} and throws it.
 */
public class ErrorHandlerMW implements ErrorHandler {
  /**
   * Warning strategy method.
   *
   * @param e SAX parse exception
   */
  public void warning(SAXParseException e) throws SAXException {
    System.err.println("Warning about line " + e.getLineNumber() + ": " + e);
  }

  /**
   * Error strategy method.
   *
   * @param e SAX parse exception
   */
  public void error(SAXParseException e) throws SAXException {
    final SAXException sex = new SAXException("Error on line "
                                              + e.getLineNumber());
    sex.initCause(e);
    throw sex;
  }

  /**
   * Fatal error strategy method.
   *
   * @param e SAX parse exception
   */
  public void fatalError(SAXParseException e) throws SAXException {
    final SAXException sex = new SAXException("Fatal error on line "
                                              + e.getLineNumber());
    sex.initCause(e);
    throw sex;
  }
}
