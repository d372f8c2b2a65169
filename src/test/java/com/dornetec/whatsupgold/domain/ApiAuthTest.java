/*
 * Checks that ApiAuth keeps both the response body and the response code for a success status
 * other than 200. It uses a JDK HttpServer on a free loopback port that answers every path with
 * 201 and a fixed JSON body.
 */
package com.dornetec.whatsupgold.domain;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiAuthTest {

    @Test
    public void aSuccessOtherThan200KeepsItsBody() throws Exception {
        byte[] body = "{\"data\":{\"success\":true}}".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before the handler answers.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // GET and PUT read the answer in separate branches
            for (String method : new String[]{"GET", "PUT"}) {
                // The handler checks neither the path nor any credentials, so the empty second
                // argument and this token are enough.
                ApiAuth apiAuth = new ApiAuth("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1", "", "token")
                        .setUrlResource("devices/1").setHttpMethod(method);
                assertEquals(method, new String(body, StandardCharsets.UTF_8), apiAuth.execute());
                assertEquals(201, apiAuth.getLastResponseCode());
            }
        } finally {
            // stop(0) shuts the server down at once, whether or not the assertions passed.
            server.stop(0);
        }
    }
}
