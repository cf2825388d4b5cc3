/*
 * Makes SAX parsing strict: warning, error and fatalError each rethrow the exception they receive.
 * Even a warning therefore ends the parse with a SAXParseException that the caller must handle.
 */
package fsa;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler implements ErrorHandler {
    public void warning(SAXParseException exception) throws SAXException {
        throw exception;
    }
    public void error(SAXParseException exception) throws SAXException {
        throw exception;
    }
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }
        
    private void reportXMLError(SAXParseException exception) {
        System.out.println("line: " + exception.getLineNumber() + " " +
                        "col: " + exception.getColumnNumber() + " " +
                        exception.getMessage() + " " +
                        "in PublicId: " + exception.getPublicId() + " " +
                        "SystemId" + exception.getSystemId());
    }
}
