package com.mathworks.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An XML parser which only attempts to figure out the encoding used by the XML
 * file. Example:
 * 
 * InputStream stream = new FileInputStream("c:/data/hworlduc16.xml");
 * String encoding = EncodingParser.getEncoding(stream);
 * 
 * If "encoding" attribute is specified in the XML header, this parser reports 
 * the encoding as that specified by the attribute. Otherwise null is returned.
 */
public class EncodingParser extends SAXParser {
	/** 
	 * Returns the encoding declared by the XML read from the stream. The stream
	 * is closed afterwards.
	 * 
	 * @param stream input stream
	 */
	public static String getEncoding(InputStream stream) {
		final EncodingParser parser = new EncodingParser();

		try {
			parser.parse(new InputSource(stream));
		} catch (Exception e) {
			// xmlDecl() ends the parse with an exception once the encoding is
			// known. Just swallow the exception.
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// Ignore
			}
		}

		return parser.getEncoding();
	}

	/**
	 * Returns the encoding declared by the XML read from the reader. The reader
	 * is closed afterwards.
	 * 
	 * @param reader reader to detect encoding of
	 */
	public static String getEncoding(Reader reader) {
		final EncodingParser parser = new EncodingParser();

		try {
			parser.parse(new InputSource(reader));
		} catch (Exception e) {
			// xmlDecl() ends the parse with an exception once the encoding is
			// known. Just swallow the exception.
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// Ignore
			}
		}

		return parser.getEncoding();
	}

	// Quiet the warning output by using a quiet handler.
	private static class QuietErrorHandler implements ErrorHandler {
		public void warning(SAXParseException e) throws SAXException {
			// Ignore everything
		}

		public void error(SAXParseException e) throws SAXException {
			// Ignore everything
		}

		public void fatalError(SAXParseException e) throws SAXException {
			// Ignore everything
		}
	}

	private String fEncoding = null;

	/**
	 * Creates a new parser. To parse a file stream with this parser, follows:
	 * 
	 * EncodingParser parser = new EncodingParser();
	 * parser.parse(new InputSource(stream));
	 * String encoding = parser.getEncoding();
	 */
	public EncodingParser() {
		setErrorHandler(new QuietErrorHandler());
	}

	public EncodingParser(XMLParserConfiguration configuration) {
		super(configuration);
		setErrorHandler(new QuietErrorHandler());
	}

	public EncodingParser(SymbolTable symbolTable) {
		super(symbolTable);
		setErrorHandler(new QuietErrorHandler());
	}

	public EncodingParser(SymbolTable symbolTable, XMLGrammarPool grammarPool) {
		super(symbolTable, grammarPool);
		setErrorHandler(new QuietErrorHandler());
	}

	/** Returns the encoding. Otherwise, return null. */
	public String getEncoding() {
		return fEncoding;
	}

	/** Reset encoding so the parser can be re-used. */
	public void resetEncoding() {
		fEncoding = null;
	}

	/** Get encoding if it is available in XML declaration. */
	public void xmlDecl(String versionStr, final String encodingStr,
			String standaloneStr, Augmentations augs) throws XNIException {
		// Only encoding is important here.
		fEncoding = encodingStr;

		// Terminate the parsing as soon as the encoding is determined.
		throw new XNIException("Encoding determined, ending parse.");
	}
}
