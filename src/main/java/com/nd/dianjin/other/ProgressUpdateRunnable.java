package com.nd.dianjin.other;

import com.nd.dianjin.ui.widget.CustomProgressBar;

public class ProgressUpdateRunnable implements Runnable {

    private final CustomProgressBar bar;

    public ProgressUpdateRunnable(CustomProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        CustomProgressBar.updateProgressOf(bar);
    }
}
