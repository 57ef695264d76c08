package app.props;

import java.util.HashMap;

/**
 * The values of named props (app.text2.Prop), one entry per prop.
 */
public final class PropHolder {
    public final HashMap values = new HashMap();
}
