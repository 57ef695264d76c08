/*
 * Runs a device verification handshake through static entry points that all share the single
 * VerificationSession instance. init resets that session under its lock, sets up the SDK log
 * directory and flags, sends a time command, then queues one WriteCommandTask whose mode depends
 * on a stored per-device expiry timestamp. distributionData takes each incoming packet, checks two
 * header bytes and dispatches on the third byte to session handlers, or reports an error to the
 * listener. querySnByMac sends an asynchronous HTTP serial-number query. init is the only method
 * here that sets the session's context, MAC and writer.
 */
package com.android.mltcode.paycertificationapi;

import base.AppUtils;
import base.ConfigHolder;
import base.PathUtils;
import base.SdkConfig;
import base.TaskExecutor;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.Keep;

import com.android.mltcode.paycertification.call.IQueryDevicesListener;
import com.android.mltcode.paycertification.call.VerificationListener;
import com.android.mltcode.paycertification.entitys.BodyQuerySn;

import java.io.File;

import app.device.net.TaggedHandler;
import app.device.net.DeviceApi;
import app.device.net.SnQueryCallback;
import app.device.net.VerificationSession;
import app.device.net.WriteCommandTask;

import log.Logger;

import prefs.PreferenceStore;

import text.StringUtils;

@Keep
public class PayCertificationApi {
    /**
     * Does nothing if write or context is null; otherwise the whole reset runs inside the session
     * lock, so distributionData cannot run partway through it.
     */
    public static void init(Context context, String deviceMac, IWrite write) {
        if (write != null && context != null) {
            VerificationSession session = VerificationSession.getInstance();
            synchronized (session) {
                session.ready = false;
                Logger.debug("\u5f00\u59cb\u521d\u59cb\u5316");
                session.context = context;
                // The MAC is normalized and becomes part of the preference key below, for example
                // " aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; a null MAC becomes "".
                session.mac = deviceMac == null ? "" : deviceMac.trim().replace(":", "").toUpperCase();
                session.pendingPackets.clear();
                session.writer = write;
                session.retryCount = 0;
                // Logging setup failures are only printed, and initialization goes on without
                // them.
                try {
                    SdkConfig config = ConfigHolder.config;
                    char separator = PathUtils.separator;
                    boolean mounted = "mounted".equals(Environment.getExternalStorageState());
                    String basePath = "";
                    // basePath stays "" when storage is not mounted or the cache directory or its
                    // parent is null.
                    if (mounted) {
                        File externalCacheDir = AppUtils.getContext().getExternalCacheDir();
                        if (externalCacheDir != null) {
                            File parentFile = externalCacheDir.getParentFile();
                            if (parentFile != null) {
                                basePath = parentFile.getAbsolutePath();
                            }
                        }
                    }
                    String logPath = PathUtils.normalize(basePath);
                    // An empty normalized path turns off file logging by setting the directory to
                    // null.
                    if (AppUtils.isEmpty(logPath)) {
                        config.logDir = null;
                    } else {
                        String suffix = ConfigHolder.dirSuffix;
                        // The suffix is added only when missing, so calling init again does not
                        // add it twice.
                        config.logDir = !logPath.endsWith(suffix) ? StringUtils.concat(logPath, suffix) : logPath;
                    }
                    config.enabled = true;
                    config.consoleEnabled = false;
                    config.headerEnabled = false;
                    config.level = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TaggedHandler.getInstance();
                // Sends the current time in seconds with command 0x08.
                session.sendCommand(VerificationSession.intToBytes((int) (System.currentTimeMillis() / 1000L), 2), (byte) 8);
                Context sessionContext = session.context;
                if (sessionContext != null) {
                    if (session.preferenceStore == null) {
                        session.preferenceStore = new PreferenceStore(sessionContext);
                    }
                    PreferenceStore store = session.preferenceStore;
                    String key = "time_valid_" + session.mac;
                    long currentTimeMillis = System.currentTimeMillis();
                    // The stored value is read with the current time as its default, so a missing
                    // key gives a difference of about zero or less and falls through to mode 0. A
                    // stored expiry 60000 ms ahead gives 60000 > 0 and selects mode 1.
                    if (store.preferences.getLong(key, currentTimeMillis) - System.currentTimeMillis() > 0L) {
                        Logger.debug("\u5f00\u59cb\u53d1\u9001\u6570\u636e05");
                        TaskExecutor.execute(new WriteCommandTask(session, 1));
                        // Returning here keeps the mode-0 task below from also being queued.
                        return;
                    }
                }
                Logger.debug("\u5f00\u59cb\u53d1\u9001\u6570\u636e01");
                TaskExecutor.execute(new WriteCommandTask(session, 0));
            }
        }
    }

    /**
     * Reads the two header bytes and the command byte in turn, and any byte past the end of the
     * packet becomes -1. For example, an empty packet fails the header check and gives 1000. A
     * two-byte AA BB packet passes the header check with command -1, so the error reported is
     * session.errorCode.
     */
    public static void distributionData(byte[] data, VerificationListener listener) {
        VerificationSession session = VerificationSession.getInstance();
        synchronized (session) {
            Logger.debug("distributionData: \u63a5\u6536\u84dd\u7259\u6570\u636e = ".concat(AppUtils.toHexString(data)));
            int length = data.length;
            byte status = -1;
            int offset;
            byte header1;
            if (1 <= length) {
                try {
                    header1 = data[0];
                } catch (Exception e) {
                    e.printStackTrace();
                    header1 = -1;
                }
                offset = 1;
            } else {
                offset = 0;
                header1 = -1;
            }
            byte header2;
            if (1 <= length - offset) {
                try {
                    header2 = data[offset];
                } catch (Exception e) {
                    e.printStackTrace();
                    header2 = -1;
                }
                offset++;
            } else {
                header2 = -1;
            }
            byte command;
            if (1 <= length - offset) {
                try {
                    command = data[offset];
                } catch (Exception e) {
                    e.printStackTrace();
                    command = -1;
                }
                offset++;
            } else {
                command = -1;
            }
            if (1 <= length - offset) {
                try {
                    byte reserved = data[offset];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Packet header is 0xAA 0xBB, followed by the command byte.
            if (header1 == -86 && header2 == -69) {
                if (command == 2) {
                    Logger.info("02\u6307\u4ee4\uff0c\u5f00\u59cb\u6267\u884c\u6388\u6743\u6d41\u7a0b");
                    session.startAuthorization(data, listener);
                } else {
                    // For command 6 the status byte is normally at index 4. A packet shorter than
                    // four bytes makes the copy throw, which moves the offset to 0, so the status
                    // is read as header byte 0xAA (-86). A packet of exactly four bytes leaves the
                    // status at -1.
                    int statusOffset = 4;
                    if (command == 6) {
                        int dataLength = data.length;
                        try {
                            System.arraycopy(data, 0, new byte[4], 0, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statusOffset = 0;
                        }
                        if (1 <= dataLength - statusOffset) {
                            try {
                                status = data[statusOffset];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only a status of 0 reports success, with Integer.MAX_VALUE. Any other
                        // status sends command 0x01 with an empty payload.
                        if (status == 0) {
                            session.notifyResult(listener, Integer.MAX_VALUE);
                        } else {
                            session.sendCommand(new byte[0], (byte) 1);
                        }
                    } else if (command == 4) {
                        session.handleCommand04(data, listener);
                    } else if (12 == command) {
                        session.handleCommand0C(data, listener);
                    } else {
                        Logger.debug("distributionData: \u6ca1\u6709\u5339\u914d\u5230\u547d\u4ee4 = command == " + (int) command
                                + ", \u9519\u8bef\u7801 = " + session.errorCode);
                        session.notifyError(listener, session.errorCode);
                    }
                }
            } else {
                // Any packet whose first two bytes are not the expected header is reported with
                // code 1000.
                Logger.debug("distributionData: \u5305\u5934\u4e0d\u7b26\u5408\uff0c\u9519\u8bef\u7801 = 1000");
                session.notifyError(listener, 1000);
            }
        }
    }

    /**
     * Unlike the other two methods, this one does not lock the session.
     */
    public static void querySnByMac(BodyQuerySn bodyQuerySn, IQueryDevicesListener listener) {
        VerificationSession.getInstance();
        // The target held by TaggedHandler is cast to DeviceApi, so a target of any other type
        // throws ClassCastException here.
        DeviceApi api = (DeviceApi) TaggedHandler.getInstance().target;
        Logger.info("start http");
        // The request is queued asynchronously and this method returns at once, and
        // SnQueryCallback passes the response to the listener.
        api.querySn(bodyQuerySn).enqueue(new SnQueryCallback(listener));
    }

}
