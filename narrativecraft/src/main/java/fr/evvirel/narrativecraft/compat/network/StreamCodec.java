/*
 * Pairs a write and a read over a buffer type B, and requires that decode consumes exactly what
 * encode produced, in the same order. `of` builds a codec from two lambdas. `map` derives a codec
 * for another type by converting the value before encoding and after decoding. `apply` hands a
 * codec to a CodecOperation such as a list wrapper. The composite overloads build a codec for a
 * whole object from one to ten field codecs, each with the getter that reads its field. They
 * encode the fields in argument order, decode them in the same order, and pass the results to a
 * FunctionN factory.
 */
package fr.evvirel.narrativecraft.compat.network;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Writes a value to a buffer and reads it back, in the same order.
 */
public interface StreamCodec<B, V> {

    /**
     * Writes the value at the buffer's current write position; it must write exactly the bytes
     * that decode reads back.
     */
    void encode(B buf, V value);

    /**
     * Reads from the buffer's current read position and advances it past the value.
     */
    V decode(B buf);

    /**
     * A plain adapter: the two lambdas are called as they are, with no checks.
     */
    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }

            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }
        };
    }

    /**
     * Writes nothing and always decodes to the given value.
     */
    static <B, V> StreamCodec<B, V> unit(V value) {
        // Each decode returns the same instance, so a mutable value would be shared by every
        // decoded result.
        return of((buf, v) -> {
        }, buf -> value);
    }

    /**
     * `from` runs on the encode side and `to` on the decode side. Example: STRING_UTF8 is
     * BYTE_ARRAY mapped with bytes-to-String as `to` and String-to-bytes as `from`.
     */
    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((buf, o) -> encode(buf, from.apply(o)), buf -> to.apply(decode(buf)));
    }

    /**
     * Lets a wrapper be chained onto a codec, as in INT.apply(ByteBufCodecs.list()) for a list of
     * ints.
     */
    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) {
        return operation.apply(this);
    }

    @FunctionalInterface
    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }

    /**
     * Factory shapes for the composites with two to ten fields; each factory receives the decoded
     * fields in the same order as the codecs were passed.
     */
    @FunctionalInterface
    interface Function2<T1, T2, C> {
        C apply(T1 t1, T2 t2);
    }

    @FunctionalInterface
    interface Function3<T1, T2, T3, C> {
        C apply(T1 t1, T2 t2, T3 t3);
    }

    @FunctionalInterface
    interface Function4<T1, T2, T3, T4, C> {
        C apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    @FunctionalInterface
    interface Function5<T1, T2, T3, T4, T5, C> {
        C apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    @FunctionalInterface
    interface Function6<T1, T2, T3, T4, T5, T6, C> {
        C apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    @FunctionalInterface
    interface Function7<T1, T2, T3, T4, T5, T6, T7, C> {
        C apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    @FunctionalInterface
    interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, C> {
        C apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    @FunctionalInterface
    interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, C> {
        C apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9);
    }

    @FunctionalInterface
    interface Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, C> {
        C apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10);
    }

    /**
     * The one-field form: like `map`, but it reads the field through a getter and rebuilds the
     * object with a factory.
     */
    static <B, C, T1> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            Function<T1, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            return factory.apply(t1);
        });
    }

    /**
     * The wire layout is field 1 then field 2, with no tag or separator, so swapping the arguments
     * changes the format and both sides must use the same order.
     */
    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            Function2<T1, T2, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
            codec2.encode(buf, getter2.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            return factory.apply(t1, t2);
        });
    }

    /**
     * Example: for INT, BOOL and STRING_UTF8 fields holding (5, true, "hi"), the bytes are a
     * 4-byte int, a 1-byte boolean, a 1-byte length of 2 and 'h','i', 8 bytes in all.
     */
    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            Function3<T1, T2, T3, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
            codec2.encode(buf, getter2.apply(value));
            codec3.encode(buf, getter3.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            return factory.apply(t1, t2, t3);
        });
    }

    /**
     * Each field is decoded into a local before the factory is called, so reads happen strictly in
     * field order.
     */
    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            Function4<T1, T2, T3, T4, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
            codec2.encode(buf, getter2.apply(value));
            codec3.encode(buf, getter3.apply(value));
            codec4.encode(buf, getter4.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            T4 t4 = codec4.decode(buf);
            return factory.apply(t1, t2, t3, t4);
        });
    }

    /**
     * Each getter is called once per encode. If a getter or field codec throws, the fields already
     * written stay in the buffer.
     */
    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            Function5<T1, T2, T3, T4, T5, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
            codec2.encode(buf, getter2.apply(value));
            codec3.encode(buf, getter3.apply(value));
            codec4.encode(buf, getter4.apply(value));
            codec5.encode(buf, getter5.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            T4 t4 = codec4.decode(buf);
            T5 t5 = codec5.decode(buf);
            return factory.apply(t1, t2, t3, t4, t5);
        });
    }

    /**
     * The `? super B` bound lets a codec written for a plain ByteBuf serve as a field of a
     * composite over a ByteBuf subtype.
     */
    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            Function6<T1, T2, T3, T4, T5, T6, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
            codec2.encode(buf, getter2.apply(value));
            codec3.encode(buf, getter3.apply(value));
            codec4.encode(buf, getter4.apply(value));
            codec5.encode(buf, getter5.apply(value));
            codec6.encode(buf, getter6.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            T4 t4 = codec4.decode(buf);
            T5 t5 = codec5.decode(buf);
            T6 t6 = codec6.decode(buf);
            return factory.apply(t1, t2, t3, t4, t5, t6);
        });
    }

    /**
     * If any field fails to decode, the exception propagates and the factory is never called.
     */
    static <B, C, T1, T2, T3, T4, T5, T6, T7> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            StreamCodec<? super B, T7> codec7, Function<C, T7> getter7,
            Function7<T1, T2, T3, T4, T5, T6, T7, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
            codec2.encode(buf, getter2.apply(value));
            codec3.encode(buf, getter3.apply(value));
            codec4.encode(buf, getter4.apply(value));
            codec5.encode(buf, getter5.apply(value));
            codec6.encode(buf, getter6.apply(value));
            codec7.encode(buf, getter7.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            T4 t4 = codec4.decode(buf);
            T5 t5 = codec5.decode(buf);
            T6 t6 = codec6.decode(buf);
            T7 t7 = codec7.decode(buf);
            return factory.apply(t1, t2, t3, t4, t5, t6, t7);
        });
    }

    /**
     * The factory receives the decoded values with no null or range checks; any validation has to
     * happen inside the factory.
     */
    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            StreamCodec<? super B, T7> codec7, Function<C, T7> getter7,
            StreamCodec<? super B, T8> codec8, Function<C, T8> getter8,
            Function8<T1, T2, T3, T4, T5, T6, T7, T8, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
            codec2.encode(buf, getter2.apply(value));
            codec3.encode(buf, getter3.apply(value));
            codec4.encode(buf, getter4.apply(value));
            codec5.encode(buf, getter5.apply(value));
            codec6.encode(buf, getter6.apply(value));
            codec7.encode(buf, getter7.apply(value));
            codec8.encode(buf, getter8.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            T4 t4 = codec4.decode(buf);
            T5 t5 = codec5.decode(buf);
            T6 t6 = codec6.decode(buf);
            T7 t7 = codec7.decode(buf);
            T8 t8 = codec8.decode(buf);
            return factory.apply(t1, t2, t3, t4, t5, t6, t7, t8);
        });
    }

    /**
     * A field codec can itself be a composite, so larger objects can be built by nesting.
     */
    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            StreamCodec<? super B, T7> codec7, Function<C, T7> getter7,
            StreamCodec<? super B, T8> codec8, Function<C, T8> getter8,
            StreamCodec<? super B, T9> codec9, Function<C, T9> getter9,
            Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
            codec2.encode(buf, getter2.apply(value));
            codec3.encode(buf, getter3.apply(value));
            codec4.encode(buf, getter4.apply(value));
            codec5.encode(buf, getter5.apply(value));
            codec6.encode(buf, getter6.apply(value));
            codec7.encode(buf, getter7.apply(value));
            codec8.encode(buf, getter8.apply(value));
            codec9.encode(buf, getter9.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            T4 t4 = codec4.decode(buf);
            T5 t5 = codec5.decode(buf);
            T6 t6 = codec6.decode(buf);
            T7 t7 = codec7.decode(buf);
            T8 t8 = codec8.decode(buf);
            T9 t9 = codec9.decode(buf);
            return factory.apply(t1, t2, t3, t4, t5, t6, t7, t8, t9);
        });
    }

    /**
     * Ten fields is the largest form; an object with more needs nested composites or a
     * hand-written `of`.
     */
    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            StreamCodec<? super B, T7> codec7, Function<C, T7> getter7,
            StreamCodec<? super B, T8> codec8, Function<C, T8> getter8,
            StreamCodec<? super B, T9> codec9, Function<C, T9> getter9,
            StreamCodec<? super B, T10> codec10, Function<C, T10> getter10,
            Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, C> factory) {
        return of((buf, value) -> {
            codec1.encode(buf, getter1.apply(value));
            codec2.encode(buf, getter2.apply(value));
            codec3.encode(buf, getter3.apply(value));
            codec4.encode(buf, getter4.apply(value));
            codec5.encode(buf, getter5.apply(value));
            codec6.encode(buf, getter6.apply(value));
            codec7.encode(buf, getter7.apply(value));
            codec8.encode(buf, getter8.apply(value));
            codec9.encode(buf, getter9.apply(value));
            codec10.encode(buf, getter10.apply(value));
        }, buf -> {
            T1 t1 = codec1.decode(buf);
            T2 t2 = codec2.decode(buf);
            T3 t3 = codec3.decode(buf);
            T4 t4 = codec4.decode(buf);
            T5 t5 = codec5.decode(buf);
            T6 t6 = codec6.decode(buf);
            T7 t7 = codec7.decode(buf);
            T8 t8 = codec8.decode(buf);
            T9 t9 = codec9.decode(buf);
            T10 t10 = codec10.decode(buf);
            return factory.apply(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10);
        });
    }

}
