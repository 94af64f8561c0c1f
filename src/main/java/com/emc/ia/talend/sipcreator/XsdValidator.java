/*
 * Checks XML streams against one XSD schema, which is compiled once in the constructor and reused
 * for every validate call. A schema that cannot be loaded, or a document that fails validation, is
 * reported as an XmlValidationException.
 */
package com.emc.ia.talend.sipcreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class XsdValidator {

  private Validator validator;

  public XsdValidator(File xsdFile) throws ConnectorException {

    Schema schema = null;
    try {
      schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsdFile);
    } catch (SAXException e) {
      throw new XmlValidationException(e);
    }
    validator = schema.newValidator();
  }

  /**
   * The wrapper's close() does nothing, so the caller still owns xmlStream and must close it.
   */
  public void validate(InputStream xmlStream) throws ConnectorException, IOException {
    try {
      // Wraps the given stream so that only single-byte reads are forwarded to it
      validator.validate(new StreamSource(new InputStream() {
        @Override
        public int read() throws IOException {
          return xmlStream.read();
        }
      }));
    } catch (SAXException e) {
      // Only the SAX message is passed on, so the row and column details from the parse error are
      // dropped.
      throw new XmlValidationException(e.getMessage());
    }
  }
}
