package app.base.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.BackPressedCallback;

/**
 * Base activity: back presses reach onBackRequested (BackPressedCallback kind 15), which closes
 * the screen unless a subclass does otherwise.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 15));
    }

    public void onBackRequested() {
        finish();
    }
}
