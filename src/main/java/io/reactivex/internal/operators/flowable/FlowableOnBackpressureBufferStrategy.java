/*
 * Sits between an upstream Flowable and one subscriber, requesting everything from upstream and
 * holding items in a bounded deque until the subscriber asks for them. subscribeActual wraps each
 * subscriber in a BackpressureBufferSubscriber, which is both the upstream's subscriber and the
 * downstream's Subscription. onNext, onError, onComplete and request feed into drain, which uses
 * the inherited AtomicInteger as a work-in-progress counter so only one thread emits at a time.
 * The deque is shared between the upstream thread and the draining thread, and each access to it
 * is synchronized on the deque. When the deque holds bufferSize items, the overflow strategy
 * decides whether to evict an item or fail.
 */
package io.reactivex.internal.operators.flowable;

import io.reactivex.BackpressureOverflowStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.functions.Action;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Buffers items up to a limit and applies an overflow strategy when the buffer is full.
 *
 * @param <T> the value type
 */
public final class FlowableOnBackpressureBufferStrategy<T> extends AbstractFlowableWithUpstream<T, T> {

    /**
     * Capacity of the deque; overflow handling starts when the size equals exactly this value.
     */
    final long bufferSize;

    /**
     * Run after an item is dropped on overflow; when null, drops are silent. If it throws,
     * upstream is cancelled and the sequence ends with that error.
     */
    final Action onOverflow;

    final BackpressureOverflowStrategy overflowStrategy;

    public FlowableOnBackpressureBufferStrategy(Flowable<T> source,
                                                long bufferSize, Action onOverflow,
                                                BackpressureOverflowStrategy overflowStrategy) {
        super(source);
        this.bufferSize = bufferSize;
        this.onOverflow = onOverflow;
        this.overflowStrategy = overflowStrategy;
    }

    @Override
    public final void subscribeActual(Subscriber<? super T> s) {
        source.subscribe(new BackpressureBufferSubscriber<T>(s, onOverflow, overflowStrategy, bufferSize));
    }

    /**
     * The inherited integer counts pending drain requests; zero means no drain loop is running.
     */
    static final class BackpressureBufferSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {

        private static final long serialVersionUID = 3240706908776709697L;

        final Subscriber<? super T> downstream;

        final Action onOverflow;

        final BackpressureOverflowStrategy overflowStrategy;

        final long bufferSize;

        /**
         * Outstanding downstream demand, increased by request and reduced by produced after each
         * drain pass.
         */
        final AtomicLong requested;

        final Deque<T> queue;

        Subscription upstream;

        volatile boolean cancelled;

        volatile boolean done;
        /**
         * Written before the volatile done flag, so a drain that reads done as true also sees this
         * error.
         */
        Throwable error;

        BackpressureBufferSubscriber(Subscriber<? super T> actual, Action onOverflow,
                                     BackpressureOverflowStrategy overflowStrategy, long bufferSize) {
            this.downstream = actual;
            this.onOverflow = onOverflow;
            this.overflowStrategy = overflowStrategy;
            this.bufferSize = bufferSize;
            this.requested = new AtomicLong();
            this.queue = new ArrayDeque<T>();
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Upstream is never throttled; the bounded deque and the overflow strategy are
                // what limit buffered items.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {

            // Items arriving after a terminal signal are dropped.
            if (done) {
                return;
            }

            final Deque<T> dq = queue;
            boolean callOnOverflow = false;
            boolean callError = false;

            synchronized (dq) {
                // With bufferSize 3 and deque [a, b, c], DROP_LATEST gives [a, b, t] and
                // DROP_OLDEST gives [b, c, t]; any other strategy signals
                // MissingBackpressureException.
                if (dq.size() == bufferSize) {
                    switch (overflowStrategy) {
                        case DROP_LATEST:
                            dq.pollLast();
                            dq.offer(t);
                            callOnOverflow = true;
                            break;
                        case DROP_OLDEST:
                            dq.poll();
                            dq.offer(t);
                            callOnOverflow = true;
                            break;
                        default:
                            callError = true;
                            break;
                    }
                } else {
                    dq.offer(t);
                }
            }

            // The overflow callback and the error signalling run outside the lock, so user code
            // never runs while the deque monitor is held.
            if (callOnOverflow) {
                if (onOverflow != null) {
                    try {
                        onOverflow.run();
                    } catch (Throwable e) {
                        Exceptions.throwIfFatal(e);
                        upstream.cancel();
                        onError(e);
                    }
                }
            } else if (callError) {
                // Upstream is cancelled first so no more items arrive, then the error is recorded
                // and handed to drain.
                upstream.cancel();
                onError(new MissingBackpressureException());
            } else {
                drain();
            }
        }

        @Override
        public void onError(Throwable t) {
            // A second terminal signal cannot reach downstream, so it goes to the global error
            // handler.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            error = t;
            done = true;
            drain();
        }

        @Override
        public void onComplete() {
            done = true;
            drain();
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.add(requested, n);
                drain();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            upstream.cancel();
            // Incrementing the counter also keeps a later drain from starting; the queue is
            // cleared here only when no drain was running, otherwise the running loop clears it
            // when it sees cancelled.
            if (getAndIncrement() == 0) {
                clearQueue(queue);
            }
        }

        private static void clearQueue(Deque dq) {
            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (dq) {
                dq.clear();
            }
        }

        private void drain() {
            // Only the caller that moves the counter from zero runs the loop; others just raise it
            // so the running loop repeats.
            if (getAndIncrement() != 0) {
                return;
            }

            final Deque<T> dq = queue;
            final Subscriber<? super T> a = downstream;

            int missed = 1;

            for (;;) {
                long r = requested.get();
                long e = 0L;

                // Emits up to r items; e counts those sent in this pass.
                while (e != r) {
                    if (cancelled) {
                        clearQueue(dq);
                        return;
                    }

                    // done is read before polling: if it was true and the poll then finds nothing,
                    // no item can still arrive, so completing is correct.
                    boolean d = done;

                    T v;

                    synchronized (dq) {
                        v = dq.poll();
                    }

                    boolean empty = v == null;

                    if (d) {
                        Throwable ex = error;
                        // An error is delivered at once, discarding buffered items instead of
                        // emitting them first.
                        if (ex != null) {
                            clearQueue(dq);
                            a.onError(ex);
                            return;
                        }
                        if (empty) {
                            a.onComplete();
                            return;
                        }
                    }

                    if (empty) {
                        break;
                    }

                    a.onNext(v);

                    e++;
                }

                // With demand used up, termination is still checked so that a completion with an
                // empty buffer is delivered even with zero outstanding requests.
                if (e == r) {
                    if (cancelled) {
                        clearQueue(dq);
                        return;
                    }

                    boolean d = done;
                    boolean empty;

                    synchronized (dq) {
                        empty = dq.isEmpty();
                    }

                    if (d) {
                        Throwable ex = error;
                        if (ex != null) {
                            clearQueue(dq);
                            a.onError(ex);
                            return;
                        }
                        if (empty) {
                            a.onComplete();
                            return;
                        }
                    }
                }

                if (e != 0) {
                    BackpressureHelper.produced(requested, e);
                }

                // Subtracts the requests handled this round; if two more drains were requested
                // meanwhile, missed becomes 2 and the loop runs again, exiting only when it
                // reaches zero.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }
}
