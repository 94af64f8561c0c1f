/*
 * Streams a PDI document to a fixed temporary file one element at a time, instead of building it
 * in memory. The calls must run in order: start opens the file and writes the root's opening tag,
 * add appends each element, end writes the closing tag and closes the file, and only then does
 * getPdiStream read the finished file back. The XMLWriter, the file and the root element are
 * shared between these calls.
 */
package com.emc.ia.talend.sipcreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Writer for PDI. Stores PDI data to temporary file: ./temp/eas_pdi.xml.
 */
public class EasPdiWriterImpl implements EasPdiWriter {
  private XMLWriter pdiWriter;
  /**
   * Resolved against the working directory, so all instances write the same file and each start
   * overwrites it.
   */
  private File tempPath = new File("./temp");
  private File tempPdi;
  private Element rootElement;

  private boolean started = false;

  @Override
  public void add(Element structuredData) throws ConnectorException {
    try {
      // pdiWriter exists only after start, so add must follow it.
      pdiWriter.write(structuredData);
    } catch (IOException e) {
      try {
        // Closes the writer so the file stream is released before the write error is rethrown; if
        // closing also fails, that error is thrown instead.
        pdiWriter.close();
      } catch (IOException e1) {
        throw new ConnectorException(e1);
      }
      throw new ConnectorException(e);
    }
  }

  /**
   * Releases the writer and its file stream, e.g. when processing fails before end; closing again
   * after end has no effect.
   */
  @Override
  public void close() throws IOException {
    if (pdiWriter != null) {
      pdiWriter.close();
    }
  }

  @Override
  public InputStream getPdiStream() throws IOException {
    return new FileInputStream(this.tempPdi);
  }

  @Override
  public boolean isStarted() {
    return started;
  }

  @Override
  public void start(Element rootElement) throws ConnectorException {
    this.rootElement = rootElement;
    OutputStream os = null;
    try {
      tempPath.mkdirs();
      tempPdi = new File(tempPath, "eas_pdi.xml");
      os = new FileOutputStream(tempPdi);
      pdiWriter = new XMLWriter(os, OutputFormat.createPrettyPrint());
      pdiWriter.startDocument();
      // Escaping is off so the hand-built tag string below is written as markup, and back on
      // afterwards so text in added elements is escaped.
      pdiWriter.setEscapeText(false);
      // writes the empty root element "<root/>" as an opening tag "<root>"
      String rootElementString = rootElement.asXML();
      pdiWriter.write(rootElementString.substring(0, rootElementString.length() - 2) + ">");
      pdiWriter.setEscapeText(true);
    } catch (SAXException | IOException e) {
      IOUtils.closeQuietly(os);
      throw new ConnectorException(e);
    }
    this.started = true;
  }

  @Override
  public void end() throws ConnectorException {
    try {
      try {
        // Writes the closing tag matching the one opened in start.
        pdiWriter.writeClose(rootElement);
        pdiWriter.endDocument();
      } catch (IOException | SAXException e) {
        throw new ConnectorException(e);
      }
    } finally {
      try {
        pdiWriter.close();
      } catch (IOException e) {
        throw new ConnectorException(e);
      }
    }
  }
}
