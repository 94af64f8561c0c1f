/*
 * Builds the SIP descriptor as a dom4j document in memory and pretty-prints it to the caller's
 * stream in one write. The dss block copies each DssParameters field as text, followed by the
 * package-level counters and the optional hash taken from SipParameters.
 */
package com.emc.ia.talend.sipcreator;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Class for creating EasSip file and write them new to specified output stream.
 */
public class EasSipWriterImpl implements EasSipWriter {
  /**
   * The pattern gives an ISO 8601 style timestamp with milliseconds and the zone offset, where XXX
   * prints Z for UTC or a form such as +02:00.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

  @Override
  public void writeEasSip(OutputStream sipStream, DssParameters dss, SipParameters sip) throws ConnectorException {
    Document document = DocumentHelper.createDocument();

    Element sipElement = document.addElement("sip", "urn:x-emc:eas:schema:sip:1.0");
    Element dssElement = sipElement.addElement("dss");

    dssElement.addElement("holding").setText(dss.holding);
    dssElement.addElement("id").setText(dss.id);
    dssElement.addElement("pdi_schema").setText(dss.pdiSchema);
    dssElement.addElement("pdi_schema_version").setText(dss.pdiSchemaVersion);
    dssElement.addElement("production_date").setText(dateFormat.format(dss.productionDate));
    dssElement.addElement("base_retention_date").setText(dateFormat.format(dss.baseRetentionDate));
    dssElement.addElement("producer").setText(dss.producer);
    dssElement.addElement("entity").setText(dss.entity);
    dssElement.addElement("priority").setText(Integer.toString(dss.priority));
    dssElement.addElement("application").setText(dss.application);

    // The same production date appears both inside dss and at sip level.
    sipElement.addElement("production_date").setText(dateFormat.format(dss.productionDate));
    sipElement.addElement("seqno").setText(Integer.toString(sip.getSeqno()));
    sipElement.addElement("is_last").setText(Boolean.toString(sip.isLast()));
    sipElement.addElement("aiu_count").setText(Integer.toString(sip.getAiuCount()));
    sipElement.addElement("page_count").setText(Integer.toString(sip.getPageCount()));

    // pdi_hash is written only when a hash was set; the encoding attribute is always base64,
    // matching what HashGenerator.computeHash returns.
    if (sip.getHash() != null) {
      Element hashElement = sipElement.addElement("pdi_hash");
      hashElement.addAttribute("algorithm", sip.getHashAlgorithm());
      hashElement.addAttribute("encoding", "base64");
      hashElement.setText(sip.getHash());
    }

    try {
      // The stream is neither closed nor replaced here, so the caller keeps ownership of it.
      XMLWriter xmlWriter = new XMLWriter(sipStream, OutputFormat.createPrettyPrint());
      xmlWriter.write(document);
    } catch (IOException e) {
      throw new ConnectorException(e);
    }
  }
}
