/*
 * Builds a full-screen form in code. On submit it checks the fields, derives the birth date from
 * the ID number, stores the adult state and uploads the name and ID on the background executor.
 * The input fields stay null until onCreate runs, so submit needs the dialog to have been created.
 */
package com.teltavel.plugin.compat;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavel.plugin.main.logic.ExpiryChecker;
import com.teltavel.plugin.main.logic.PluginConfigLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name form for a player never verified: name and ID number. A valid entry records
 * whether the player is a minor, posts the entry to the server and closes the form.
 */
public class RealNameFormDialog extends BaseDialog {
    private static final int STYLE = 3;

    EditText nameInput;
    EditText idInput;
    TextView errorView;

    public RealNameFormDialog(Activity activity, DialogCallback callback) {
        super(activity, callback, STYLE);
    }

    @Override
    protected boolean computeFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = DialogViews.panel(getContext());
        panel.addView(DialogViews.text(getContext(), "实名认证", 18, true));
        panel.addView(DialogViews.text(getContext(), "根据国家规定，游戏前请先完成实名认证", 14, false));
        nameInput = new EditText(getContext());
        nameInput.setHint("请输入真实姓名");
        idInput = new EditText(getContext());
        idInput.setHint("请输入身份证号");
        idInput.setInputType(InputType.TYPE_CLASS_TEXT);
        errorView = DialogViews.text(getContext(), "", 13, false);
        errorView.setTextColor(DialogViews.ERROR);
        errorView.setVisibility(View.GONE);
        panel.addView(nameInput);
        panel.addView(idInput);
        panel.addView(errorView);
        LinearLayout buttons = DialogViews.row(getContext());
        // The submit button calls submit() on click; the form offers no cancel button.
        buttons.addView(DialogViews.button(getContext(), "提交", true, v -> submit()));
        panel.addView(buttons);
        setContentView(panel);
    }

    void submit() {
        String name = nameInput.getText().toString().trim();
        String id = idInput.getText().toString().trim();
        // Both fields are trimmed first, so input made only of spaces counts as empty.
        if (name.isEmpty() || id.isEmpty()) {
            showError("请填写姓名和身份证号");
            return;
        }
        IdCardValidator validator = new IdCardValidator(id);
        // An 18-digit ID holds the date at characters 6 to 13 as YYYYMMDD. A 15-digit ID holds a
        // two-digit year at characters 6 to 11, so "19" is put in front; for example, "850301"
        // becomes "19850301". Any other form gives an empty date.
        String birthDate = validator.isEighteenDigits() ? id.substring(6, 14)
                : validator.isFifteenDigits() ? "19" + id.substring(6, 12) : "";
        // Rejects an empty date or one that holds non-digits, such as a letter in the date
        // positions.
        if (!birthDate.matches("\\d{8}")) {
            showError("身份证号格式不正确");
            return;
        }
        // The state is 1 once the player has turned eighteen at the network clock's current time,
        // and 0 otherwise.
        int state = ExpiryChecker.hasTurnedEighteen(birthDate, AppHolder.getInstance().getNetworkTime().getCurrentTime()) ? 1 : 0;
        IdentityStore store = IdentityStore.getInstance();
        store.init(getContext());
        // An eight-digit date fits in an int; for example, "19850301" becomes 19850301.
        store.setFlag(Integer.parseInt(birthDate), state);
        AppHolder.getInstance().getStorageInitializer().setAntiAddictionState(state);
        String data;
        try {
            data = new JSONObject().put("name", name).put("idCard", id).toString();
        } catch (JSONException e) {
            // A JSONException here is rethrown unchecked, which stops submit before the upload and
            // the dismiss.
            throw new IllegalStateException(e);
        }
        // The upload runs off the UI thread and nothing waits for it; the dialog closes straight
        // away.
        Request.backgroundExecutor.execute(() -> new PluginConfigLoader().uploadData(data));
        dismiss();
    }

    private void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }
}
