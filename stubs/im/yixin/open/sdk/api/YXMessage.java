// Stand-in for the Yixin open SDK: a message's title and description.
package im.yixin.open.sdk.api;

public class YXMessage {
    public String title;
    public String description;
}
