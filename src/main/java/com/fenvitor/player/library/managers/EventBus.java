package com.fenvitor.player.library.managers;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Base of the application's event buses: a hot bus without replay, so a new subscriber gets only the events
 * posted after it subscribed. Events are delivered on the poster's thread; posts may come from any thread.
 */
public class EventBus<T> {

    private final Subject<T, T> subject = new SerializedSubject<>(PublishSubject.<T>create());

    public void post(T event) {
        subject.onNext(event);
    }

    public Observable<T> observe() {
        return subject;
    }

    /**
     * Observe only the events of the given type
     */
    public <E extends T> Observable<E> observeEvents(Class<E> type) {
        return subject.ofType(type);
    }
}
