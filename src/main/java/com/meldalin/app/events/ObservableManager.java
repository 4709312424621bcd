/*
 * Delivers events by tag string to observers that are each registered under a key within that tag,
 * through a single shared instance. The only state is a map from tag to an inner key-to-observer
 * map, and every public method locks on the instance, so registering, removing and notifying never
 * interleave. `notify` looks up the tag and calls each observer's `handlerEvent` while still
 * holding the lock. Removal works either by tag and observer or by key across all tags.
 */
package com.meldalin.app.events;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 事件分发管理器
 */
public class ObservableManager<Param> implements ObservableInterface<Param> {

    /**
     * Maps each tag to its own key-to-observer map. The inner HashMaps are not thread-safe and are
     * only touched inside `synchronized (this)`.
     */
    private ConcurrentHashMap<String, HashMap<String, Observer<Param>>> observerHashMap = new ConcurrentHashMap<>();

    private ObservableManager(){}

    /**
     * Holder idiom: the JVM creates the instance when `getInstance` first touches this class,
     * which gives lazy, one-time creation without extra locking.
     */
    private static class ObservableManagerHolder {
        private static final ObservableManager observableManager = new ObservableManager();
    }

    public static ObservableManager getInstance() {
        return ObservableManagerHolder.observableManager;
    }

    @Override
    public void registerObserver(String key , String eventTag, Observer observer) {
            HashMap<String, Observer<Param>> observerSet;
            synchronized (this) {
                if (!observerHashMap.containsKey(eventTag)) {
                    observerSet = new HashMap<>();
                    observerHashMap.put(eventTag, observerSet);
                } else {
                    observerSet = observerHashMap.get(eventTag);
                }
                // A duplicate key under the same tag is ignored, so the first registration wins.
                // For example, `register("a","t",o1)` then `register("a","t",o2)` leaves `o1` in
                // place.
                if (!observerSet.containsKey(key)) {
                    observerSet.put(key, observer);
                }
            }

    }

    @Override
    public void removeObserver(String eventTag, Observer observer) {
        synchronized (this) {
            // An unknown tag does nothing. `values().remove` drops only the first entry whose
            // value equals the observer, so an observer held under two keys of one tag needs two
            // calls.
            if (observerHashMap.containsKey(eventTag)) {
                HashMap<String, Observer<Param>> observerSet = observerHashMap.get(eventTag);
                // the set is keyed by string, so match the observer among the values
                observerSet.values().remove(observer);
            }
        }
    }


    @Override
    public void removeObserver(String key) {
        synchronized (this) {
            // Removes the key under every tag. Tags whose inner map becomes empty stay in the
            // outer map.
            for (Map.Entry<String, HashMap<String, Observer<Param>>> entry : observerHashMap.entrySet()) {
                HashMap<String, Observer<Param>> observerSet = entry.getValue();
                if (observerSet.containsKey(key)) {
                    observerSet.remove(key);
                }
            }
        }
    }


    @Override
    public void clearAllObserver() {
        synchronized (this){
            // Drops every tag together with its observers.
            observerHashMap.clear();
        }
    }

    @Override
    public void notify(String eventTag, Param... params) {
        synchronized (this){
            // An unregistered tag notifies nobody. Delivery order follows HashMap iteration, not
            // registration order.
            if (observerHashMap.containsKey(eventTag)){
                HashMap<String, Observer<Param>> observerSet = observerHashMap.get(eventTag);
                for (Map.Entry< String, Observer<Param>> entry: observerSet.entrySet()){
                    entry.getValue().handlerEvent(eventTag, params);
                }
            }
        }
    }


}
