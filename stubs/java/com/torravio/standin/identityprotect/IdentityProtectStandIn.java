// Stand-in for the Identity Protect web services: publishes both services on the localhost URLs of identityprotect.properties.
package com.torravio.standin.identityprotect;

import javax.xml.ws.Endpoint;

import org.apache.commons.configuration.Configuration;

import com.torravio.common.properties.PropertiesHandler;

/**
 * Publishes ChannelInfoStandIn at channelServiceUrl and LoginActivateCardsStandIn at
 * validationServiceUrl with JAX-WS; clients and cards live in memory until the JVM ends.
 */
public final class IdentityProtectStandIn {

    private static Endpoint channelEndpoint;

    private static Endpoint validationEndpoint;

    private IdentityProtectStandIn() {
    }

    public static void main(String[] args) {
        start();
        Configuration config = PropertiesHandler.getConfig("identityprotect");
        System.out.println("Identity Protect stand-in: " + config.getString("channelServiceUrl") + " "
                + config.getString("validationServiceUrl"));
    }

    public static synchronized void start() {
        Configuration config = PropertiesHandler.getConfig("identityprotect");
        channelEndpoint = Endpoint.publish(config.getString("channelServiceUrl"), new ChannelInfoStandIn());
        validationEndpoint = Endpoint.publish(config.getString("validationServiceUrl"),
                new LoginActivateCardsStandIn());
    }

    public static synchronized void stop() {
        channelEndpoint.stop();
        validationEndpoint.stop();
    }
}
