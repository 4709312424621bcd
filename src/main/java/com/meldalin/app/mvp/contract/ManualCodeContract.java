/*
 * The view supplies the typed bike number and moves to renting, and one presenter call triggers
 * that move.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;

public interface ManualCodeContract {
    interface View extends BaseView {
        String getBikeNumber();

        void moveToRentBike();
    }

    interface Presenter {
        void moveToRentBike();
    }
}
