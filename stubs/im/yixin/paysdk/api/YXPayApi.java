// Stand-in for the Yixin pay SDK (billing that cannot be had here). It answers unpaid (1, cancelled)
// unless a test's own call to answerForTests has set another answer; a trade without id or gate url
// is an error (2).
package im.yixin.paysdk.api;

import android.app.Activity;
import android.text.TextUtils;

public class YXPayApi {
    public static final int PAID = 0;
    public static final int CANCELLED = 1;
    public static final int ERROR = 2;

    private static int testAnswer = CANCELLED;

    private final YXPayDelegate delegate;

    public YXPayApi(Activity activity, YXPayDelegate delegate) {
        this.delegate = delegate;
    }

    /** For tests only: the answer every later pay gives. */
    public static void answerForTests(int result) {
        testAnswer = result;
    }

    public void pay(YXTrade trade) {
        if (TextUtils.isEmpty(trade.getId()) || TextUtils.isEmpty(trade.getGateUrl())) {
            delegate.onTradeComplete(ERROR);
            return;
        }
        delegate.onTradeComplete(testAnswer);
    }
}
