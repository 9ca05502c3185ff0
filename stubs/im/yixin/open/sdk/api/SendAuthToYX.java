// Stand-in for the Yixin open SDK: the auth answer (type 2) with its error code and auth code.
package im.yixin.open.sdk.api;

public class SendAuthToYX {
    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return 2;
        }
    }
}
