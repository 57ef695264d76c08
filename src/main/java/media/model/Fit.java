/*
 * Pairs a fit mode with a background setting as an immutable value compared on both fields. A null
 * mode becomes "any" and a null background becomes "cover", so neither field is ever null.
 */
package media.model;

import java.util.Objects;

/**
 * 适配信息（不可变）
 */
public final class Fit {
    public final String mode;
    public final String background;

    public Fit(String mode, String background) {
        this.mode = mode != null ? mode : "any";
        this.background = background != null ? background : "cover";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Fit)) return false;
        Fit fit = (Fit) o;
        return Objects.equals(mode, fit.mode) &&
                Objects.equals(background, fit.background);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, background);
    }
}
