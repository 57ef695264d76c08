/*
 * A holder with six untyped fields whose meaning depends on which constructor set kind. Kind 1
 * takes three strings and a list of certificate byte arrays, requires all but the third to be
 * non-null, and stores the strings joined with hyphens. Kind 2 creates two empty maps and a ".ttf"
 * suffix, and keeps the asset manager of the View it is given. Kind 3 stores its five arguments as
 * they are. Only kind 1 has its own toString.
 */
package app.delegate;

import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Library code that R8 merged into {@link NavProviderFactory}: androidx core's FontRequest (kind 1,
 * with its toString), Lottie's font asset manager (kind 2) and a downloadable font request's
 * holder (kind 3), served by those libraries; nothing in the app creates these kinds, so this
 * file stays out of the build (build/excluded.txt).
 */
public final class NavProviderFactoryLibraryInternals {
    public final int kind;
    public final Object providerRegistry;
    public final Object localEngine;
    public final Object amapEngine;
    public Object amapMockEngine;
    public final Object localMockEngine;

    public NavProviderFactoryLibraryInternals(String str,String str2, String str3, List list){
        this.kind=1;
        Objects.requireNonNull(str);
        this.providerRegistry=str;
        Objects.requireNonNull(str2);
        this.localEngine=str2;
        // The third string has no null check, so a null value appears as "null" in the joined
        // text.
        this.amapEngine= str3;
        Objects.requireNonNull(list);
        this.localMockEngine = list;
        // The arguments "a", "b" and "c" give a-b-c.
        this.amapMockEngine =  str + "-" + str2 + "-" + str3;
    }

    public NavProviderFactoryLibraryInternals(Drawable.Callback callback){
        this.kind=2;
        this.providerRegistry = new Sa.b_2();
        this.localEngine = new HashMap();
        this.amapEngine = new HashMap();
        this.amapMockEngine = ".ttf";
        // When the callback is not a View, the message goes to n2.c_2.b and the asset manager
        // stays null.
        if (callback instanceof View) {
            this.localMockEngine = ((View) callback).getContext().getAssets();
            return;
        }
        n2.c_2.b("LottieDrawable must be inside of a view for images to work.");
        this.localMockEngine = null;
    }

    public NavProviderFactoryLibraryInternals(h2.a_2 fontAuthority, h2.b_2 str, h2.b_2 str2, h2.b_2 str3, h2.b_2 str4) {
        this.kind=3;
        this.providerRegistry = fontAuthority;
        this.localEngine = str;
        this.amapEngine = str2;
        this.localMockEngine = str3;
        this.amapMockEngine = str4;
    }

    @Override
    public String toString() {
        switch (this.kind){
            case 1:
                StringBuilder sb = new StringBuilder();
                // Each certificate group is printed in brackets, with every byte array in quotes.
                // Flag 0 is Base64.DEFAULT, so each encoding ends with a line break. An empty list
                // prints only the three fields, the closing brace and the fixed count.
                sb.append("FontRequest {mProviderAuthority: " + (String) this.providerRegistry + ", mProviderPackage: " + (String) this.localEngine + ", mQuery: " + (String) this.amapEngine + ", mCertificates:");
                int i = 0;
                while (true) {
                    List<List<byte[]>> list = (List)this.localMockEngine;
                    if (i >= list.size()) {
                        break;
                    }
                    sb.append(" [");
                    List<byte[]> list2 = list.get(i);
                    for (int i2 = 0; i2 < list2.size(); i2++) {
                        sb.append(" \"");
                        sb.append(Base64.encodeToString(list2.get(i2), 0));
                        sb.append("\"");
                    }
                    sb.append(" ]");
                    i++;
                }
                sb.append("}");
                sb.append("mCertificatesArray: 0");
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
