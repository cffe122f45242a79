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
}
