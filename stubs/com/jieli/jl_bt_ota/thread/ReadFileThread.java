// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): reads a whole firmware file and hands its bytes to the callback.
package com.jieli.jl_bt_ota.thread;

import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.model.OTAError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ReadFileThread implements Runnable {
    private final String filePath;
    private final IActionCallback<byte[]> callback;

    public ReadFileThread(String filePath, IActionCallback<byte[]> callback) {
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            byte[] data = Files.readAllBytes(new File(filePath).toPath());
            if (callback != null) {
                callback.onSuccess(data);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(OTAError.buildError(20486, "Failed to read data. " + e.getMessage()));
            }
        }
    }
}
