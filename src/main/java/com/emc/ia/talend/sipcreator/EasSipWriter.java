package com.emc.ia.talend.sipcreator;

import java.io.OutputStream;

/**
 * One call writes the complete descriptor of one package.
 */
public interface EasSipWriter {
  /**
   * Create and write EasSip document to output stream.
   *
   * @param sipStream output stream
   * @param dss dss parameters
   * @param sip sip parameters
   */
  void writeEasSip(OutputStream sipStream, DssParameters dss, SipParameters sip) throws ConnectorException;
}
