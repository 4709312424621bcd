/*
 * Lets the user continue to bike rental only after a bike number has been entered, and otherwise
 * shows a toast.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.contract.ManualCodeContract;

public class ManuelCodePresenter extends MvpBasePresenter<ManualCodeContract.View> implements ManualCodeContract.Presenter {

    @Override
    public void moveToRentBike() {
        // getBikeNumber() must not return null, because length() is called on it directly.
        if (getView() != null && getView().getBikeNumber().length() != 0) {
            getView().moveToRentBike();
        } else if (getView() != null){
            getView().showToast("车辆编号不能为空");
        }
    }
}
