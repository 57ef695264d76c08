/*
 * Uses the same three fields for two jobs. As an event, it reports a device with two integers to
 * IBluetoothCallback. As a Mapper, it applies the two integers and a file name to a
 * PrompterContent and returns a Completable that writes the content through the database's prompt
 * store. Depending on the constructor, the text field holds either the BluetoothDevice or the
 * name, so each instance suits only one of the two jobs.
 */
package com.jieli.jl_bt_ota.tool.callback;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.jieli.jl_bt_ota.interfaces.bt.IBluetoothCallback;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;

import io.reactivex.rxjava3.core.Completable;
import app.db.dao.PrompterContentStore;
import app.db.dao.PrompterContentWriteTask;
import app.func.Mapper;
import db.migrations.MigrationConstants;

/**
 * Serves both as a callback event and as a mapper that updates and saves a PrompterContent.
 */
public final class PrompterUpdateEvent implements BaseCallbackHelper.ICallbackHandler, Mapper {
    public final int firstValue, secondValue;
    /**
     * onHandle casts this field to BluetoothDevice and apply casts it to String, so calling the
     * method that does not match the constructor used throws ClassCastException.
     */
    public final Object text;

    public PrompterUpdateEvent(BluetoothDevice device, int firstValue, int secondValue) {
        this.text = device;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public PrompterUpdateEvent(int firstValue, int secondValue, String text) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.text = text;
    }


    @Override
    public Object apply(Object o) {
        PrompterContent content = (PrompterContent) o;
        // Only positive values overwrite the stored ids, so zero or a negative keeps the current
        // one. For example, the pair (0, 5) updates only the update stamp id.
        if (firstValue > 0) {
            content.setFileStampId(firstValue);
        }
        if (secondValue > 0) {
            content.setUpdateStampId(secondValue);
        }
        String name = (String) text;
        // A null or empty name keeps the existing glass file name.
        if (!TextUtils.isEmpty(name)) {
            content.setGlassFileName(name);
        }
        PrompterContentStore store = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).promptDao();
        PrompterContentWriteTask task = new PrompterContentWriteTask(store, content, 1);
        // The write runs only once the returned Completable is subscribed, not when apply returns.
        return Completable.fromCallable(task);
    }

    @Override
    public void onHandle(Object callback) {
        BtEventCallbackHelper.notifyDeviceValues((BluetoothDevice) text, firstValue, secondValue, (IBluetoothCallback) callback);
    }
}
