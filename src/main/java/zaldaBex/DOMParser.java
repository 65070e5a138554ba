package zaldaBex;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Klasse, welche die ben\u00f6tigten Funktionen zum Laden eines XML-Files
 *  entwirft - Dazu  wird ein DOM-Parser benutzt. */

public class DOMParser{

		
	/** Objekt, welches das XML-Objekt h\u00e4lt
	 */
	private Document doc = null;
	
	/**
	 * On any parse failure the error text goes to the owner and doc stays null. visit treats a
	 * null doc as an empty tree.
	 */
	public DOMParser(URI uriFilename,StructomatDesktop myOwner){
	    try{
	    	// Paser instanziieren
			DocumentBuilder builder = newSecureFactory().newDocumentBuilder();
			builder.setErrorHandler(new DOMParserErrorHandler(System.err));
			doc = builder.parse(uriFilename.toString());
	    }catch (Exception error){
	      myOwner.writeToError(error.toString());
	    }		
	} // constructor end

	/** Liefert eine Factory, die keine externen Entities und DTDs nachl\u00e4dt
	 */
	private static DocumentBuilderFactory newSecureFactory() throws ParserConfigurationException{
		// External general and parameter entities and external DTDs are not loaded. A parser that
		// does not know one of these features makes setFeature throw ParserConfigurationException.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	/** Startet den Parser
	 */
	public void startParse(){
		visit(doc,0);
	}
	
    /** Liefert den Dokumentenhandle zur\u00fcck
     * @return Document-handle
     */
    public Document getDocument(){
    	return this.doc;
    }
	
	/** Gibt alle Kindknoten rekursiv mit Attributen auf der Konsole aus
	 */
	public void visit(Node node,int level) {
		// The method recurses depth-first, so the recursion depth equals the document depth.
		if (node != null){
	        NodeList nl = node.getChildNodes();
	        String sAttributes;
	        int cnt = nl.getLength();
	        for( int i = 0 ; i < cnt ; i++ )    {
	        	sAttributes = "";
	        	// Only element nodes carry attributes. Other node types return null here.
	        	if (nl.item(i).getAttributes() != null){
	        		for (int j=0;j<nl.item(i).getAttributes().getLength();j++){
	        			sAttributes+= " Attname:"+nl.item(i).getAttributes().item(j).getNodeName();
	        			sAttributes+= " Attvalue:"+nl.item(i).getAttributes().item(j).getNodeValue();
	        		}
	        	}
	            String sNode="";
	            String sParent="";
	            sNode+="Nodename:"+nl.item(i).getNodeName();
	            sNode+=" Nodetype:"+nl.item(i).getNodeType();
	            if (nl.item(i).getNodeValue() != null){
	            	sNode+=" Value:"+nl.item(i).getNodeValue();
	            }
	            if (nl.item(i).getParentNode() != null){
	            	sParent+=" Parent: "+nl.item(i).getParentNode().getNodeName();
	            }
	            System.out.println(sNode+sAttributes+sParent);
	            this.visit(nl.item(i),level+1);
	        }		
		} // end not null
	} // visit end

    /** Parst ein xml-file und liefert das erzeugte XML-Document
     * @param file Das zu parsende Dokumnet als File-Object
     * @return Das geparste Document
     */
    public Document parserXML(File file) throws SAXException, IOException,ParserConfigurationException
         {
        // This uses the same entity and DTD restrictions as the constructor.
        return newSecureFactory().newDocumentBuilder().parse(file);
    }
    
    
    /** Erzeugt einen String, in dem alle f\u00fcr XML n\u00f6tigen Substitionen durchgef\u00fchrt wurden.
     * @param sXMLString String, der manipuliert werden soll
     * @return Der String mit allen Ersetzungen
     */
    public static String formatXMLString(String sXMLString){
    	// The array is read in pairs (search, replacement), and i advances twice per pass. An odd
    	// length would overrun the last index.
    	for (int i=0;i<RootElement.S_XML_REPLACEMENTS.length;i++){
    		sXMLString = sXMLString.replace(RootElement.S_XML_REPLACEMENTS[i], RootElement.S_XML_REPLACEMENTS[++i]);
    	}
    	return sXMLString;
    }
}
