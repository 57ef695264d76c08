/*
 * Wraps a BindingModeCallback so that binding mode replies from a connection generation that is no
 * longer active are dropped. onLegacy, onV1 and onV2 check the generation first, while onFailure
 * forwards without checking. A V2 reply also records its generation on the sender as the bound one
 * before the delegate is notified.
 */
package app.binding2;

import app.binding.BindingModeCallback;
import com.dravelio.glasses.conn.callback.CRPBindingModeCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;

public final class GuardedBindingModeCallback implements CRPBindingModeCallback {
    public final BindingModeCallback delegate;
    public final int generation;
    public final BkCommandSender commandSender;

    @Override // com.dravelio.glasses.conn.callback.CRPBindingModeCallback
    public void onFailure(int i) {
        // There is no generation check here, so the delegate also hears failures that arrive for
        // older connections.
        this.delegate.onFailure(i);
    }

    @Override // com.dravelio.glasses.conn.callback.CRPBindingModeCallback
    public void onLegacy() {
        if (this.commandSender.connection.isActiveGeneration(this.generation)) {
            this.delegate.onLegacy();
        }
    }

    @Override // com.dravelio.glasses.conn.callback.CRPBindingModeCallback
    public void onV1() {
        if (this.commandSender.connection.isActiveGeneration(this.generation)) {
            this.delegate.onV1();
        }
    }

    @Override // com.dravelio.glasses.conn.callback.CRPBindingModeCallback
    public void onV2(BindingCtrl.BindingMode bindingMode) {
        if (!this.commandSender.connection.isActiveGeneration(this.generation)) {
            return;
        }
        // This is set before the delegate runs, so code the delegate triggers already sees this
        // generation as bound.
        this.commandSender.boundGeneration = this.generation;
        this.delegate.onV2(bindingMode);
    }

    public GuardedBindingModeCallback(BkCommandSender bkCommandSender, int i, BindingModeCallback bindingModeCallback) {
        this.commandSender = bkCommandSender;
        this.generation = i;
        this.delegate = bindingModeCallback;
    }
}
