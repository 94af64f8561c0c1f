package com.emc.ia.talend.sipcreator;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Generator of hash of input stream.
 */
public final class HashGenerator {

  private static final int MAX_BUFFER_SIZE = 32768;
  private static Logger log = Logger.getLogger(HashGenerator.class);

  /**
   * Returns Base64 encoded hash of input stream with specified algorithm.
   *
   * @param inputStream input stream for hash calculating
   * @param algorithm   algorithm
   * @return Base64 encoded hash
   * @throws ConnectorException
   */
  public static String computeHash(InputStream inputStream, String algorithm) throws ConnectorException {
    // The stream is read to its end but not closed; the caller owns it. An unknown algorithm name
    // becomes ConnectorException.
    MessageDigest md;
    try {
      md = MessageDigest.getInstance(algorithm);
      byte[] buffer = new byte[MAX_BUFFER_SIZE];
      int n = 0;
      while (-1 != (n = inputStream.read(buffer))) {
        md.update(buffer, 0, n);
      }
      byte[] dig = md.digest();
      // Base64 output is ASCII, so decoding it as UTF-8 keeps every character.
      return new String(Base64.encodeBase64(dig), "UTF-8");
    } catch (NoSuchAlgorithmException e) {
      throw new ConnectorException("No such algorithm", e);
    } catch (IOException e) {
      log.error(null, e);
      throw new ConnectorException("IO error", e);
    }
  }


}
