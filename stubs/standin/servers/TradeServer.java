// Stand-in for the game's trade server (the pay host IAPNeteaseWrapper posts to), which cannot be
// reached here. A POST to /pay/games/<game id>/add/trades with a thirdpart_orderid gets a trade
// serial id made from that order id and a pay_url; one without an order id gets 400.
package standin.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TradeServer extends StandInServer {
    private final List<Map<String, String>> trades = Collections.synchronizedList(new ArrayList<>());

    /** The form fields of each trade request received, in order. */
    public List<Map<String, String>> trades() {
        return trades;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/pay/games/[^/]+/add/trades")) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        Map<String, String> fields = form(body(exchange));
        trades.add(fields);
        String orderId = fields.get("thirdpart_orderid");
        if (orderId == null || orderId.isEmpty()) {
            send(exchange, 400, "{\"error\":\"thirdpart_orderid is missing\"}");
            return;
        }
        String serial = "T" + UUID.nameUUIDFromBytes(orderId.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        send(exchange, 200, "{\"trade_serialid\":\"" + serial + "\",\"pay_url\":\"" + baseUrl() + "/pay/gate/" + serial + "\"}");
    }
}
