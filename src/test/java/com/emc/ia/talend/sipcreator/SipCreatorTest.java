/*
 * Drives SipCreator as a caller would. Each test sets options through the DssParameters and
 * CreatorParameters builders, adds dom4j documents parsed from text, then calls create once. It
 * reads the written zips back into maps of entry name to text and checks the PDI, the SIP
 * metadata, the split points, the unstructured entries and the hash. Output and data files sit
 * under a temporary folder per test.
 */
package com.emc.ia.talend.sipcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of SipCreator, through the builders as a caller uses them.
 */
public class SipCreatorTest {

  /**
   * Gives each test its own temporary root, so the out and data folders of one test never hold
   * files from another.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Sets every DSS value the tests rely on; rejectsMissingRequiredValues nulls one of them to show
   * that create checks it.
   */
  private DssParameters.Builder dss() {
    return new DssParameters.Builder().setHolding("h").setId("id1").setPdiSchema("urn:s")
      .setPdiSchemaVersion("1.0").setProducer("p").setEntity("e").setPriority(2).setApplication("a");
  }

  private CreatorParameters.Builder creator() throws Exception {
    // The output folder is created under the temporary root;
    // rejectsInvalidPdiWithoutWritingPackage lists it to prove nothing was written.
    return new CreatorParameters.Builder().setOutputPath(temp.newFolder("out")).setDss(dss().create());
  }

  /** Reads every entry of a zip into a map of name to text. */
  private static Map<String, String> read(File zip) throws Exception {
    // Keyed by entry name, so a repeated name would replace the earlier entry; the entry counts
    // asserted below depend on each name appearing once.
    Map<String, String> entries = new HashMap<String, String>();
    try (ZipFile file = new ZipFile(zip)) {
      for (ZipEntry entry : Collections.list(file.entries())) {
        try (InputStream in = file.getInputStream(entry)) {
          // Every entry is decoded as UTF-8 text; for the zero-filled files from file() only the
          // names are checked.
          entries.put(entry.getName(), IOUtils.toString(in, "UTF-8"));
        }
      }
    }
    return entries;
  }

  /** Adds each document to a new SipCreator and returns what create wrote. */
  private static List<SipWriter> run(CreatorParameters parameters, String... documents) throws Exception {
    // Documents are added in the order given, so the AIUs keep that order across the packages that
    // create returns.
    SipCreator creator = new SipCreator(parameters);
    for (String document : documents) {
      creator.addDocument(DocumentHelper.parseText(document));
    }
    return creator.create();
  }

  private File file(String name, int size) throws Exception {
    File file = new File(temp.getRoot(), "data/" + name);
    // The data folder may not exist before the first file is written.
    file.getParentFile().mkdirs();
    // Only the length matters here, because splitsBySize works with file sizes;
    // packagesUnstructuredFilesOnce overwrites the content with text.
    FileUtils.writeByteArrayToFile(file, new byte[size]);
    return file;
  }

  private CreatorParameters.Builder unstructured() throws Exception {
    // Points unstructured processing at the same data folder that file() writes to, so the text of
    // an f element inside an o element names a file in that folder.
    return creator().setProcessUnstructured(true).setUnstructuredDataFolder(new File(temp.getRoot(), "data"))
      .addXPath("/o/f");
  }

  private static Element sip(Map<String, String> zip) throws Exception {
    // Every SIP-level value (dss, seqno, is_last, aiu_count, pdi_hash) is read from this root
    // element.
    return DocumentHelper.parseText(zip.get("eas_sip.xml")).getRootElement();
  }

  @Test
  public void packagesDocuments() throws Exception {
    // Each o child of the root becomes one AIU, which gives aiu_count 2. The root's name and
    // attribute carry into the PDI, and the escaped ampersand must survive writing.
    List<SipWriter> sips = run(creator().create(), "<orders x=\"1\"><o>a &amp; b</o><o>c</o></orders>");

    assertEquals(1, sips.size());
    // Package names use a six-digit sequence number starting at 1.
    assertEquals("sip000001.zip", sips.get(0).getSipPath().getName());
    Map<String, String> zip = read(sips.get(0).getSipPath());
    Element pdi = DocumentHelper.parseText(zip.get("eas_pdi.xml")).getRootElement();
    assertEquals("orders", pdi.getName());
    assertEquals("1", pdi.attributeValue("x"));
    assertEquals(2, pdi.elements("o").size());
    assertEquals("a & b", pdi.elementText("o"));
    Element sip = sip(zip);
    Element dss = sip.element("dss");
    assertEquals("h", dss.elementText("holding"));
    assertEquals("id1", dss.elementText("id"));
    assertEquals("2", dss.elementText("priority"));
    assertEquals("1", sip.elementText("seqno"));
    assertEquals("true", sip.elementText("is_last"));
    assertEquals("2", sip.elementText("aiu_count"));
    // With no base retention date given, the production date is used.
    assertEquals(dss.elementText("production_date"), dss.elementText("base_retention_date"));
  }

  @Test
  public void keepsGivenBaseRetentionDate() throws Exception {
    // 86400000 ms is one day after the epoch, 1970-01-02T00:00Z.
    Date date = new Date(86400000L);
    CreatorParameters parameters = creator().setDss(dss().setBaseRetentionDate(date).create()).create();
    Element dss = sip(read(run(parameters, "<r><a/></r>").get(0).getSipPath())).element("dss");
    // The pattern expects milliseconds and a zone offset; comparing Dates is independent of the
    // zone that was written.
    assertEquals(date, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
      .parse(dss.elementText("base_retention_date")));
  }

  @Test
  public void splitsByCount() throws Exception {
    // Five AIUs with a limit of 2 give 2, 2 and 1. The second package takes the last AIU of the
    // first document and the first AIU of the second, so the count runs across documents.
    List<SipWriter> sips = run(creator().setSplitCount(2).create(), "<r><a/><a/><a/></r>", "<r><a/><a/></r>");

    assertEquals(3, sips.size());
    String[] counts = {"2", "2", "1"};
    for (int i = 0; i < 3; i++) {
      Element sip = sip(read(sips.get(i).getSipPath()));
      assertEquals(String.valueOf(i + 1), sip.elementText("seqno"));
      // Only the third package is marked last.
      assertEquals(String.valueOf(i == 2), sip.elementText("is_last"));
      assertEquals(counts[i], sip.elementText("aiu_count"));
    }
  }

  @Test
  public void splitsBySize() throws Exception {
    // Sizes 6, 3, 2 and 5 with a limit of 10: a+b=9 fits, adding c would make 11, so c starts a
    // new package and c+d=7.
    file("a", 6);
    file("b", 3);
    file("c", 2);
    file("d", 5);
    List<SipWriter> sips = run(unstructured().setSplitSize(10).create(),
      "<r><o><f>a</f></o><o><f>b</f></o><o><f>c</f></o><o><f>d</f></o></r>");

    assertEquals(2, sips.size());
    assertEquals(new HashSet<String>(Arrays.asList("eas_pdi.xml", "eas_sip.xml", "a", "b")),
      read(sips.get(0).getSipPath()).keySet());
    assertEquals(new HashSet<String>(Arrays.asList("eas_pdi.xml", "eas_sip.xml", "c", "d")),
      read(sips.get(1).getSipPath()).keySet());
    // An AIU's size is the sum of its file sizes; the o element itself adds nothing, as the single
    // 4-byte file gives 4.
    Aiu aiu = new Aiu(DocumentHelper.createElement("o"));
    aiu.addUnstructuredUnit(new UnstructuredUnit(file("e", 4)));
    assertEquals(4, aiu.getSize());
  }

  @Test
  public void packagesUnstructuredFilesOnce() throws Exception {
    FileUtils.writeStringToFile(file("a.txt", 0), "alpha", "UTF-8");
    FileUtils.writeStringToFile(file("b.txt", 0), "beta", "UTF-8");
    // a.txt is named by both AIUs, yet UnstructuredUnit equality by path puts it in the zip once.
    List<SipWriter> sips = run(unstructured().create(),
      "<r><o><f>a.txt</f></o><o><f>a.txt</f><f>b.txt</f></o></r>");

    Map<String, String> zip = read(sips.get(0).getSipPath());
    // Four entries: eas_pdi.xml, eas_sip.xml, a.txt and b.txt.
    assertEquals(4, zip.size());
    assertEquals("alpha", zip.get("a.txt"));
    assertEquals("beta", zip.get("b.txt"));
  }

  @Test
  public void hashesPdi() throws Exception {
    Map<String, String> zip = read(run(creator().setHashAlgorithm("SHA-256").create(), "<r><a>1</a></r>")
      .get(0).getSipPath());

    // The digest covers the UTF-8 bytes of the PDI entry exactly as stored.
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(zip.get("eas_pdi.xml").getBytes("UTF-8"));
    Element hash = sip(zip).element("pdi_hash");
    assertEquals("SHA-256", hash.attributeValue("algorithm"));
    // The hash is standard Base64 of the digest, and the algorithm attribute repeats the
    // configured name.
    assertEquals(Base64.getEncoder().encodeToString(digest), hash.getText());
  }

  private File xsd() throws Exception {
    File xsd = temp.newFile("pdi.xsd");
    // The schema accepts root r holding one or more a elements with integer text.
    FileUtils.writeStringToFile(xsd, "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
      + "<xs:element name=\"r\"><xs:complexType><xs:sequence>"
      + "<xs:element name=\"a\" type=\"xs:int\" maxOccurs=\"unbounded\"/>"
      + "</xs:sequence></xs:complexType></xs:element></xs:schema>", "UTF-8");
    return xsd;
  }

  @Test
  public void validatesPdi() throws Exception {
    // Valid content passes without changing the AIU count.
    List<SipWriter> sips = run(creator().setXsdFile(xsd()).create(), "<r><a>1</a><a>2</a></r>");

    assertEquals("2", sip(read(sips.get(0).getSipPath())).elementText("aiu_count"));
  }

  @Test
  public void generatesArchiveId() {
    // A null id makes the pattern generate one.
    String id = dss().setId(null, "%1$tY%1$tm%1$td-%%UUID%%").create().id;

    // The date and hyphen take 9 characters, and the rest is filled with 23 letters or digits to
    // reach 32.
    assertEquals(32, id.length());
    assertTrue(id.startsWith(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-"));
    assertTrue(id.substring(9).matches("[A-Za-z0-9]{23}"));
  }

  @Test
  public void rejectsMissingRequiredValues() throws Exception {
    // A missing holding, output path or DSS is rejected, as is unstructured processing with
    // neither a folder nor an XPath.
    assertThrows(IllegalArgumentException.class, () -> dss().setHolding(null).create());
    assertThrows(IllegalArgumentException.class,
      () -> new CreatorParameters.Builder().setDss(dss().create()).create());
    assertThrows(IllegalArgumentException.class,
      () -> new CreatorParameters.Builder().setOutputPath(temp.getRoot()).create());
    assertThrows(IllegalArgumentException.class, () -> creator().setProcessUnstructured(true).create());
  }

  @Test
  public void rejectsAiuLargerThanSplitSize() throws Exception {
    // 11 bytes exceeds the limit of 10 even alone, and addDocument rejects it before create.
    file("big", 11);
    SipCreator creator = new SipCreator(unstructured().setSplitSize(10).create());

    assertThrows(ConnectorException.class,
      () -> creator.addDocument(DocumentHelper.parseText("<r><o><f>big</f></o></r>")));
  }

  @Test
  public void rejectsFilesOutsideFolder() throws Exception {
    SipCreator creator = new SipCreator(unstructured().create());

    assertThrows(IllegalArgumentException.class,
      () -> creator.addDocument(DocumentHelper.parseText("<r><o><f>../x</f></o></r>")));
    // data2 is a sibling whose name starts with data, so a plain string-prefix test on paths would
    // not reject it.
    assertThrows(IllegalArgumentException.class,
      () -> creator.addDocument(DocumentHelper.parseText("<r><o><f>../data2/x</f></o></r>")));
  }

  @Test
  public void rejectsUnknownHashAlgorithm() throws Exception {
    // The builder and addDocument accept an unknown algorithm; the failure only comes from create.
    SipCreator creator = new SipCreator(creator().setHashAlgorithm("NO-SUCH").create());
    creator.addDocument(DocumentHelper.parseText("<r><a/></r>"));

    assertThrows(ConnectorException.class, creator::create);
  }

  @Test
  public void rejectsInvalidPdiWithoutWritingPackage() throws Exception {
    CreatorParameters parameters = creator().setXsdFile(xsd()).create();
    SipCreator creator = new SipCreator(parameters);
    creator.addDocument(DocumentHelper.parseText("<r><a>x</a></r>"));

    // The text x is not an integer, and the resulting error is a subclass of ConnectorException.
    assertThrows(XmlValidationException.class, creator::create);
    // Validation happens before any zip is written, so the output folder stays empty.
    assertEquals(0, parameters.outputPath.list().length);
  }

  @Test
  public void rejectsBadArchiveIdPatterns() {
    // Patterns that are blank, 33 characters long, or already 32 characters before the placeholder
    // are rejected.
    assertThrows(IllegalArgumentException.class, () -> IdGenerationUtils.generateArchiveId(" "));
    assertThrows(IllegalArgumentException.class,
      () -> IdGenerationUtils.generateArchiveId("123456789012345678901234567890123"));
    assertThrows(IllegalArgumentException.class,
      () -> IdGenerationUtils.generateArchiveId("12345678901234567890123456789012%%UUID%%"));
  }
}
