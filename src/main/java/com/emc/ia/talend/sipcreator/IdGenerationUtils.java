package com.emc.ia.talend.sipcreator;

import java.util.GregorianCalendar;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Helper for generating Archive ID.
 */
public class IdGenerationUtils {

  private static final String UUID_PATTERN = "%UUID%";
  private static final int ARCH_ID_MAX_LENGTH = 32;

  /**
   * Generate Archive ID value based on a pattern specified.
   *
   * @param pattern ID pattern to generate from. The pattern is formatted with {@link String#format} and the
   *                current date as argument; %UUID% is replaced with a random generated string.
   * @return new generated Archive ID value.
   */
  public static String generateArchiveId(String pattern) {
    if (StringUtils.isBlank(pattern)) {
      throw new IllegalArgumentException("The Archive ID pattern value is not specified.");
    }
    // The current date is the only argument, so date conversions like %1$tY can be used; to reach
    // the replacement below, the placeholder must be written as %%UUID%% in the pattern.
    String archiveId = String.format(pattern,
                                     GregorianCalendar.getInstance().getTime());
    if (StringUtils.contains(archiveId, UUID_PATTERN)) {
      // Random part fills up to the maximum length: formatted length 20 with the 6-char
      // placeholder gives 32 - 20 + 6 = 18 characters, so the result is exactly 32.
      int max = ARCH_ID_MAX_LENGTH - archiveId.length() + UUID_PATTERN.length();
      if (max > 0) {
        archiveId = StringUtils.replace(
          archiveId,
          UUID_PATTERN,
          RandomStringUtils.randomAlphanumeric(max));
      }
    }
    // Also reached when the placeholder stayed because max was 0 or less.
    if (archiveId.length() > ARCH_ID_MAX_LENGTH) {
      throw new IllegalArgumentException(
        "The generated archiveId is invalid. The length of the archiveId property should not exceed "
          + ARCH_ID_MAX_LENGTH + " characters.");
    }
    return archiveId;
  }

  public static String generateArchiveName(int seqno) {
    // seqno 7 gives sip000007.zip; values above 999999 get more digits.
    return "sip" + String.format("%06d", seqno) + ".zip";
  }
}
