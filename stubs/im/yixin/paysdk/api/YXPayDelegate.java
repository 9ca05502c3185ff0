// Stand-in for the Yixin pay SDK: the pay result callback (0 paid, 1 cancelled, else an error).
package im.yixin.paysdk.api;

public interface YXPayDelegate {
    void onTradeComplete(int result);
}
