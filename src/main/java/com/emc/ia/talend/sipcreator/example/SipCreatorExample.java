package com.emc.ia.talend.sipcreator.example;

import java.io.File;

import org.dom4j.io.SAXReader;

import com.emc.ia.talend.sipcreator.CreatorParameters;
import com.emc.ia.talend.sipcreator.DssParameters;
import com.emc.ia.talend.sipcreator.SipCreator;
import com.emc.ia.talend.sipcreator.SipWriter;

/**
 * Example start that does the part of the data-integration job which calls this library in
 * production: it packages the given XML files into SIPs with fixed example DSS values.
 */
public final class SipCreatorExample {

  private SipCreatorExample() {
  }

  /**
   * @param args output folder, then one or more XML files
   */
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.out.println("usage: SipCreatorExample OUTPUT_FOLDER XML_FILE...");
      return;
    }
    DssParameters dss = new DssParameters.Builder()
      .setHolding("Orders")
      .setId("orders-example")
      .setPdiSchema("urn:example:orders:1.0")
      .setPdiSchemaVersion("1.0")
      .setProducer("Example")
      .setEntity("Example")
      .setPriority(0)
      .setApplication("Orders")
      .create();
    CreatorParameters parameters = new CreatorParameters.Builder()
      .setOutputPath(args[0])
      .setDss(dss)
      .setHashAlgorithm("SHA-256")
      .create();
    SipCreator creator = new SipCreator(parameters);
    SAXReader reader = new SAXReader();
    for (int i = 1; i < args.length; i++) {
      creator.addDocument(reader.read(new File(args[i])));
    }
    for (SipWriter sip : creator.create()) {
      System.out.println(sip.getSipPath().getPath() + ": " + sip.getAiuCount() + " AIUs");
    }
  }
}
