// Stand-in for the Yixin open SDK: a send-message request (type 1).
package im.yixin.open.sdk.api;

public class SendMessageToYX {
    public static class Req extends BaseReq {
        public YXMessage message;

        @Override
        public int getType() {
            return 1;
        }
    }
}
