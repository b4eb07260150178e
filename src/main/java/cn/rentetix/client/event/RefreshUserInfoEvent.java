/*
 * A message type with no fields; an instance carries meaning only through its class.
 */
package cn.rentetix.client.event;

public class RefreshUserInfoEvent {
    public RefreshUserInfoEvent() {
    }
}
