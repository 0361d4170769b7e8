package com.atlassian.webdriver.bitbucket.util;

import com.atlassian.pageobjects.elements.query.TimedQuery;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Utilities for working with {@link TimedQuery TimedQueries}.
 */
public class TimedUtils {

    /**
     * Converts a {@link TimedQuery} to a {@link MappableQuery} that allows the result of
     * the wrapped query to be mapped to another type.
     *
     * @param query query to wrap.
     * @param <S>   type of value the query returns.
     * @return a mappable query, never {@code null}.
     * @throws NullPointerException if {@code query} is {@code null}.
     */
    @Nonnull
    public static <S> MappableQuery<S> toMappable(@Nonnull TimedQuery<S> query) {
        // Starts from the identity mapper, so the wrapper returns the query's values unchanged
        // until map is called.
        return new DelegatingMappableQuery<>(Objects.requireNonNull(query, "query"), v -> v);
    }

    /**
     * A {@link TimedQuery} but with additional mapping capabilities. Each call to {@link #map(Function)}
     * returns a new instance, leaving the original untouched.
     * <p>
     * For example:
     * <pre>{@code
     * MappableQuery<String> query = TimedUtils.toMappable(TimedQueries.of(...));
     * MappableQuery<Integer> q2 = query.map(String::length);
     * MappableQuery<Boolean> q2 = query.map(v -> v > 10); // not the inclusion of nor leakage from previous map() op
     * }</pre>
     *
     * @param <X> the query output type.
     * @see #toMappable(TimedQuery)
     */
    public interface MappableQuery<X> extends TimedQuery<X> {
        /**
         * Maps the result of the wrapped query to another type.
         *
         * @param mapper mapper to use, not {@code null}.
         * @param <S>    new result type.
         * @return new mappable query, never {@code null}.
         * @throws NullPointerException if {@code mapper} is {@code null}.
         */
        @Nonnull
        <S> MappableQuery<S> map(@Nonnull Function<X, S> mapper);
    }

    /**
     * T is the wrapped query's type and X the type after this mapper. Every value-producing method
     * runs the wrapped query and then applies the mapper. The timeouts and polling interval come
     * from the wrapped query unchanged.
     */
    private static final class DelegatingMappableQuery<X, T> implements MappableQuery<X> {
        private final Function<T, X> mapper;
        private final TimedQuery<T> query;

        private DelegatingMappableQuery(TimedQuery<T> query, Function<T, X> mapper) {
            this.query = query;
            this.mapper = mapper;
        }

        @Override
        public X by(long timeoutInMillis) {
            return mapper.apply(query.by(timeoutInMillis));
        }

        @Override
        public X by(long timeout, TimeUnit unit) {
            return mapper.apply(query.by(timeout, unit));
        }

        @Override
        public X byDefaultTimeout() {
            return mapper.apply(query.byDefaultTimeout());
        }

        @Override
        public X call() throws Exception {
            return mapper.apply(query.call());
        }

        @Override
        public long defaultTimeout() {
            return query.defaultTimeout();
        }

        @Override
        public long interval() {
            return query.interval();
        }

        @Nonnull
        @Override
        public <S> MappableQuery<S> map(@Nonnull Function<X, S> mapper) {
            // Wraps this query, so chained mappers run in order: for
            // query.map(String::length).map(n -> n > 10), "abcdefghijkl" gives 12 and then true.
            // The original query stays usable on its own.
            return new DelegatingMappableQuery<>(this, Objects.requireNonNull(mapper, "mapper"));
        }

        @Override
        public X now() {
            return mapper.apply(query.now());
        }
    }
}
