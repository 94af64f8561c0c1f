package com.emc.ia.talend.sipcreator;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Element;

/**
 * Expected order: start once, add for each AIU, end, then getPdiStream to read the result.
 */
public interface EasPdiWriter extends Closeable {

  /**
   * Returns {@link InputStream} with PDI.
   *
   * @return Stream for reading.
   * @throws IOException
   */
  InputStream getPdiStream() throws IOException;

  /**
   * Returns true if {@link EasPdiWriter#start(Element)} method was started.
   *
   * @return {@code true} if {@link EasPdiWriter#start(Element)} method was started.
   */
  boolean isStarted();

  /**
   * Starts writing the PDI tag.
   *
   * @param rootElement Element which determines name of root tag of PDI.
   * @throws ConnectorException
   */
  void start(Element rootElement) throws ConnectorException;

  /**
   * Writes one AIU inside the root tag opened by start.
   */
  void add(Element structuredData) throws ConnectorException;

  /**
   * Writes the closing root tag and releases the writer.
   */
  void end() throws ConnectorException;
}
