/*
 * Checks two pools from FactoryPools: a list pool that hands a released list back empty, and a
 * synchronized pool whose Poolable items carry a StateVerifier that reports recycled while they
 * sit in the pool.
 */
package app.pool;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pools;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {
    @Test
    public void listPoolHandsBackReleasedListCleared() {
        Pools.Pool<List<String>> pool = FactoryPools.listPool(2);
        List<String> list = pool.acquire();
        list.add("a");
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        // The very same list comes back emptied, so release clears what the caller left in it.
        assertTrue(again.isEmpty());
    }

    static final class Item implements FactoryPools.Poolable {
        final StateVerifier verifier = StateVerifier.create();

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    @Test
    public void releasedPoolableIsMarkedRecycledUntilAcquiredAgain() {
        Pools.Pool<Item> pool = FactoryPools.synchronizedPool(1, Item::new);
        Item item = pool.acquire();
        // A freshly made item is not marked recycled, so this must not throw.
        item.verifier.throwIfRecycled();
        assertTrue(pool.release(item));
        try {
            item.verifier.throwIfRecycled();
            fail("a released item must report recycled");
        } catch (IllegalStateException expected) {
        }
        assertSame(item, pool.acquire());
        // Acquiring the item again clears its recycled mark.
        item.verifier.throwIfRecycled();
    }
}
