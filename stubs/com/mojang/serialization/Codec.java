// Stand-in for Mojang's Codec: encodes a value through DynamicOps and parses it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Integer> INT = primitive(DynamicOps::createInt, (ops, t) -> ops.getNumberValue(t).map(Number::intValue));
    Codec<Boolean> BOOL = primitive(DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<String> STRING = primitive(DynamicOps::createString, DynamicOps::getStringValue);

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]");
        return INT.flatXmap(check, check);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                DataResult<T> out = DataResult.success(ops.emptyMap());
                for (Map.Entry<K, V> e : input.entrySet()) {
                    out = out.flatMap(m -> keyCodec.encodeStart(ops, e.getKey()).flatMap(k ->
                            elementCodec.encodeStart(ops, e.getValue()).flatMap(v -> ops.mergeToMap(m, k, v))));
                }
                return out;
            }

            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    DataResult<Map<K, V>> out = DataResult.success(new LinkedHashMap<>());
                    // Parsing stops at the first entry that fails and returns only the error,
                    // unlike DataFixerUpper's unboundedMap, which reads on and keeps the entries
                    // that did parse as a partial result.
                    for (Iterator<Map.Entry<String, T>> it = map.entries().iterator(); it.hasNext(); ) {
                        Map.Entry<String, T> e = it.next();
                        out = out.flatMap(acc -> keyCodec.parse(ops, ops.createString(e.getKey())).flatMap(k ->
                                elementCodec.parse(ops, e.getValue()).map(v -> { acc.put(k, v); return acc; })));
                    }
                    return out;
                });
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                DataResult<List<T>> out = DataResult.success(new ArrayList<>());
                for (A a : input) {
                    out = out.flatMap(acc -> self.encodeStart(ops, a).map(v -> { acc.add(v); return acc; }));
                }
                return out.map(list -> ops.createList(list.stream()));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    DataResult<List<A>> out = DataResult.success(new ArrayList<>());
                    // The first element that fails ends the parse with no partial list, whereas
                    // DataFixerUpper's list codec skips failed elements and returns the rest
                    // alongside the error.
                    for (Iterator<T> it = stream.iterator(); it.hasNext(); ) {
                        T t = it.next();
                        out = out.flatMap(acc -> self.parse(ops, t).map(v -> { acc.add(v); return acc; }));
                    }
                    return out;
                });
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, DataResult<S>> to, Function<? super S, DataResult<A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).flatMap(a -> self.encodeStart(ops, a));
            }

            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(to);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map) {
                return self.encodeStart(ops, input).flatMap(v -> ops.mergeToMap(map, ops.createString(name), v));
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in MapLike") : self.parse(ops, value);
            }
        };
    }

    /** An absent key reads as the default; the default itself is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map) {
                return Objects.equals(input, defaultValue) ? DataResult.success(map) : field.encode(input, ops, map);
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return input.get(name) == null ? DataResult.success(defaultValue) : field.decode(ops, input);
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <A> Codec<A> primitive(BiFunction<DynamicOps<Object>, A, Object> write,
                                          BiFunction<DynamicOps<Object>, Object, DataResult<A>> read) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success((T) write.apply((DynamicOps) ops, input));
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps) ops, input);
            }
        };
    }
}
