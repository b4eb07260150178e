/*
 * A field-less event, posted by DemandDetailActivity after the server accepts a demand state
 * change.
 */
package cn.rentetix.client.event;

public class DemandStateModifiedEvent {
    public DemandStateModifiedEvent() {
    }
}
