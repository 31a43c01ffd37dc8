/*
 * A borderless, non-focusable dialog base that chooses a full-screen or wrap-content layout when
 * created and reports show, dismiss and cancel to one optional Listener. The constructor
 * configures the window; onCreate asks the subclass via computeFullScreen, then installs platform
 * listeners that call onShown and onDismissed, which register and unregister the dialog with the
 * shared ActivityTracker. The public listener setters throw, so setListener is the only hook.
 */
package com.teltavel.plugin.compat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    private Window window;
    private ActivityTracker manager;
    private DialogCallback presenter;
    /**
     * Incremented by every onShown call and never reset on dismiss.
     */
    private int showCount;
    private boolean fullScreen;
    private Listener listener;
    private int style;

    public BaseDialog(Activity activity, DialogCallback presenter, int style) {
        super(activity);
        super.setOwnerActivity(activity);
        this.window = getWindow();
        this.style = style;
        this.manager = AppHolder.getInstance().getActivityTracker();
        this.presenter = presenter;
        // A null presenter is replaced with one built from the activity, so getPresenter does not
        // return null.
        if (presenter == null)
            this.presenter = new DialogCallback(activity);
        // Runs in the constructor because requestFeature must be called before any content is set
        // on the window.
        configureWindow(this.window);

    }

    protected void setListener(Listener listener) {
        this.listener = listener;
    }

    protected abstract boolean computeFullScreen();

    public DialogCallback getPresenter() {
        return this.presenter;
    }

    public int getStyle() {
        return this.style;
    }

    protected boolean isFullScreen() {
        return this.fullScreen;
    }

    protected void setFullScreenLayout(Window window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // NotchManager is initialized with the owner activity the first time any full-screen
        // dialog lays out.
        if (!NotchManager.getInstance().isInitialized())
            NotchManager.getInstance().init(getOwnerActivity());
        NotchManager.getInstance().setStatusBarDark(window, false);
    }

    protected void resetLayout(Window window) {
        WindowManager.LayoutParams layoutParams;
        // The offsets are zeroed on this dialog's own window while the size is set on the passed
        // window; from onCreate they are the same window.
        Window rootWindow = getWindow();
        if (rootWindow != null) {
            layoutParams = rootWindow.getAttributes();
            layoutParams.x = layoutParams.y = 0;
            rootWindow.setAttributes(layoutParams);
        }
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void configureWindow(Window window) {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The window type comes from the pack config's dialog window type setting.
        window.setType(AppHolder.getInstance().getPackConfig().dialogWinTypeConfig.getSecondType());
        window.setDimAmount(0.0F);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable, so key input goes to the window underneath.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.CENTER);
        // The back key does not cancel the dialog; an explicit cancel() still reaches the
        // Listener's onCancel.
        setCancelable(false);
    }

    protected void onDismissed() {
        this.manager.unregisterDialog(this);
    }

    protected void onShown() {
        this.manager.registerDialog(this);
        this.showCount = this.showCount + 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decided once per creation; isFullScreen reports false until onCreate has run.
        this.fullScreen = computeFullScreen();
        if (this.fullScreen)
            setFullScreenLayout(this.window);
        else
            resetLayout(this.window);
        // Registered through super because the overrides below throw.
        super.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onShown();
                if (listener != null)
                    listener.onShow(BaseDialog.this);
            }
        });
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
                if (listener != null)
                    listener.onDismiss(BaseDialog.this);
            }
        });
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.onCancel(BaseDialog.this);
            }
        });
    }

    @Override
    @Deprecated
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Throws so that callers cannot replace the internal listener that drives tracker
        // registration; use setListener.
        throw new UnsupportedOperationException(toString() + " setOnCancelListener is ban");
    }

    @Override
    @Deprecated
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        throw new UnsupportedOperationException(toString() + " setOnDismissListener is ban");
    }

    @Override
    @Deprecated
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        throw new UnsupportedOperationException(toString() + " setOnShowListener is ban");
    }

    @Override
    public void show() {
        // For a dialog that is already showing, super.show only makes the decor view visible
        // again, so a GONE-before and VISIBLE-after pair marks exactly that case.
        int originVisibility = this.window.getDecorView().getVisibility();
        super.show();
        int destVisibility = this.window.getDecorView().getVisibility();
        // a hidden dialog shown again does not get the show callback
        if (originVisibility == View.GONE && destVisibility == View.VISIBLE) {
            onShown();
            if (this.listener != null)
                this.listener.onShow(this);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    public static interface ClickListener {
        void onClick(BaseDialog dialog, View view);
    }

    public static interface Listener {
        void onShow(BaseDialog dialog);

        void onCancel(BaseDialog dialog);

        void onDismiss(BaseDialog dialog);
    }
}
