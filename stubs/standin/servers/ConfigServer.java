// Stand-in for the game's splash config server (config.cdn.example), which cannot be reached here:
// it serves the config it was given for every login_config_<version> object, and 404 otherwise.
package standin.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class ConfigServer extends StandInServer {
    private final String config;

    public ConfigServer(String config) {
        this.config = config;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/online/object/login_config_")) {
            send(exchange, 200, config);
        } else {
            send(exchange, 404, "{\"error\":\"no such object\"}");
        }
    }
}
