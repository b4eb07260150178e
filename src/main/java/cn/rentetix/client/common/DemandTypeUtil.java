/*
 * Maps a demand's type code and sub-type code to a label, joining them with a dash when the
 * sub-type is known and giving the type alone when it is not.
 */
package cn.rentetix.client.common;

/**
 * The label of a demand's type and sub-type, as the demand form names them: "法律咨询-刑事法律".
 */
public class DemandTypeUtil {

    public static String getType(String demType, String demDetailType) {
        String type;
        // String.valueOf turns null into "null", so a null code falls to default instead of
        // throwing from the switch; ("2", "99") gives "法律咨询", while ("4", "21") gives "".
        switch (String.valueOf(demType)) {
            case "2": type = "法律咨询"; break;
            case "3": type = "调解纠纷"; break;
            case "5": type = "资料获取"; break;
            case "6": type = "法律援助"; break;
            case "7": type = "代写文书"; break;
            default: return "";
        }
        switch (String.valueOf(demDetailType)) {
            case "21": return type + "-刑事法律";
            case "22": return type + "-民事法律";
            case "23": return type + "-行政法律";
            case "29": return type + "-其他";
            default: return type;
        }
    }
}
