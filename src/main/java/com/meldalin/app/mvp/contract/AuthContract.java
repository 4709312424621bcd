/*
 * A view supplies the entered name and identity card, opens a URL and clears both inputs. The
 * presenter has a single submit action.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;

public interface AuthContract {
    interface View extends BaseView {
        String getIdentityCard();

        String getRealName();

        void moveToZhiMaWeb(String url);

        void clearNameAndCard();
    }

    interface Presenter {
        void submitAuthInfo();
    }
}
