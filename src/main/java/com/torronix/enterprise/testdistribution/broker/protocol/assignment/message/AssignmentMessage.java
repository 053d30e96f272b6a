package com.torronix.enterprise.testdistribution.broker.protocol.assignment.message;

/**
 * A message of the broker about the assignment of agents to a subscription.
 */
public interface AssignmentMessage {
}
