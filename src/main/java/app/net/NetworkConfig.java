package app.net;

import fd.u_2;
import fd.v_2;
import fd.y_2;
import fd.z_2;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public abstract class NetworkConfig {
    /**
     * Stays null until initClient runs. Each later call replaces it.
     */
    public static z_2 client;
    public static final v_2 octetStreamType;

    static {
        Pattern pattern = v_2.e;
        // Created once when the class loads.
        octetStreamType = u_2.a("application/octet-stream");
    }

    public static void initClient() {
        y_2 builder = new y_2();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.a(30);
        builder.c(120);
        builder.b(120);
        client = new z_2(builder);
    }
}
