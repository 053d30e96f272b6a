/*
 * Turns a Netty future into a CompletableFuture, with a link in each direction: a listener copies
 * success, cancellation or failure onto the CompletableFuture, and a completion hook cancels the
 * Netty future when the CompletableFuture is cancelled first.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.netty;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.EventExecutor;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.Future;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

class FutureUtils {

    static <V> CompletableFuture<V> toCompletableFuture(Future<V> nettyFuture) {
        CompletableFuture<V> completableFuture = new CompletableFuture<>();
        // The listener runs once the Netty future is done, so exactly one of the three branches
        // completes the CompletableFuture.
        nettyFuture.addListener(f -> {
            if (f.isSuccess()) {
                completableFuture.complete((V) f.getNow());
            } else if (f.isCancelled()) {
                completableFuture.cancel(true);
            } else {
                completableFuture.completeExceptionally(f.cause());
            }
        });

        // Propagate cancellation of the returned future back to the netty future
        completableFuture.whenComplete((e, throwable) -> {
            // The isDone check skips the cancel when the cancellation was itself copied over from
            // a finished Netty future.
            if (Cancellations.isCancellation(throwable) && !nettyFuture.isDone()) {
                nettyFuture.cancel(true);
            }
        });

        return completableFuture;
    }

    static <V> CompletableFuture<V> submitToFuture(Supplier<V> supplier, EventExecutor executor) {
        // Cancelling the returned future cancels the submitted task if it has not finished yet.
        return FutureUtils.toCompletableFuture(executor.submit(supplier::get));
    }

}
