/*
 * Keys cached discovery results by the input fingerprint plus the command's must-run, local and
 * remote execution criteria, reduced to a hex SHA-256 string.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LocalExecutionCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MustRunCriteria;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RemoteExecutionCriteria;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What a cached discovery result is kept by: the fingerprint of the test inputs and the criteria
 * that decide must-run tests and where tests run.
 */
public abstract class DiscoveryCacheKey {

    static DiscoveryCacheKey of(Fingerprint inputFingerprint, DiscoverTestsCommand command) {
        // Only these three criteria are taken from the command, so other command fields such as
        // test filters do not change the key.
        return ImmutableDiscoveryCacheKey.of(inputFingerprint, command.getMustRunCriteria(), command.getLocalExecutionCriteria(), command.getRemoteExecutionCriteria());
    }

    abstract Fingerprint getInputFingerprint();

    abstract MustRunCriteria getMustRunCriteria();

    abstract LocalExecutionCriteria getLocalExecutionCriteria();

    abstract RemoteExecutionCriteria getRemoteExecutionCriteria();

    /**
     * The SHA-256 of the four parts, in hex.
     */
    String getHexEncoded() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(getInputFingerprint().getBinaryValue());
            // The criteria enter the hash through their string forms joined by newlines, so the
            // key changes whenever any of their toString output changes.
            digest.update((getMustRunCriteria() + "\n" + getLocalExecutionCriteria() + "\n" + getRemoteExecutionCriteria()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, with negative bytes shown unsigned:
                // -1 gives ff and 10 gives 0a. The result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256; the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
