package oracle.jbo.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.jbo.JboException;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

/**
 * An XML document of client settings, kept in a file.
 */
public class ClientDocument extends XMLDocument
{
  /** Reads the file's content into this (new) document; a missing file leaves it empty. */
  public void readXML(String fileName)
  {
    File file = new File(fileName);
    // A missing file is not an error, and writeXML later creates it.
    if (!file.exists())
      return;
    try
    {
      DOMParser parser = new DOMParser();
      parser.parse(file.toURI().toString());
      // The parsed root is imported first, because DOM refuses to append a node that belongs to
      // another document.
      appendChild(importNode(parser.getDocument().getDocumentElement(), true));
    }
    catch (Exception e)
    {
      // Parse and I/O failures alike surface as JboException.
      throw new JboException(e);
    }
  }

  public void writeXML(File file) throws IOException
  {
    OutputStream out = new FileOutputStream(file);
    try
    {
      print(out);
    }
    finally
    {
      // Closed in finally, so the file is released even when printing fails.
      out.close();
    }
  }
}
