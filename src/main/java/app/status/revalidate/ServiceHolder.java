/*
 * Holds one process-wide CalroNexManager, created when this class is initialized.
 */
package app.status.revalidate;

import app.session.CalroNexManager;

/**
 * 全局单例管理器
 * 持有 CalroNexManager 实例
 */
public abstract class ServiceHolder {
    public static final CalroNexManager sharedManager = new CalroNexManager(9);
}
