package com.emc.ia.talend.sipcreator;

/**
 * Thrown when the XSD schema can't be read or the PDI does not match it.
 */
public class XmlValidationException extends ConnectorException {

  private static final long serialVersionUID = 1L;

  public XmlValidationException(String message) {
    super(message);
  }

  public XmlValidationException(Throwable cause) {
    super(cause);
  }
}
