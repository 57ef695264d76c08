// Stand-in for the pay-certification SDK (com.android.mltcode, served by no registry): the
// verification server's reply as Gson reads it, the encrypted result data and the server time in
// milliseconds.
package com.android.mltcode.paycertification.entitys;

public class ServerResponse {
    public String data;
    public long timestamp;
}
