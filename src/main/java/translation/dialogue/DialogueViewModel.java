package translation.dialogue;

import Gb.b_2;

import androidx.lifecycle.f_2;
import androidx.lifecycle.x_2;

import app.live.VersionedLiveData;
import app.viewmodel2.SessionViewModel;

public class DialogueViewModel extends SessionViewModel implements f_2 {
    public final VersionedLiveData stateHolder = new VersionedLiveData<>();
    public final b_2 disposables = new b_2(0);

    @Override
    public final void i(x_2 owner) {
        // Disposes every subscription collected in disposables when i is called.
        disposables.b();
    }
}
