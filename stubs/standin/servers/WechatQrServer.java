// Stand-in for WeChat's QR login service (open.weixin.qq.com, long.open.weixin.qq.com), a sign-in
// service that cannot be reached here. /connect/sdk/qrconnect makes a session with a uuid and a PNG
// QR image; each session's polls of /connect/l/qrconnect answer "scanned" (404) first and then a
// confirmed login (405) with a code made for it; an unknown uuid answers an error (500).
package standin.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class WechatQrServer extends StandInServer {
    private static final int SCANNED = 404;
    private static final int CONFIRMED = 405;
    private static final int ERROR = 500;

    private final Map<String, Integer> polls = new ConcurrentHashMap<>();

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("/connect/sdk/qrconnect")) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            polls.put(uuid, 0);
            String png = Base64.getEncoder().encodeToString(qrImage(uuid));
            send(exchange, 200, "{\"errcode\":0,\"uuid\":\"" + uuid + "\",\"appname\":\"" + query.get("appid")
                    + "\",\"qrcode\":{\"qrcodebase64\":\"" + png + "\"}}");
        } else if (path.equals("/connect/l/qrconnect")) {
            String uuid = query.get("uuid");
            Integer count = uuid == null ? null : polls.computeIfPresent(uuid, (k, n) -> n + 1);
            if (count == null) {
                send(exchange, 200, "{\"wx_errcode\":" + ERROR + ",\"wx_code\":\"\"}");
            } else if (count == 1) {
                send(exchange, 200, "{\"wx_errcode\":" + SCANNED + ",\"wx_code\":\"\"}");
            } else {
                // A session confirms on its second poll with nothing scanned, whereas WeChat's
                // service confirms only after a user scans the code and approves the login on a
                // phone.
                polls.remove(uuid);
                send(exchange, 200, "{\"wx_errcode\":" + CONFIRMED + ",\"wx_code\":\"code_" + uuid.substring(0, 12) + "\"}");
            }
        } else {
            send(exchange, 404, "{\"errcode\":404}");
        }
    }

    /** A 21x21 black-and-white PNG whose dark cells follow the uuid's bits. */
    private static byte[] qrImage(String uuid) throws IOException {
        int size = 21;
        byte[] seed = uuid.getBytes("UTF-8");
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int bit = y * size + x;
                // The dark cells are just the uuid's bytes read bit by bit, with no finder
                // patterns or error correction, so unlike the QR image WeChat's service returns,
                // no scanner can read it.
                boolean dark = ((seed[(bit / 8) % seed.length] >> (bit % 8)) & 1) == 1;
                raw.write(dark ? 0 : 255);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 0, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
