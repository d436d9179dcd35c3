// Stand-in for Mojang's DynamicOps: how codecs build and read one serialized format.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createInt(int value);

    /**
     * Abstract in this stub, while the library's default writes the byte 1 or 0.
     */
    T createBoolean(boolean value);

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> input);

    DataResult<Stream<T>> getStream(T input);

    T emptyMap();

    DataResult<T> mergeToMap(T map, T key, T value);

    DataResult<MapLike<T>> getMap(T input);
}
