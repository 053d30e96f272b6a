package com.torronix.enterprise.testdistribution.broker.protocol.client.message;

/**
 * A message on the channel between a build and an agent assigned to it.
 */
public interface BrokerMessage {
}
