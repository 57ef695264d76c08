package app.listeners;

import android.content.DialogInterface;


public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final MemoryDetailFragment fragment;

    public DismissListener(MemoryDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Every kind resyncs the switch to the view model's reminder flag when the dialog closes.
        // They differ only on null: kind 0 leaves the switch unchanged, and the other kinds turn
        // it off.
        switch (kind) {
            case 0:
                MemoryDetailFragment fragment = this.fragment;
                Boolean soundEnabled = fragment.viewModel.alarmSetLiveData.getValue();
                if (soundEnabled != null) {
                    fragment.binding.toggleSwitch.setChecked(soundEnabled);
                }
                break;
            case 1:
                MemoryDetailFragment fragment1 = this.fragment;
                Boolean soundFlag = fragment1.viewModel.alarmSetLiveData.getValue();
                fragment1.binding.toggleSwitch.setChecked(soundFlag != null && soundFlag);
                break;
            default:
                MemoryDetailFragment fragment2 = this.fragment;
                Boolean soundFlag2 = fragment2.viewModel.alarmSetLiveData.getValue();
                fragment2.binding.toggleSwitch.setChecked(Boolean.TRUE.equals(soundFlag2));
                break;
        }
    }
}
