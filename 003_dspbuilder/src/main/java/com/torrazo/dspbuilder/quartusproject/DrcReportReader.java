/*
 * Obtains the Design Assistant results of a model's Quartus II project and turns them into
 * DrcViolations. getDrcViolations renders a Tcl script from a template and runs it for the project
 * directory, so that Quartus writes an XML report to a temporary file. It then parses that report
 * and reads the violation tables and the summary under the single panels element. Each violating
 * HDL path is converted to a Simulink path through the NodeNameMapper given at construction. The
 * temporary script and report files are deleted once used.
 */
package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.util.velocity.IVelocityGenerator;
import com.torrazo.etc.util.velocity.VelocityGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DrcReportReader extends VelocityFileWriter{

	private File mdlFile;
	/**
	 * Supplies the HDL-to-Simulink path conversion applied to each violation row.
	 */
	private NodeNameMapper nameMapper;
	
    private static final String PANELS = "panels";
    private static final String TABLE = "table";
    private static final String ROW = "row";
    private static final String MEDIUM_VIOLATIONS_TABLE = "Medium Violations";
    private static final String HIGH_VIOLATIONS_TABLE = "High Violations";
    private static final String CRITICAL_VIOLATIONS_TABLE = "Critical Violations";    
	private static final Object DRC_SUMMARY = "Design Assistant Summary";
	private static final String ELEMENTS = "elements";
	private static final String SUMMARY = "summary";
	private static final String CELL = "string_cell";
	
	public DrcReportReader(IMessageLogger logger, File mdlFile, NodeNameMapper nameMapper) {
		super(logger);
		this.mdlFile = mdlFile;
		this.nameMapper = nameMapper;
	}
	
	public DrcViolations getDrcViolations() throws DSPBuilderException, IOException {


		int retVal = 1;
	    final IVelocityGenerator vg = new VelocityGenerator();
	    String quartus_project_name = MdlXml.getQuartusProjectName(mdlFile);
	    File qfile = MdlXml.getQuartusProjectDir(mdlFile);
	    // Paths handed to the Tcl script use forward slashes, so for example C:\proj becomes
	    // C:/proj.
	    String project_dir_str = qfile.getAbsolutePath().replace(File.separatorChar,'/');
		// The script writes to a fresh temporary file whose absolute path reaches it as
		// OUTFILENAME.
		File report_file = File.createTempFile("report", ".xml");
	    
	    vg.addToContext("PROJECTNAME",quartus_project_name);
	    vg.addToContext("PROJECTDIR",project_dir_str);
	    vg.addToContext("OUTFILENAME",report_file.getAbsolutePath().replace(File.separatorChar,'/'));
	    String tclFileClassPath = "com/torrazo/dspbuilder/quartusproject/getResourceUsage.vm";		

	    File temp_file = generateFileInTempDir(tclFileClassPath, vg,"getDrcViolations",".tcl");
	    try{	    	
	    	// An IOException or InterruptedException from the run is folded into the same code 1
	    	// that a failed script returns.
	    	retVal = this.runQuartusTclScript(temp_file,qfile);
        }catch (IOException| InterruptedException e){
        	retVal = 1;
        }
	    // The script file is deleted whether or not the run succeeded, before the result is
	    // checked.
	    temp_file.delete();	    
	    
	    
	    
	    
		// Only a result of exactly 1 counts as failure; the unused report file is removed before
		// throwing.
		if (retVal==1) {
			report_file.delete();
			throw new DSPBuilderException("Can't read Design Rule Checking Report from Quartus II project." );
		}
		 
	    Document doc;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		// Parser configuration errors and parse errors both surface as DSPBuilderException.
		try {
			// do not resolve external entities or DTDs from the report
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			try (InputStream report_stream = new FileInputStream(report_file)) {
				doc = documentBuilder.parse(report_stream);
			}

		} catch (ParserConfigurationException e) {
			throw new DSPBuilderException("Error configuring parser for report file.");
		} catch (SAXException e) {
			throw new DSPBuilderException("Error parsing report file.");
		} finally {
			// The delete is in finally, so the report is gone after parsing whether parsing
			// succeeded or threw.
			report_file.delete();
		}
		
		
		DrcViolations violations = new DrcViolations();		
		DrcViolations.DrcSummary drcSummary = null;	
		Element medium_table = null;
		Element high_table = null;
		Element critical_table = null;
		
        // getElement demands exactly one panels element in the whole document and throws
        // otherwise.
        Element panels = getElement(doc.getDocumentElement(),PANELS);

        NodeList panels_list = panels.getElementsByTagName(TABLE);
        int num_of_tables = panels_list.getLength();
        // Tables are matched by their name attribute; if several share a name the last one wins,
        // and unmatched names are ignored.
        for ( int i=0;i<num_of_tables;i++) {                 
            Element table = (Element)panels_list.item(i);
            String table_name = table.getAttribute("name");

            if ( table_name.equals(CRITICAL_VIOLATIONS_TABLE) )
            	critical_table = table;
            else if ( table_name.equals(HIGH_VIOLATIONS_TABLE) )
            	high_table = table;
            else if ( table_name.equals(MEDIUM_VIOLATIONS_TABLE) )
            	medium_table = table;              
        }
        
        panels_list = panels.getElementsByTagName(SUMMARY);
        int num_of_summarys = panels_list.getLength();
        for ( int i=0;i<num_of_summarys;i++) {   
        	Element summary = (Element)panels_list.item(i);
            String summary_name = summary.getAttribute("name");        
        	// getSummaryInfo runs before any table is read and throws when any total is non-zero,
        	// so the tables are only reached when the summary reports zero violations or no
        	// matching summary exists.
        	if (summary_name.equals(DRC_SUMMARY))
        	   drcSummary = getSummaryInfo(summary);	
        }               
        	   
        // Only one table is stored, chosen in the order critical, high, medium; the other levels
        // stay unset in the result, and a report with none of the three tables throws.
        if (critical_table != null)
        	violations.setCritical(getViolationsFromReportSection(critical_table));
        else if (high_table != null)
        	violations.setHigh(getViolationsFromReportSection(high_table));
        else if (medium_table != null)
        	violations.setMedium(getViolationsFromReportSection(medium_table));
        else
			throw new DSPBuilderException("Violations Report not found. Compile design using the Signal Compiler block.");
        
        // The summary stays null when no summary named Design Assistant Summary was found.
        violations.setSummary(drcSummary);
		return violations;
	}
	
	/**
	 * Returns the single descendant with this tag; zero or several matches, or a first match that
	 * is not an element, throw. getElementsByTagName searches all descendants, not only direct
	 * children.
	 */
	private Element getElement (Element parent, String tag) throws DSPBuilderException{
		
		NodeList nodes = parent.getElementsByTagName(tag);
		if (nodes.getLength() == 0){
			throw new DSPBuilderException("Report element " + tag + " not found.");
		}
		else if (nodes.getLength() > 1)
			throw new DSPBuilderException("Unexpected multiple report " + tag + " elements found.");		
		
		Node potential_element = nodes.item(0);
		 
		if(potential_element.getNodeType() != Node.ELEMENT_NODE){		
			throw new DSPBuilderException("report element " + tag + " is not a legal element.");
		}  
		
		return (Element)potential_element;	
	}
	
	private DrcViolations.DrcSummary getSummaryInfo (Element summary) throws DSPBuilderException{
 
        Element elements = getElement(summary,ELEMENTS);        
        NodeList nodes = elements.getElementsByTagName("element");
        
        DrcViolations.DrcSummary drc_summary = new DrcViolations.DrcSummary(); 
        // Totals default to "0", so a missing total element counts as no violations at that level.
        drc_summary.setCriticalViolations("0");
        drc_summary.setHighViolations("0");
        drc_summary.setMediumViolations("0");

        int num_of_elements = nodes.getLength();
        for ( int i=0;i<num_of_elements;i++) {                 
            Node element_node = nodes.item(i);
            String name = ((Element)element_node).getAttribute("name");

            // Each total is the text of the element's first child node; element names other than
            // the three totals are ignored.
            if ( name.equals("Total Critical Violations") )
            	drc_summary.setCriticalViolations((element_node.getChildNodes()).item(0).getNodeValue());
            else if ( name.equals("Total High Violations") )
            	drc_summary.setHighViolations((element_node.getChildNodes()).item(0).getNodeValue());  
            else if ( name.equals("Total Medium Violations") )
            	drc_summary.setMediumViolations((element_node.getChildNodes()).item(0).getNodeValue()); 
        }
        
		// Counts are compared as strings, so only the exact text "0" passes; the first non-zero
		// level, checked from critical down, decides the message.
		if (!drc_summary.getCriticalViolations().equals("0"))
			throw new DSPBuilderException("Critical Violations!");
		if (!drc_summary.getHighViolations().equals("0"))
			throw new DSPBuilderException("High Violations!");
		if (!drc_summary.getMediumViolations().equals("0"))
			throw new DSPBuilderException("Medium Violations!");
		
        return drc_summary;
    }
	

	private DrcViolations.DrcViolationMap getViolationsFromReportSection( Element table) throws DSPBuilderException {

		NodeList nodes = table.getElementsByTagName(ROW);
		int num_of_rows = nodes.getLength(); 
		DrcViolations.DrcViolationMap violationMap = new DrcViolations.DrcViolationMap();			
        // Index 0 is skipped, so the first row element of each table is never recorded as a
        // violation.
        for ( int i=1;i<num_of_rows;i++) {

            final Element rowElement = (Element)nodes.item(i);
            NodeList cellList = rowElement.getElementsByTagName(CELL);

            // Each row is read by position: cell 0 holds the rule class used as the map key, and
            // cell 1 holds the HDL path.
            String violationValue = (cellList.item(0).getChildNodes()).item(0).getNodeValue();  //Rule class
            String hdlPath = (cellList.item(1).getChildNodes()).item(0).getNodeValue();
            
            String simulinkPath = null;
            //convert hdlPaths to simulinkPath 
            try{
               simulinkPath = this.nameMapper.getSimulinkPath(hdlPath); 
            }
            // ignore hdl paths that cannot be found
            catch (DSPBuilderException e){
            	continue;
            }
            
           // Rows with the same rule class collect their Simulink paths in one list under that
           // class.
           violationMap.addViolation(violationValue, simulinkPath);
           
        }
		return violationMap;

    }	
	

	 
}
