/*
 * Plain mutable record with public fields and no logic; returnId starts as "*", requestCode as 0
 * and the other strings as empty.
 */
package cn.rentetix.client.net.json;

/**
 * 执业区域
 */

public class Community {

    public int requestCode = 0;

    public String returnId = "*";

    public String returnName = "";

    public String queryType = "";

    public String queryId = "";
}
