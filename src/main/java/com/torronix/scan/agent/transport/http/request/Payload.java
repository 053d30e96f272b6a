package com.torronix.scan.agent.transport.http.request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body that can be written more than once, so a retried request sends it again.
 */
public interface Payload {

    /**
     * Must equal the number of bytes writeTo writes, since it is sent as Content-Length.
     */
    int size();

    void writeTo(OutputStream out) throws IOException;

    /**
     * The array is not copied; changing it after this call changes what is sent.
     */
    static Payload of(byte[] bytes) {
        return new Payload() {
            @Override
            public int size() {
                return bytes.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(bytes);
            }
        };
    }
}
