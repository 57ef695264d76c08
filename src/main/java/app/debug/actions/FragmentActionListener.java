package app.debug.actions;

import obdavik.BtConnectionPromptListener;

/**
 * Passes prompt button presses to performObdaVikAction. It reads obdaVik's primary or secondary
 * action at the moment of the press.
 */
public final class FragmentActionListener implements BtConnectionPromptListener {
    public final SettingFragment fragment;

    public FragmentActionListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPrimaryAction() {
        SettingFragment.performObdaVikAction(this.fragment, this.fragment.obdaVik.primaryAction);
    }

    @Override
    public final void onSecondaryAction() {
        SettingFragment.performObdaVikAction(this.fragment, this.fragment.obdaVik.secondaryAction);
    }
}
