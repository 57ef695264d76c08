// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): the result callback of one SDK action.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IActionCallback<T> {
    void onSuccess(T result);

    void onError(BaseError error);
}
