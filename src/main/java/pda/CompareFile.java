/*
 * Loads a validated XML list of test strings, each tagged with whether an automaton should accept
 * it, and answers queries about them. The constructor prepares a validating parser whose base
 * location is the folder holding compare.dtd. loadFile parses a stream, replacing the empty
 * starter document, then fills an ordered list of strings and a map from string to expected
 * result. getTestingStrings and getExpectedResult read that state, so loadFile must run before
 * either.
 */
package pda;

import fsa.SymbolSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

public class CompareFile {
  
  SymbolSet _alphabet;
  SAXBuilder _builder = new SAXBuilder(true);
  String _systemId;
  Element _root;
  DocType _docType;
  Document _doc;
    
  Vector toTest;
  HashMap expectedResults;
  
  /**
   * Constructs a new CompareFile, where a set of strings is loaded
   * and tested to see how they perform against a given automata.
   */
  public CompareFile() {
    _builder.setIgnoringElementContentWhitespace(true);
    // Trims the DTD's URL to its folder with a trailing slash, e.g. ".../xml/compare.dtd" becomes
    // ".../xml/", so the relative "compare.dtd" named in a file's DOCTYPE resolves there.
    _systemId = getClass().getResource("/xml/compare.dtd").toString();
    _systemId = _systemId.substring(0, _systemId.lastIndexOf('/') + 1);
    createDocument();
  }

  /**
   * Set up a empty document.
   */
  private void createDocument() {
    _root = new Element("compare");
    _docType = new DocType("compare", "compare.dtd");
    _doc = new Document(_root, _docType);
    return;
  }

  /**
   * Parse in a compare file.
   */
  private void parseFile(InputStream inputStream)
    throws SAXException, IOException {

    try {
      _doc = _builder.build(inputStream, _systemId);
      _root = _doc.getRootElement();
    } catch (JDOMException jde) {
      jde.printStackTrace();
      // A bad file reaches the caller, like SAX and IO errors.
      throw new SAXException(jde);
    }

    return;
  }

  /**
   * Load a compare file.
   */
  public void loadFile(InputStream inputStream)
    throws SAXException, IOException {

    Attribute content = null;
    Attribute correctness = null;
    toTest = new Vector();
    expectedResults = new HashMap();
    parseFile(inputStream);
    
    Iterator strings = _root.getChildren().iterator();
    while (strings.hasNext()) {
	   Element e = (Element)strings.next();
      content = e.getAttribute("content");
      correctness = e.getAttribute("result");
      toTest.add(content.getValue());
      // Only "accept", in any letter case, counts as accepting, and any other value maps to false.
      // A string listed twice appears twice in toTest, but the map keeps the later result.
      if (correctness.getValue().equalsIgnoreCase("accept")) {
         expectedResults.put(content.getValue(), new Boolean(true));
      } else {
         expectedResults.put(content.getValue(), new Boolean(false));
      }
     }
  }
		     		
   public Iterator getTestingStrings() {
     // Iterates over a fixed-size copy of the list taken at call time.
     return Arrays.asList(toTest.toArray()).iterator();
   }     		    
   
   public boolean getExpectedResult(String test) {
     return ((Boolean)expectedResults.get(test)).booleanValue();
   }
   
}
