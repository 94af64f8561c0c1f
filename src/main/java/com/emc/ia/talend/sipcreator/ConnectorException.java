/*
 * Checked exception that carries a message, a cause, or both; XmlValidationException extends it
 * for schema failures.
 */
package com.emc.ia.talend.sipcreator;

/**
 * Checked exception for failures while creating SIP packages.
 */
public class ConnectorException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConnectorException(String message) {
    super(message);
  }

  public ConnectorException(Throwable cause) {
    super(cause);
  }

  public ConnectorException(String message, Throwable cause) {
    super(message, cause);
  }
}
