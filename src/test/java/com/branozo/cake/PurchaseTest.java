/*
 * Exercises Main's purchase flow against a local TradeServer that Game.pointHost puts behind
 * open.game.163.com. It covers initPurchase, login through YXEntryActivity, and startPurchase
 * answers arriving at onPurchaseComplete. It also covers the timeout after resume, certification
 * answers, finish/restore/exit, and SignUtil signatures. Answers come from NativeCalls, sent
 * trades from the server's record, and analytics from Game.biRecords.
 */
package com.branozo.cake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branozo.cake.cloudgame.yxapi.YXEntryActivity;
import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.utils.Base64Util;
import com.branozo.onesdk.utils.SignUtil;

import im.yixin.paysdk.api.YXPayApi;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import standin.servers.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Channel number that every callback in these tests reports; it is read from PlatformEnum so
     * it follows the enum.
     */
    private static final int NETEASE = PlatformEnum.Netease.getChannel();
    private TradeServer trades;
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() throws Exception {
        Game.reset();
        trades = new TradeServer();
        // The host is pointed at the server before Main is built, so Main's setup and initPurchase
        // already reach it.
        Game.pointHost("open.game.163.com", trades.baseUrl());
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        Game.call(Main.class, "initPurchase", "");
        Game.idle();
    }

    @After
    public void tearDown() {
        // Each test starts its own TradeServer, so each one is stopped here.
        trades.stop();
    }

    /**
     * Builds the startPurchase JSON for gem_60 at price 6.0. Only orderId varies, and an empty
     * orderId drives the server-error case.
     */
    private static String order(String orderId) {
        return "{\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"price\":\"6.0\",\"orderId\":\"" + orderId
                + "\",\"payload\":\"p\",\"userId\":\"42\",\"level\":\"7\",\"branch\":\"cn\"}";
    }

    /**
     * Clears the log first so the await only sees this purchase's answer, then waits because the
     * answer arrives later. The result holds channel, result, item, orderId, error and extra.
     */
    private Object[] purchase(String orderId) throws Exception {
        NativeCalls.clear();
        Game.call(Main.class, "startPurchase", order(orderId));
        Game.await(() -> NativeCalls.last("onPurchaseComplete") != null);
        return NativeCalls.last("onPurchaseComplete");
    }

    /**
     * Signs in, then builds YXEntryActivity from the intent Main started, which completes the
     * login that paid purchases need.
     */
    private void login() {
        Game.call(LoginActivity.class, "signin", "");
        Game.idle();
        Intent auth = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(YXEntryActivity.class, auth).setup();
    }

    @Test
    public void purchaseAfterLoginPaysThroughTheTradeServer() throws Exception {
        // initPurchase in setUp must have reported channel NETEASE with result 1.
        assertArrayEquals(new Object[]{NETEASE, 1}, NativeCalls.last("onInitComplete"));

        // Without a login the answer is code 99 with the expected message, and Main starts
        // YXEntryActivity; building that activity logs the user in.
        Object[] notLoggedIn = purchase("o1");
        assertEquals(99, notLoggedIn[1]);
        assertEquals("当前未登录，请登录后重试", notLoggedIn[4]);
        Intent loginStarted = shadowOf(main).getNextStartedActivity();
        assertEquals(YXEntryActivity.class.getName(), loginStarted.getComponent().getClassName());
        Robolectric.buildActivity(YXEntryActivity.class, loginStarted).setup();

        // Once logged in, the order goes to the TradeServer and the pay SDK's default answer gives
        // result 2 for gem_60 and order o2. Only the first five values are compared.
        Object[] unpaid = purchase("o2");
        assertArrayEquals(new Object[]{NETEASE, 2, "gem_60", "o2", "用户取消"}, java.util.Arrays.copyOf(unpaid, 5));
        // The last trade must carry orderId as thirdpart_orderid, productName as tradeName, the
        // price, a non-empty access_token and a sign field.
        Map<String, String> trade = trades.trades().get(trades.trades().size() - 1);
        assertEquals("o2", trade.get("thirdpart_orderid"));
        assertEquals("60 gems", trade.get("tradeName"));
        assertEquals("6.0", trade.get("price"));
        assertFalse(trade.get("access_token").isEmpty());
        assertTrue(trade.containsKey("sign"));

        // With the SDK answer set to PAID, the result is 0 and the extra JSON has state "Success".
        // A purchase BI record with order o3 and userid 42 is also expected.
        YXPayApi.answerForTests(YXPayApi.PAID);
        Object[] paid = purchase("o3");
        assertEquals(0, paid[1]);
        assertEquals("Success", new JSONObject((String) paid[5]).getString("state"));
        List<JSONObject> purchases = Game.biRecords("purchase");
        JSONObject record = purchases.get(purchases.size() - 1);
        assertEquals("o3", record.getJSONObject("data").getString("order_id"));
        assertEquals("42", record.getJSONObject("data").getString("userid"));
    }

    @Test
    public void serverErrorFails() throws Exception {
        // An empty orderId makes the server answer an error, giving code 99. Exactly one trade is
        // recorded, so the request was sent once and not repeated.
        login();
        Object[] result = purchase("");
        assertEquals(99, result[1]);
        assertEquals(1, trades.trades().size());
    }

    @Test
    public void purchaseStillOpenOnResumeTimesOutAfterFiveSeconds() throws Exception {
        // A purchase still open when Main pauses and resumes gets no answer by 4900 ms. After 200
        // ms more, past the 5000 ms mark, it gets code 99 with the timeout message.
        controller = Robolectric.buildActivity(Main.class).setup();
        Game.call(Main.class, "startPurchase", order("o4"));
        Game.idle();
        controller.pause().resume();
        Game.advance(4900);
        assertNull(NativeCalls.last("onPurchaseComplete"));
        Game.advance(200);
        Object[] result = NativeCalls.last("onPurchaseComplete");
        assertEquals(99, result[1]);
        assertEquals("支付超时，请稍后查看订单", result[4]);
    }

    @Test
    public void certificationIsAnsweredWithIsAdultMinusOne() throws Exception {
        // Both calls answer through nativeCallAction in call order, each with action
        // onCertificationCallback, type info then check, and isAdult -1.
        Game.call(Main.class, "getCertificationInfo", "{}");
        Game.call(Main.class, "checkCertification", "{}");
        List<Object[]> answers = NativeCalls.of("nativeCallAction");
        assertEquals(2, answers.size());
        String[] types = {"info", "check"};
        for (int i = 0; i < types.length; i++) {
            JSONObject answer = new JSONObject((String) answers.get(i)[1]);
            assertEquals("onCertificationCallback", answers.get(i)[0]);
            assertEquals(types[i], answer.getString("type"));
            assertEquals(-1, answer.getInt("isAdult"));
        }
    }

    @Test
    public void finishRestoreAndConfirmedExit() {
        // finishPurchase and restoreProductData only have to run without error. exitGame returns
        // true, finishes Main and kills the process, which ShadowProcess records.
        Game.call(Main.class, "finishPurchase", "t1");
        Game.call(Main.class, "restoreProductData");
        Game.idle();
        assertEquals(true, Game.call(Main.class, "exitGame"));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void signUtilSignsWithThePkcs8Key() throws Exception {
        // Generates a 1024-bit RSA pair and hex-encodes the PKCS#8 private key. It converts the
        // key to the Base64 form sign takes, then checks the Base64-decoded signature of "16o1"
        // with SHA256withRSA and the public key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String hexKey = SignUtil.bytesToHexStr(pair.getPrivate().getEncoded());
        byte[] signed = SignUtil.sign("16o1", Base64Util.encode(SignUtil.hexStrToBytes(hexKey)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update("16o1".getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64Util.decode(signed)));
    }
}
