/*
 * Builds string ids from an optional prefix and a type numbered by one counter shared across the
 * process.
 */
package app.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdFactory {

    private static AtomicInteger counter = new AtomicInteger(0);

    public static String buildId(String uuid, String type) {
        StringBuilder builder = new StringBuilder(16);

        // The first call buildId("doc", "img") gives "doc.img1". A null uuid drops the prefix and
        // the dot, and a null type leaves "doc." without using a number.
        if (uuid != null) {
            builder.append(uuid).append('.');
        }
        if (type != null) {
            // the counter is masked so the appended number stays non-negative
            builder.append(type).append(counter.incrementAndGet() & Integer.MAX_VALUE);
        }

        return builder.toString();
    }
}
