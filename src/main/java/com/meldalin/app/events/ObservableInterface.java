package com.meldalin.app.events;

/**
 * Description: 事件管理接口
 */
public interface ObservableInterface<Param> {
    /**
     * The key names one observer within an eventTag; removeObserver(String) drops that key under
     * every tag.
     */
    void registerObserver(String key , String eventTag, Observer observer);

    void removeObserver(String eventTag, Observer observer);

    void removeObserver(String key);

    void clearAllObserver();

    void notify(String eventTag,Param... params);
}
