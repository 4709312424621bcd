package com.meldalin.app.events;

/**
 * Description: 事件管理接口
 */
public interface ObservableInterface<Param> {
    /**
     * The key names one observer within a classTag; removeObserver(String) drops that key under
     * every tag.
     */
    void registerObserver(String key , String classTag, Observer observer);

    void removeObserver(String classTag, Observer observer);

    void removeObserver(String observer);

    void clearAllObserver();

    void notify(String classTag,Param... params);
}
