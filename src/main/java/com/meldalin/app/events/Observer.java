package com.meldalin.app.events;

/**
 * Description: 观察者接口
 */
public interface Observer<Param> {
    /**
     * Called once for each registration under eventTag, with the arguments given to notify passed
     * unchanged.
     */
    void handlerEvent( String eventTag, Param... params);
}
