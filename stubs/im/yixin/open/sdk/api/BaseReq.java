// Stand-in for the Yixin open SDK: a request from the Yixin app.
package im.yixin.open.sdk.api;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
