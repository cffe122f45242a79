/*
 * Build-time tool that reads XHTML help pages and turns the nested div entries inside the first
 * blockquote of each page into a tree of index nodes. It merges the trees from all pages and
 * writes the result as an XML index. Its arguments are the output path, a directory holding the
 * XHTML DTD and entity files, the first page, and then any further pages. A merge clash, where two
 * matching entries both carry links, sets a shared flag; the file is still written, but the run
 * then exits with status 1.
 */
package com.torrazo.dspbuilder.build;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class CreateHelpIndex {
    /**
     * Argument position where the optional extra pages begin, after the output path, DTD directory
     * and first page.
     */
    private static final int EXTRA_FILES = 3;
    private static final int NUM_ARGS = 3;
    private static final int LINE_WIDTH = 80;

    private CreateHelpIndex()
    {
    }

    /**
     * Builds a tree from one page and removes the outermost level. A page that yields no entries
     * below that level ends the whole run with status 1.
     */
    private static TopLevelIndex parseFile(DocumentBuilder i_builder, String i_path) throws Exception {
        FileInputStream in = new FileInputStream(i_path);
        Document doc;
        try {
            doc = i_builder.parse(in);
        } finally {
            in.close();
        }
        // levelClass holds one div class name per depth. currentParent holds the open node chain,
        // with the root at the bottom, so it always has one more entry than levelClass.
        Stack<String> levelClass = new Stack<String>();

        /* We build the index as a tree in memory. */
        Stack<IndexNode> currentParent = new Stack<IndexNode>();
        // Only the first blockquote is used; getElementsByTagName returns every nested div in
        // document order.
        Element content = (Element)doc.getDocumentElement().getElementsByTagName("blockquote").item(0);
        NodeList divs = content.getElementsByTagName("div");
        TopLevelIndex root = new TopLevelIndex();
        currentParent.add(root);

        for(int i=0;i< divs.getLength();i++) {
            Element div = (Element)divs.item(i);

            Element anchor = (Element)div.getElementsByTagName("a").item(0);
            // A class not seen yet, or any div without a link, opens a new deeper level under the
            // last node. A linked div whose class sits at depth k becomes a sibling of the last
            // node at that depth. For example, with classes a, b, a, the third entry lands under
            // the root beside the first one.
            int level = levelClass.indexOf(div.getAttribute("class"));
            if (level == -1 || anchor == null) {
                levelClass.add(div.getAttribute("class"));
                level = levelClass.size() -1;
            } else {
                // Removing by index shifts the later entries down, so each pass removes the next
                // entry after depth k. The pop then drops the last node, leaving the parent for
                // depth k on top.
                while(levelClass.size()>(level+1)) {
                    levelClass.remove(level+1);
                    currentParent.remove(level+1);
                }
                currentParent.pop();
                level += 1;
            }

            // A div without a link uses its own text as the title and gets no target.
            if (anchor == null) {
                anchor = div;
            }
            Element indexItem = doc.createElement("indexitem");
            IndexNode node = new IndexNode(anchor.getTextContent());
            if (anchor.hasAttribute("href")) {
                node.setLink(anchor.getAttribute("href"));
            }
            indexItem.setTextContent(anchor.getTextContent());
            currentParent.peek().addNode(node);
            currentParent.add(node);

        }

        /* delete the top level */
        root.stripOutOneLevel();
        // After the outermost entries are dropped and their children moved up, an empty root means
        // the page produced nothing usable.
        if (root.getChildren().isEmpty()) {
            /* Index generation has failed. */
            System.err.println("Index generation failed. No index entries.");
            System.err.println("Make sure your Documentation project is up to date and try again.");
            System.err.println("If it still fails please let Jordan Pike know.");
            System.exit(1);
        }
        return root;
    }

    public static void main(String[] i_args) throws Exception {
        // Fewer than three arguments ends the run with status 1 before any file is read.
        if (i_args.length < NUM_ARGS) {
            System.err.println("CreateHelpIndex expects " + NUM_ARGS + " arguments");
            System.exit(1);
        }

        String indexFile = i_args[0];
        final String dtdPath = i_args[1];

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setValidating(false);
        DocumentBuilder builder = docFactory.newDocumentBuilder();

        // Validation is off, but the parser still loads the DTD for its entities. Four known
        // public identifiers are mapped to files in the DTD directory, and for any other the
        // resolver returns null so the parser falls back to its default lookup.
        builder.setEntityResolver(new EntityResolver() {
           public InputSource resolveEntity (String publicId, String systemId)
             throws SAXException, IOException {

               if (publicId.equals ("-//W3C//DTD XHTML 1.0 Transitional//EN")) {
                   return new InputSource (new FileInputStream (new File (dtdPath, "xhtml1-transitional.dtd")));
               } else if (publicId.equals ("-//W3C//ENTITIES Latin 1 for XHTML//EN")) {
                   return new InputSource (new FileInputStream (new File (dtdPath, "xhtml-lat1.ent")));
               } else if (publicId.equals ("-//W3C//ENTITIES Symbols for XHTML//EN")) {
                   return new InputSource (new FileInputStream (new File (dtdPath, "xhtml-symbol.ent")));
               } else if (publicId.equals ("-//W3C//ENTITIES Special for XHTML//EN")) {
                   return new InputSource (new FileInputStream (new File (dtdPath, "xhtml-special.ent")));
               }
               return null;
          }
       });

        TopLevelIndex index = parseFile(builder, i_args[2]);
        // Each further page is merged, in argument order, into the tree of the first page.
        for(int i=EXTRA_FILES;i< i_args.length;i++) {
            TopLevelIndex print = parseFile(builder, i_args[i]);
            index.merge(print);
        }

        DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder =
                factory.newDocumentBuilder();

        Document doc = docBuilder.newDocument();
        doc.appendChild(index.serialise(doc));

        // The output is written with 80-column lines, an indent of two spaces and no DOCTYPE.
        OutputFormat format = new OutputFormat();
        format.setLineWidth(LINE_WIDTH);
        format.setIndenting(true);
        format.setIndent(2);
        format.setOmitDocumentType(true);
        FileOutputStream out= new FileOutputStream(indexFile);
        XMLSerializer serializer = new XMLSerializer(out, format) ;
        serializer.serialize(doc);
        out.close();
        
       // Clashes are reported only after the index file has been written, so a failed run still
       // leaves output on disk.
       if (IndexNode.errorsOccurred()){
    	   System.err.println("Index generation Failed.");
    	   System.err.println("Make sure your Documentation project is up to date and try again.");
    	   System.err.println("If it still fails please let Jordan Pike know about the clashes.");
    	   System.exit(1);    	   
       }
       else {
    	   System.out.println("Index generation Succeeded.");
       }
    }

    /**
     * One index entry: a title, an optional link target and ordered children. The error flag is
     * static, so one clash anywhere marks the whole run.
     */
    static class IndexNode implements Comparable<IndexNode>{
        private String text;
        private List<IndexNode> children = new LinkedList<IndexNode>();
        private String link;
        private static boolean error = false;

        IndexNode(String i_title){
            this.text = i_title;
        }

        void setLink(String i_link)
        {
           link = i_link;
        }

        void addNode(IndexNode i_node)
        {
            children.add(i_node);
        }

        protected List<IndexNode> getChildren()
        {
            return children;
        }

        protected void setChildren(List<IndexNode> i_children)
        {
           children = i_children;
        }

        /**
         * Serialises recursively, as one indexitem element per node with the link in a target
         * attribute and the title as text.
         */
        Element serialise(Document i_doc) {
            Element element = i_doc.createElement("indexitem");
            if (link != null) {
                element.setAttribute("target", link);
            }
            element.setTextContent(text);

            for(IndexNode childNode : children) {
                element.appendChild(childNode.serialise(i_doc));
            }
            return element;
        }

        /**
         * Appends this node's children, in order, to the given list.
         */
        void appendChildrenToNode(List<IndexNode> i_node)
        {
            for(IndexNode childNode : children) {
                i_node.add(childNode);
            }
        }

        /*
         * this method strips out one level, replacing the children of this node
         * with their own children, sorted.
         */
        void stripOutOneLevel()
        {
            List<IndexNode> newChildren = new LinkedList<IndexNode>();
            for(IndexNode childNode : children) {
                childNode.appendChildrenToNode(newChildren);
            }
            Collections.sort(newChildren);
            this.children = newChildren;
        }

        /**
         * Walks both child lists as a sorted merge by title, ignoring case. Both lists need to be
         * in that order for equal titles to meet; the top-level lists are sorted by
         * stripOutOneLevel. For example, [Alpha, Gamma] and [beta, gamma] give [Alpha, beta,
         * Gamma], with the two Gamma entries merged.
         */
        protected List<IndexNode> mergeChildren(IndexNode node, Stack<String> i_parents)
        {
            List<IndexNode> mergedChildren = new LinkedList<IndexNode>();
            ListIterator<IndexNode> left = children.listIterator();
            ListIterator<IndexNode> right = node.children.listIterator();
            while(left.hasNext() && right.hasNext()) {
                IndexNode l = left.next();
                IndexNode r = right.next();
                int c = l.compareTo(r);

                if (c == 0) {
                    // The path of titles is pushed only around the recursive merge, so a clash
                    // message names the full path to the entry.
                    i_parents.push(text);
                    mergedChildren.add(l.merge(r, i_parents));
                    i_parents.pop();
                }
                else if (c < 0) {
                    mergedChildren.add(l);
                    // Stepping back leaves the unused element to be compared again on the next
                    // pass.
                    right.previous();
                }
                else {
                    mergedChildren.add(r);
                    left.previous();
                }
            }
            while(left.hasNext()) {
                mergedChildren.add(left.next());
            }
            while(right.hasNext()) {
                mergedChildren.add(right.next());
            }
            return mergedChildren;
        }

        /**
         * The merged node keeps this side's title, and its link comes from whichever side has one.
         * When both have a link, this side's wins and the clash is reported. Since the root title
         * is empty, a top-level clash on "FIR" prints the path "/FIR".
         */
        private IndexNode merge(IndexNode that, Stack<String> i_parents){
            IndexNode mergedNode = new IndexNode(text);
            if (link != null) {
                if (that.link != null) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Can't merge two nodes that both have links for the same text : ");
                    for (String p : i_parents) {
                        msg.append(p);
                        msg.append('/');
                    }
                    msg.append(text);
                    error = true;
                    System.err.println(msg.toString());
                }
                mergedNode.setLink(link);
            }
            else if (that.link != null) {
                mergedNode.setLink(that.link);
            }

            mergedNode.setChildren(mergeChildren(that, i_parents));
            return mergedNode;
        }

        public static boolean errorsOccurred()
        {
        	return error;
        }
        
        /**
         * Titles compare ignoring case, so "fir" and "FIR" count as the same entry and are merged.
         */
        public int compareTo(IndexNode that){
            return this.text.compareToIgnoreCase(that.text);
        }

    }

    /**
     * Root of a tree, with an empty title. It serialises as an index element with a version
     * attribute and no text of its own.
     */
    static class TopLevelIndex extends IndexNode
    {
        TopLevelIndex() {
            super("");
        }

        Element serialise(Document i_doc){
            Element indexNode = i_doc.createElement("index");
            indexNode.setAttribute("version","1.0");

            for(IndexNode childNode : getChildren()) {
                indexNode.appendChild(childNode.serialise(i_doc));
            }
            return indexNode;
        }

        public void merge(TopLevelIndex i_index)
        {
            // The merged list replaces this root's children; the other tree's nodes can end up
            // shared with this one.
            setChildren(mergeChildren(i_index, new Stack<String>()));
        }
    }
}
