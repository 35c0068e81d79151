/* Stand-in for Realm's RealmResults, part of the working Realm stand-in (see Realm.java for why): the objects a query
 * found, as a java.util.List (the code pushes them on as List), with asObservable() re-running the query after each
 * commit that changed the class. */
package io.realm;

import java.util.ArrayList;

import rx.Observable;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final transient RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        super(query.find(sortField, sortOrder));
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    /** Removes the first object from these results and from the store. */
    public boolean deleteFirstFromRealm() {
        if (isEmpty()) {
            return false;
        }
        Realm.delete(remove(0));
        return true;
    }

    /** Emits these results, then the query's new results after each commit that changed its class. */
    public Observable<RealmResults<E>> asObservable() {
        return Realm.commits()
                .filter(c -> c == query.clazz)
                .onBackpressureLatest()
                .map(c -> new RealmResults<>(query, sortField, sortOrder))
                .startWith(this);
    }
}
