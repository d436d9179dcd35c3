// Stand-in for Mojang's MapLike: read access to a map-shaped serialized value.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public interface MapLike<T> {
    @Nullable
    T get(String key);

    /** Stand-in form: entries keyed by their string key. */
    Stream<Map.Entry<String, T>> entries();
}
