/*
 * Carries industryId and industryName, set together by the constructor and exposed as public,
 * writable fields.
 */
package cn.rentetix.client.event;

/**
 * 修改从事行业事件
 */
public class ModifyIndustryEvent {
    public String industryId;
    public String industryName;

    public ModifyIndustryEvent(String industryId, String industryName) {
        this.industryId = industryId;
        this.industryName = industryName;
    }
}
