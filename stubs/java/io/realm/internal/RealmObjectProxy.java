// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, the interface of Realm's generated
// managed proxies. The stand-in store never creates proxies, so no class implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
