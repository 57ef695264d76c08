/*
 * Holds a parsed authentication or token-refresh reply. isOK tests for a success status.
 * needUpdate tells whether the reply carries one of the six REFRESH_ codes, preferring error_code
 * and falling back to status when error_code is empty.
 */
package com.dravelio.glasses.ai.auth.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class AuthResultInfo {

    /**
     * Only the REFRESH_ codes take part in needUpdate; any AUTH_ code makes it return false.
     */
    private static final String CODE_AUTH_002 = "AUTH_002";
    private static final String CODE_AUTH_003 = "AUTH_003";
    private static final String CODE_AUTH_004 = "AUTH_004";
    private static final String CODE_AUTH_005 = "AUTH_005";
    private static final String CODE_REFRESH_001 = "REFRESH_001";
    private static final String CODE_REFRESH_002 = "REFRESH_002";
    private static final String CODE_REFRESH_003 = "REFRESH_003";
    private static final String CODE_REFRESH_004 = "REFRESH_004";
    private static final String CODE_REFRESH_005 = "REFRESH_005";
    private static final String CODE_REFRESH_006 = "REFRESH_006";

    /**
     * isOK compares this exactly and case-sensitively with "success"; a null status makes isOK
     * false.
     */
    private String status; // "success"
    private String code;
    private String bearer_token;
    /**
     * Stays 0 when never set.
     */
    private int expires_in;
    private String token_type;

    private String refresh_token;
    private String message;
    private String error;
    private String error_code;
    private String error_description;

    public boolean isOK() {
        return TextUtils.equals("success", status);
    }

    /**
     * Example: with error_code null and status "REFRESH_003" the result is true. With error_code
     * "AUTH_002" it is false whatever status holds, because a non-empty error_code hides status
     * entirely.
     */
    public boolean needUpdate() {
        String errorCode = TextUtils.isEmpty(error_code) ? status : error_code;
        // Guards the switch, which would throw on a null string; both null and "" lead to false
        // here.
        if (TextUtils.isEmpty(errorCode)) {
            return false;
        }
        // Matching is exact, so "refresh_001" or a code with surrounding spaces is not recognized.
        switch (errorCode) {
            case CODE_REFRESH_001:
            case CODE_REFRESH_002:
            case CODE_REFRESH_003:
            case CODE_REFRESH_004:
            case CODE_REFRESH_005:
            case CODE_REFRESH_006:
                return true;
            default:
                return false;
        }
    }

    public String getBearer_token() {
        return bearer_token;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_description ()
    {
        return error_description;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getMessage() {
        return message;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getStatus() {
        return status;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setBearer_token(String bearer_token) {
        this.bearer_token = bearer_token;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_description ( String error_description )
    {
        this.error_description = error_description;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

}
