// Stand-in for the Yixin game SDK (a sign-in service that cannot be had here): a result callback.
package im.yixin.gamesdk.api;

public interface YXGameCallbackListener<T> {
    void callback(int type, T data);
}
