package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    private static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {}
    };

    @NonNull
    private static <T extends Poolable> Pools.Pool<T> createPoolWithFactory(@NonNull Pools.Pool<T> pool,
                                                                            @NonNull Factory<T> factory) {
        return createPool(pool, factory, emptyResetter());
    }

    @NonNull
    private static <T> Pools.Pool<T> createPool(
            @NonNull Pools.Pool<T> pool,
            @NonNull Factory<T> factory,
            @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter() {
        return (Resetter<T>) NOOP_RESETTER;
    }

    /**
     * Create a new {@link Pools.Pool} with a fixed size, synchronized access via
     * {@link Pools.SynchronizedPool}, the given {@link Factory} to generate new objects and a no-op
     * {@link Resetter}.
     *
     * @param size Maximum number of objects kept in the pool.
     * @param factory Used to construct new instances.
     * @param <T> The type to make a pool for.
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> synchronizedPool(
            int size,
            @NonNull Factory<T> factory) {
        Pools.Pool<T> pool = new Pools.SynchronizedPool<>(size);
        return createPoolWithFactory(pool, factory);
    }

    /**
     * Creates a new {@link Pools.Pool} of {@link List} objects that are cleared using {@link List#clear()}
     * before being added to the pool.
     * Allows for less garbage collection.
     * Keeps at most 20 lists in the pool.
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> defaultListPool() {
        return listPool(20);
    }

    /**
     * Creates a new {@link Pools.Pool} of {@link List} objects that are cleared using {@link List#clear()}
     * before being added to the pool, with the given maximum size.
     * Allows for less garbage collection.
     *
     * @param size Maximum number of {@link List} objects to keep in the cache.
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> listPool(int size) {
        return createPool(
                new Pools.SynchronizedPool<List<T>>(size),
                new FactoryPools.Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new FactoryPools.Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        object.clear();
                    }
                });
    }

    /** An interface to implement reset an object before it is put back into the pool. */
    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    /** An interface that allows implementing class to verify if object is still in pool or in use. */
    public interface Poolable {
        @NonNull
        StateVerifier getStateVerifier();
    }

    /** Generates new instances. */
    public interface Factory<T> {
        /** Returns a new instance. */
        T create();
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        @NonNull private final Factory<T> factory;
        @NonNull private final Resetter<T> resetter;
        @NonNull private final Pools.Pool<T> pool;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                           @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T object) {
            if (object instanceof Poolable) {
                ((Poolable) object).getStateVerifier().setRecycled(true);
            }
            resetter.reset(object);
            return pool.release(object);
        }
    }
}
