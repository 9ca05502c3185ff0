// Stand-in for the Yixin pay SDK (billing that cannot be had here): a trade to pay.
package im.yixin.paysdk.api;

public class YXTrade {
    private String id;
    private String gateUrl;
    private int result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGateUrl() {
        return gateUrl;
    }

    public void setGateUrl(String gateUrl) {
        this.gateUrl = gateUrl;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
