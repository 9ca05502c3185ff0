// Stand-in for the Yixin open SDK: a response from the Yixin app.
package im.yixin.open.sdk.api;

public abstract class BaseResp {
    public String transaction;
    public int errCode;

    public abstract int getType();
}
