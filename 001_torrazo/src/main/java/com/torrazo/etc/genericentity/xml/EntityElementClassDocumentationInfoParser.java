/*
 * Turns an XML element that holds nested document entries into a documentation-info extension.
 * parse visits every descendant document element and reads its display name, doc type, URL and
 * relative flag. It can rewrite the URL against the place this class was loaded from, then adds
 * the entry to one shared ElementClassDocumentationInfoImpl. The filled info object is returned
 * wrapped in an EntityElementClassDocumentationInfoExtension. Any exception while reading an entry
 * stops the whole parse with a SAXParseException that reports an invalid document type, whatever
 * the real cause.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.etc.genericentity.ElementClassDocumentationInfoImpl;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class EntityElementClassDocumentationInfoParser implements IEntityParser 
{
    public static final String DISPLAY_NAME = "display_name";
    public static final String URL = "url";
    public static final String DOC_TYPE= "doc_type";
    public static final String RELATIVE_FILE= "relative_to_jar";
    
    public static final String DOCUMENT = "document";
    public static final String ELEMENT = "element_class_documentation_info";
    
	/**
	 * Entries are added in document order. An element with no document descendants still gets an
	 * extension, wrapping an empty info object.
	 */
	public IEntityExtension parse(Element element) throws SAXParseException
	{
		ElementClassDocumentationInfoImpl docInfoImpl = new ElementClassDocumentationInfoImpl();
		
		NodeList documentList = element.getElementsByTagName(DOCUMENT);
	
        if (documentList != null && documentList.getLength() > 0) {
            for (int documentInd = 0; documentInd < documentList.getLength(); ++documentInd) {
                Element documentElement = (Element)documentList.item(documentInd);
                String displayName = documentElement.getAttribute(DISPLAY_NAME);
                try
                {
                	// The doc type is upper-cased before the enum lookup, so "pdf" and "PDF" give
                	// the same constant. An absent attribute gives "" and the lookup throws.
                	IElementClassDocumentationInfo.IDocumentUrl.EDocType docType= IElementClassDocumentationInfo.IDocumentUrl.EDocType.valueOf(
                			documentElement.getAttribute(DOC_TYPE).toUpperCase());
                	String urlString= documentElement.getAttribute(URL);
                	String relativeJar= documentElement.getAttribute(RELATIVE_FILE);
                	
                	// Only "true" (any case) or "1" turn on jar-relative resolution; any other
                	// value keeps the URL exactly as written.
                	if(relativeJar!=null && (relativeJar.equalsIgnoreCase("true") || relativeJar.equals("1")))
                	{
                		String className = this.getClass().getName().replace(".", "/");
                		String resultPath = className + ".class";
                		String oPath =this.getClass().getClassLoader().getResource(resultPath).getPath();
                		// Classes loaded from a directory give a plain path; use the class path root instead.
                		if(!oPath.endsWith("!/"+resultPath) && oPath.endsWith("/"+resultPath))
                			oPath="file:"+oPath.substring(0, oPath.length()-resultPath.length());
                		// Example:
                		// file:/opt/lib/app.jar!/com/torrazo/etc/genericentity/xml/X.class splits
                		// to file:/opt/lib/app.jar. The prefix up to the last slash,
                		// file:/opt/lib/, replaces the first "file:" in the URL, so
                		// file:docs/a.pdf becomes file:/opt/lib/docs/a.pdf.
                		oPath=oPath.split("!")[0];
                		urlString=urlString.replaceFirst("file:", oPath.substring(0, oPath.lastIndexOf("/")+1));
                	}
                	
                	docInfoImpl.addDocument(displayName, urlString, docType);                	
                }
                catch(Exception e)
                {
                	throw new SAXParseException("Invalid document type specified",
                            "",
                            "",
                            -1,  // no line number
                            -1); // no column number
                }
            }
        }
        
        
		return new EntityElementClassDocumentationInfoExtension(docInfoImpl);
	}
     
}
