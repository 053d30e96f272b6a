package com.torronix.enterprise.kryo.pool;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.util.Pool;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Pools of Kryo objects that are costly to make, such as Kryo instances and outputs.
 */
public final class Pools {

    private Pools() {
    }

    /**
     * A pool of at most the given number of objects; the reset action runs when one is given back.
     */
    public static <T> Pool<T> create(int max, boolean threadSafe, Supplier<T> factory, Consumer<T> reset) {
        return new Pool<T>(threadSafe, false, max) {
            @Override
            protected T create() {
                return factory.get();
            }

            @Override
            public void free(T object) {
                // Reset runs before the object is returned, so the next obtain gets it reset.
                reset.accept(object);
                super.free(object);
            }
        };
    }

    /**
     * Takes an object from the pool for the action and gives it back afterwards.
     */
    public static <T> void use(Pool<T> pool, Consumer<T> action) {
        // Obtained outside the try, so a failed obtain frees nothing. The finally returns the
        // object even when the action throws.
        T object = pool.obtain();
        try {
            action.accept(object);
        } finally {
            pool.free(object);
        }
    }
}
