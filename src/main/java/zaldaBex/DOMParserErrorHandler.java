package zaldaBex;

import java.io.PrintStream;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/* Klasse zum Erzeugen eines einfachen Error-Handlers fuer den XML-Parser
 * Dieser Errorhander gibt die Meldungen auf dem uebergebenen Ausgabestrom aus.
 */

public class DOMParserErrorHandler implements ErrorHandler {

		/** Der Stream, in dem Fehler gepostet werden */
	    private PrintStream out;

	    DOMParserErrorHandler(PrintStream out) {
	        this.out = out;
	    }

	    /**
	     * Returns a string describing parse exception details
	     */
	    private String getParseExceptionInfo(SAXParseException spe) {
	        String systemId = spe.getSystemId();
	        // Without a system id the text "null" is printed, so the message format stays fixed.
	        if (systemId == null) {
	            systemId = "null";
	        }
	        String info = "URI=" + systemId + " Line="
	                       + spe.getLineNumber() + ": " + spe.getMessage();
	        return info;
	    }

	    // The following methods are standard SAX ErrorHandler methods.
	    // See SAX documentation for more info.

	    public void warning(SAXParseException spe) throws SAXException {
	        // Warnings are only printed and parsing continues.
	        out.println("Warning: " + getParseExceptionInfo(spe));
	    }
	    
	    public void error(SAXParseException spe) throws SAXException {
	        String message = "Error: " + getParseExceptionInfo(spe);
	        out.println(message);
	        // Throwing aborts the parse. Recoverable errors are handled as strictly as fatal ones.
	        throw new SAXException(message);
	    }

	    public void fatalError(SAXParseException spe) throws SAXException {
	        String message = "Fatal Error: " + getParseExceptionInfo(spe);
	        out.println(message);
	        throw new SAXException(message);
	    }

}
