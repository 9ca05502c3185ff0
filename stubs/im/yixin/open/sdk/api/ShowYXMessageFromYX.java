// Stand-in for the Yixin open SDK: a request to show a message from Yixin (type 3).
package im.yixin.open.sdk.api;

public class ShowYXMessageFromYX {
    public static class Req extends BaseReq {
        public String extInfo;

        @Override
        public int getType() {
            return 3;
        }
    }
}
