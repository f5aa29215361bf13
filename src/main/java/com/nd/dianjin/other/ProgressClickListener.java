package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.ui.widget.progressbutton.ProgressButton;

public class ProgressClickListener implements View.OnClickListener {

    private final ProgressButton button;

    public ProgressClickListener(ProgressButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // 图标按钮的点击交给 ProgressButton 自己的监听器，参数是 ProgressButton 本身
        View.OnClickListener listener = ProgressButton.getClickListener(button);
        if (listener != null) {
            listener.onClick(button);
        }
    }
}
