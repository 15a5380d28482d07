package host;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** Test support: FileProvider caches each authority's roots statically, and every test has new directories. */
public final class FileProviderRoots {
    private FileProviderRoots() {
    }

    public static void forget() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
