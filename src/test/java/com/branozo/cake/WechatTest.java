/*
 * Covers Main's WeChat integration and WechatUtil in three situations. First, calls on a device
 * without WeChat. Second, an auth response delivered to WXEntryBaseActivity once a package signed
 * with the SDK's expected certificate is installed. Third, the QR login against a WechatQrServer
 * that Game.pointHost puts behind both WeChat hosts. Outcomes are read from the PlatformInterface
 * callbacks logged in NativeCalls.
 */
package com.branozo.cake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.branozo.onesdk.platform.wechat.WXEntryBaseActivity;
import com.branozo.onesdk.platform.wechat.WechatUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.servers.WechatQrServer;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {
    private Main main;

    @Before
    public void setUp() throws Exception {
        Game.reset();
        main = Game.startMain();
    }

    @Test
    public void registerAuthAndShareAnswerAsWithoutWechat() throws Exception {
        // Sharing an image fails even before initWx has run.
        assertEquals(false, WechatUtil.sendImageFile(0, "/no/such.png"));

        // After initWx but with no WeChat installed, auth, image and link shares fail whether or
        // not the file exists. isWxAppInstalled is false and gotoWeixin starts nothing.
        Game.call(Main.class, "initWx", "wx1234567890abcdef");
        assertEquals(false, WechatUtil.sendAuthRequest("snsapi_userinfo", "state1"));
        File image = new File(main.getFilesDir(), "share.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        assertEquals(false, WechatUtil.sendImageFile(0, image.getPath()));
        assertEquals(false, WechatUtil.sendImageFile(0, "/no/such.png"));
        assertEquals(false, WechatUtil.sendLinkContent(0, "t", "d", image.getPath(), "https://example.org"));
        assertEquals(false, WechatUtil.sendLinkContent(0, "t", "d", "/no/thumb.png", "https://example.org"));
        assertEquals(false, WechatUtil.isWxAppInstalled());
        WechatUtil.gotoWeixin();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void authResponseThroughTheEntryActivityReachesTheGame() throws Exception {
        // a phone with WeChat: its package signed with the certificate the SDK checks
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Reading the constant from WXApiImplComm by reflection keeps the installed signature
        // equal to the one the SDK compares against.
        String cert = (String) Game.getStatic(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        wechat.signatures = new Signature[]{new Signature(cert)};
        shadowOf(main.getPackageManager()).installPackage(wechat);
        Game.call(Main.class, "initWx", "wx1234567890abcdef");

        // The fields the game must receive are errCode 0, code, state, lang and country, which
        // toBundle writes into the extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "CODE1";
        resp.state = "state1";
        resp.lang = "zh_CN";
        resp.country = "CN";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The _mmessage extras carry the content, SDK version and WeChat package. The checksum is
        // computed from those same three values, so the entry activity processes the response.
        Intent intent = new Intent(main, WXEntryBaseActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "auth")
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("auth", 1, "com.tencent.mm"));
        // Building the entry activity must forward the response to nativeWechatAuthCallback in
        // field order and then finish the activity.
        WXEntryBaseActivity entry = Robolectric.buildActivity(WXEntryBaseActivity.class, intent).setup().get();
        assertArrayEquals(new Object[]{0, "CODE1", "state1", "zh_CN", "CN"}, NativeCalls.last("nativeWechatAuthCallback"));
        assertTrue(entry.isFinishing());
    }

    /**
     * Starts a QR login with app id, device and signature, then waits for
     * nativeWechatAuthFinished, the last callback of the flow.
     */
    private static void qrAuth() throws Exception {
        Game.call(PlatformInterface.class, "wechatQrAuth", "wx1234567890abcdef", "device1", "sig");
        Game.await(() -> NativeCalls.last("nativeWechatAuthFinished") != null);
    }

    @Test
    public void qrLoginSavesTheCodeImageAndFinishesWithTheLoginCode() throws Exception {
        WechatQrServer server = new WechatQrServer();
        // Both hosts the QR login uses are pointed at the one server.
        Game.pointHost("open.weixin.qq.com", server.baseUrl());
        Game.pointHost("long.open.weixin.qq.com", server.baseUrl());
        try {
            qrAuth();
            // The image is expected at the Cocos2dx writable path and is reported with code 0. Its
            // first byte is checked so that an empty file fails the test.
            String path = Cocos2dxHelper.getCocos2dxWritablePath() + "/wechat_qr_code.png";
            assertArrayEquals(new Object[]{0, path}, NativeCalls.last("nativeWechatGetQrcode"));
            assertEquals((byte) 0x89, Files.readAllBytes(new File(path).toPath())[0]);
            assertNotNull(NativeCalls.last("nativeWechatQrcodeScanned"));
            Object[] finished = NativeCalls.last("nativeWechatAuthFinished");
            // Finishing reports 0 and a login code that starts with "code_".
            assertEquals(0, finished[0]);
            assertTrue(((String) finished[1]).startsWith("code_"));

            // A directory is placed at the image path so the image cannot be written.
            // nativeWechatGetQrcode is then expected to report -3 with an empty path.
            NativeCalls.clear();
            File blocked = new File(path);
            blocked.delete();
            assertTrue(new File(blocked, "keep").mkdirs());
            qrAuth();
            assertArrayEquals(new Object[]{-3, ""}, NativeCalls.last("nativeWechatGetQrcode"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void qrLoginWithoutTheServiceIsANetworkError() throws Exception {
        // With no server behind the hosts, the flow ends with -6 and no QR code is ever reported.
        qrAuth();
        assertEquals(-6, NativeCalls.last("nativeWechatAuthFinished")[0]);
        assertNull(NativeCalls.last("nativeWechatGetQrcode"));
    }
}
