package app.home;

import obdavik.BtConnectionPromptListener;

// 连接提示的主/次操作回调
public final class ModeSwitchListener implements BtConnectionPromptListener {
    public final HomeFragment fragment;

    public ModeSwitchListener(HomeFragment owner) {
        this.fragment = owner;
    }

    @Override
    public final void onPrimaryAction() {
        HomeFragment owner = this.fragment;
        // The action is read from obdaVikState at click time, so changes made after the prompt
        // opened still apply.
        HomeFragment.performObdaVikAction(owner, owner.obdaVikState.primaryAction);
    }

    @Override
    public final void onSecondaryAction() {
        HomeFragment owner = this.fragment;
        HomeFragment.performObdaVikAction(owner, owner.obdaVikState.secondaryAction);
    }
}
