/*
 * Captures System.out while SipParameters.main runs, then compares the single printed line.
 */
package com.emc.ia.talend.sipcreator;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * SipParameters.main prints its line.
 */
public class SipParametersTest {

  @Test
  public void mainPrintsItsLine() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      SipParameters.main(new String[0]);
    } finally {
      // Restoring in finally keeps later tests printing to the real stream even if main throws.
      System.setOut(out);
    }
    // trim drops the line separator printed after the text.
    assertEquals("Arrays.toString(new String[] {\"a\", \"b\"}) = [a, b]", printed.toString("UTF-8").trim());
  }
}
