/*
 * Tracks whether a pooled object has been released, so use after release can fail fast.
 * FactoryPools marks the object recycled on release and clears the mark on acquire. While it is
 * marked, throwIfRecycled throws IllegalStateException. The private constructor means only nested
 * classes can extend it.
 */
package app.pool;

import androidx.annotation.NonNull;

public abstract class StateVerifier {
    private StateVerifier() {
    }

    @NonNull
    public static StateVerifier create() {
        return new StateVerifier.DefaultStateVerifier();
    }

    public abstract void throwIfRecycled();

    abstract void setRecycled(boolean isRecycled);

    private static class DefaultStateVerifier extends StateVerifier {
        /**
         * Declared volatile so a release made on one thread is seen by a check on another.
         */
        private volatile boolean isReleased;

        @Override
        public void throwIfRecycled() {
            if (this.isReleased) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setRecycled(boolean isRecycled) {
            this.isReleased = isRecycled;
        }
    }
}
