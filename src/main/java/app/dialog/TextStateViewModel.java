package app.dialog;

import app.observable.ObservableValue;

/**
 * The transcription language dialog's texts (binding variable 36): the source language's name
 * (primaryText) and the translation language's (secondaryText).
 */
public final class TextStateViewModel {
    public final ObservableValue primaryText = new ObservableValue("");
    public final ObservableValue secondaryText = new ObservableValue("");
}
