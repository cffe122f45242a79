/*
 * Checks CreateHelpIndex.main, which takes the output file, a directory, then HTML pages, and
 * writes one XML index whose indexitem elements carry each entry's link as target. page() writes a
 * page whose blockquote holds an h heading div and one e div per entry, each linking to its
 * lowercased name plus .html. The tests parse the output with the JDK DOM parser.
 */
package com.torrazo.dspbuilder.build;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CreateHelpIndexTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File page(String name, String heading, String... entries) throws Exception {
        StringBuilder s = new StringBuilder("<html><body><blockquote><div class=\"h\">" + heading + "</div>");
        for (String e : entries) {
            s.append("<div class=\"e\"><a href=\"" + e.toLowerCase() + ".html\">" + e + "</a></div>");
        }
        File f = tmp.newFile(name);
        Files.write(f.toPath(), (s + "</blockquote></body></html>").getBytes("UTF-8"));
        return f;
    }

    @Test
    public void mergesThePagesIntoOneSortedIndex() throws Exception {
        File out = new File(tmp.getRoot(), "index.xml");
        // Pages are passed b before a and entries Add before Abs, so the order abs, add, bus shows
        // sorting across pages and within one.
        CreateHelpIndex.main(new String[] {out.getPath(), tmp.getRoot().getPath(),
                page("b.html", "B", "Bus").getPath(), page("a.html", "A", "Add", "Abs").getPath()});

        Element index = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out).getDocumentElement();
        assertEquals("index", index.getTagName());
        NodeList items = index.getElementsByTagName("indexitem");
        StringBuilder targets = new StringBuilder();
        for (int i = 0; i < items.getLength(); i++) {
            targets.append(((Element) items.item(i)).getAttribute("target")).append(' ');
        }
        assertEquals("abs.html add.html bus.html ", targets.toString());
    }

    @Test
    public void readsAnEntityOfTheSpecialSet() throws Exception {
        File dtd = tmp.getRoot();
        // The DTD pulls in xhtml-special.ent by its public id, and the page uses &mdash; from it,
        // so the index text must hold the resolved character U+2014.
        Files.write(new File(dtd, "xhtml1-transitional.dtd").toPath(),
                "<!ENTITY % special PUBLIC \"-//W3C//ENTITIES Special for XHTML//EN\" \"xhtml-special.ent\">%special;".getBytes("UTF-8"));
        Files.write(new File(dtd, "xhtml-special.ent").toPath(), "<!ENTITY mdash \"&#8212;\">".getBytes("UTF-8"));
        Files.write(new File(dtd, "xhtml-symbol.ent").toPath(), "<!ENTITY alpha \"&#945;\">".getBytes("UTF-8"));
        File page = tmp.newFile("p.html");
        Files.write(page.toPath(), ("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"xhtml1-transitional.dtd\">"
                + "<html><body><blockquote><div class=\"h\">H</div><div class=\"e\"><a href=\"d.html\">A&mdash;B</a></div>"
                + "</blockquote></body></html>").getBytes("UTF-8"));
        File out = new File(dtd, "index.xml");
        CreateHelpIndex.main(new String[] {out.getPath(), dtd.getPath(), page.getPath()});

        Element index = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out).getDocumentElement();
        assertEquals("A\u2014B", index.getElementsByTagName("indexitem").item(0).getTextContent());
    }
}
