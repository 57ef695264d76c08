/*
 * Holds one Gson instance, used to turn the page parameter objects into JSON strings.
 */
package app.debug.actions;

import app.base.BaseViewModel;
import com.google.gson.Gson;

// 持有 JSON 序列化工具，用于将设备参数和界面配置序列化后注入 Web 页面
public class HelpScriptBridge extends BaseViewModel {

    public final Gson json;

    public HelpScriptBridge() {
        this.json = new Gson();
    }
}
