/*
 * The presenter queries the auth result, and the view either finishes or keeps querying.
 */
package com.meldalin.app.mvp.contract;

public interface ZhiMaAuthContract {
    interface View{
        void finishQuery();

        void continueQuery();
    }

    interface Presenter{

        void queryAuthResult();
    }

}
