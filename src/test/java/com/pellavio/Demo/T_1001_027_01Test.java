/*
 * Runs the demo end to end against a local gateway server in the same JVM. It captures everything
 * printed to System.out and checks for the verification line and the decrypted card number.
 */
package com.pellavio.Demo;

import static org.junit.Assert.assertTrue;

import com.pellavio.stubs.GatewayStub;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class T_1001_027_01Test {

    @Test
    public void demoGetsVerifiedAnswerFromGateway() throws Exception {
        HttpServer server = GatewayStub.start(0, "YOUR_SIGN_KEY_PASSWORD", "YOUR_ENCRYPT_KEY_PASSWORD");
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // Port 0 took a free port, so the URL is built from the bound address. The gateway
            // handler prints the acc_no line into this same captured stream.
            System.setProperty("gateway", "http://127.0.0.1:" + server.getAddress().getPort() + "/union-gw/napi/");
            T_1001_027_01.main(new String[0]);
        } finally {
            // Cleanup runs before the assertions, so a failure still restores the console, the
            // property and the port.
            System.setOut(console);
            System.clearProperty("gateway");
            server.stop(0);
        }
        String text = printed.toString("UTF-8");
        console.print(text);
        assertTrue(text.contains("验签：YES"));
        assertTrue(text.contains("acc_no：6200000000000000000"));
    }
}
