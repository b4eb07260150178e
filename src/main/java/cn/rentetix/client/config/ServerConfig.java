/*
 * Resolves the server base URLs and holds static code-to-name lookup tables. A URL is resolved in
 * order of precedence: the rentetix.server system property if set, then the HTTPS address when
 * useHttps is true, otherwise the plain HTTP constants. The nested classes fill their maps once in
 * static initializers when first loaded.
 */
package cn.rentetix.client.config;

import java.util.HashMap;

public class ServerConfig {

  private static final String BASE_URL = "http://203.0.113.2:53100";
  private static final String RENTETIX_URL = "http://203.0.113.2:53100/renteTix";

  /**
   * Public and mutable, so changing it affects every later URL lookup that has no system property
   * override.
   */
  public static boolean useHttps = true;

  /** The server setting: system property rentetix.server, e.g. http://127.0.0.1:8080, overrides the addresses above. */
  private static String server() {
    return System.getProperty("rentetix.server");
  }

  public static String getBaseUrl() {
    // The property is read on every call, so setting it at runtime redirects later calls; with the
    // property set to a value S, getRenteTixUrl returns S followed by "/renteTix".
    return server() != null ? server() : useHttps ? "https://203.0.113.1:8443" : BASE_URL;
  }

  public static String getRenteTixUrl() {
    return server() != null ? server() + "/renteTix" : useHttps ? "https://203.0.113.1:8443/renteTix" : RENTETIX_URL;
  }

  /**
   * Maps two-digit field codes to user field names, for example "03" to "userMobileno".
   */
  public static class UserFieldNames {
    public static final HashMap<String, String> userFieldNames = new HashMap<>();

    static {
      userFieldNames.put("01", "userHead");
      userFieldNames.put("02", "username");
      userFieldNames.put("03", "userMobileno");
      userFieldNames.put("04", "userSex");
      userFieldNames.put("05", "communityId");
    }
  }


  public static class ServiceTypeNames {
    /**
     * Service type numbers 1 to 9 map to display names, with 9 as the catch-all.
     */
    public static HashMap<Integer, String> serviceTypeNames = new HashMap<>();

    static {
      serviceTypeNames.put(1, "法律讲座");
      serviceTypeNames.put(2, "法律咨询");
      serviceTypeNames.put(3, "调解纠纷");
      serviceTypeNames.put(4, "培训骨干");
      serviceTypeNames.put(5, "发放资料");
      serviceTypeNames.put(6, "法律援助");
      serviceTypeNames.put(7, "代写文书");
      serviceTypeNames.put(8, "完善制度");
      serviceTypeNames.put(9, "其他");

    }
  }

  public static class CaseTypeNames {
    /**
     * Case type codes map to display names. Both "226" and "29" map to the same catch-all name, so
     * names are not unique.
     */
    public static HashMap<String, String> caseTypeNames = new HashMap<>();

    static {
      caseTypeNames.put("21", "刑事法律");
      caseTypeNames.put("221", "婚姻家庭");
      caseTypeNames.put("222", "继承");
      caseTypeNames.put("223", "相邻关系");
      caseTypeNames.put("224", "物权");
      caseTypeNames.put("225", "合同");
      caseTypeNames.put("226", "其他");
      caseTypeNames.put("23", "行政法律");
      caseTypeNames.put("29", "其他");
    }
  }

  public static class CaseTypeCodeMap {
    /**
     * Keys such as "0-1" or "10" map to the case codes used in CaseTypeNames, so "10" gives "221",
     * which names 婚姻家庭 there.
     */
    public static HashMap<String, String> caseTypeCodeMap = new HashMap<>();
    static {
      caseTypeCodeMap.put("0-1", "21");
      caseTypeCodeMap.put("10", "221");
      caseTypeCodeMap.put("11", "222");
      caseTypeCodeMap.put("12", "223");
      caseTypeCodeMap.put("13", "224");
      caseTypeCodeMap.put("14", "225");
      caseTypeCodeMap.put("15", "226");
      caseTypeCodeMap.put("2-1", "23");
      caseTypeCodeMap.put("3-1", "29");
    }
  }
}
