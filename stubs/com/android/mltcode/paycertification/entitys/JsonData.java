// Stand-in for the pay-certification SDK (com.android.mltcode, served by no registry): the
// decrypted verification result as Gson reads it: its error code, when the next request is due,
// the offline voice key and the data handed to the glasses.
package com.android.mltcode.paycertification.entitys;

public class JsonData {
    public int errCode;
    public long nextReqTime;
    public String offlineVoiceKey;
    public String data;
}
