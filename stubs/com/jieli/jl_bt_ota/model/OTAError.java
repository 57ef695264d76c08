// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): builds the errors of the OTA flow; the code's high byte is its group.
package com.jieli.jl_bt_ota.model;

import com.jieli.jl_bt_ota.model.base.BaseError;

public class OTAError extends BaseError {
    public OTAError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public static BaseError buildError(int subCode) {
        return buildError(subCode, "OTA error " + subCode);
    }

    public static BaseError buildError(int subCode, String message) {
        return new OTAError(subCode >> 12, subCode, message);
    }
}
