package com.emc.ia.talend.sipcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of SipCreator, through the builders as a caller uses them.
 */
public class SipCreatorTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private DssParameters.Builder dss() {
    return new DssParameters.Builder().setHolding("h").setId("id1").setPdiSchema("urn:s")
      .setPdiSchemaVersion("1.0").setProducer("p").setEntity("e").setPriority(2).setApplication("a");
  }

  private CreatorParameters.Builder creator() throws Exception {
    return new CreatorParameters.Builder().setOutputPath(temp.newFolder("out")).setDss(dss().create());
  }

  /** Reads every entry of a zip into a map of name to text. */
  private static Map<String, String> read(File zip) throws Exception {
    Map<String, String> entries = new HashMap<String, String>();
    try (ZipFile file = new ZipFile(zip)) {
      for (ZipEntry entry : java.util.Collections.list(file.entries())) {
        try (InputStream in = file.getInputStream(entry)) {
          entries.put(entry.getName(), IOUtils.toString(in, "UTF-8"));
        }
      }
    }
    return entries;
  }

  private static Element sip(Map<String, String> zip) throws Exception {
    return DocumentHelper.parseText(zip.get("eas_sip.xml")).getRootElement();
  }

  @Test
  public void packagesDocuments() throws Exception {
    SipCreator creator = new SipCreator(creator().create());
    creator.addDocument(DocumentHelper.parseText("<orders x=\"1\"><o>a &amp; b</o><o>c</o></orders>"));
    List<SipWriter> sips = creator.create();

    assertEquals(1, sips.size());
    assertEquals("sip000001.zip", sips.get(0).getSipPath().getName());
    Map<String, String> zip = read(sips.get(0).getSipPath());
    Element pdi = DocumentHelper.parseText(zip.get("eas_pdi.xml")).getRootElement();
    assertEquals("orders", pdi.getName());
    assertEquals("1", pdi.attributeValue("x"));
    assertEquals(2, pdi.elements("o").size());
    assertEquals("a & b", pdi.elementText("o"));
    Element sip = sip(zip);
    assertEquals("h", sip.element("dss").elementText("holding"));
    assertEquals("id1", sip.element("dss").elementText("id"));
    assertEquals("2", sip.element("dss").elementText("priority"));
    assertEquals("1", sip.elementText("seqno"));
    assertEquals("true", sip.elementText("is_last"));
    assertEquals("2", sip.elementText("aiu_count"));
    Element dss = sip.element("dss");
    assertEquals(dss.elementText("production_date"), dss.elementText("base_retention_date"));
  }

  @Test
  public void keepsGivenBaseRetentionDate() throws Exception {
    Date date = new Date(86400000L);
    CreatorParameters parameters = creator().setDss(dss().setBaseRetentionDate(date).create()).create();
    SipCreator creator = new SipCreator(parameters);
    creator.addDocument(DocumentHelper.parseText("<r><a/></r>"));
    Element dss = sip(read(creator.create().get(0).getSipPath())).element("dss");
    assertEquals(date, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
      .parse(dss.elementText("base_retention_date")));
  }
}
