/*
 * Carries certId and certNo, both set by the constructor and held in public, writable fields.
 */
package cn.rentetix.client.event;

/**
 * 修改证件号事件
 */
public class ModifyCertIdEvent {
    public String certId;
    public String certNo;

    public ModifyCertIdEvent(String certId, String certNo) {
        this.certId = certId;
        this.certNo = certNo;
    }
}
