/*
 * A message type with no fields; an instance carries meaning only through its class.
 */
package cn.rentetix.client.event;

/**
 * 取消出行成功事件
 */
public class CancelTripSuccessEvent {
    public CancelTripSuccessEvent() {
    }
}
