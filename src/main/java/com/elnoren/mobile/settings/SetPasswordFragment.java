/*
 * Reads a new password twice, and the old one in modify mode, checks it locally, then posts it as
 * a form to the set-password URL with OkHttp. The answer arrives on an OkHttp thread. show moves
 * it to the main looper, writes the message into messageView, and closes the activity when the
 * server reports success.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.network.HttpClientFactory;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the logged-in user's password on the SSO server. With the argument "modify" 1 the user
 * changes a password and gives the old one too; otherwise the user sets a first one.
 */
public class SetPasswordFragment extends Fragment {
    private EditText oldView;
    private EditText newView;
    private EditText confirmView;
    private TextView messageView;
    private boolean modify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_password, container, false);
        // Missing arguments, or any value other than 1, mean a first password, and the
        // old-password field is hidden.
        modify = getArguments() != null && getArguments().getInt("modify") == 1;
        oldView = v.findViewById(R.id.etOldPassword);
        oldView.setVisibility(modify ? View.VISIBLE : View.GONE);
        newView = v.findViewById(R.id.etNewPassword);
        confirmView = v.findViewById(R.id.etConfirmPassword);
        messageView = v.findViewById(R.id.tvMessage);
        v.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        return v;
    }

    private void submit() {
        String password = newView.getText().toString();
        // Fewer than 6 characters, e.g. "abc12", stop here and no request is sent.
        if (password.length() < 6) {
            messageView.setText(R.string.me_password_short);
            return;
        }
        // The confirmation must match exactly; the old password is not checked locally.
        if (!password.equals(confirmView.getText().toString())) {
            messageView.setText(R.string.me_password_mismatch);
            return;
        }
        FormBody.Builder form = new FormBody.Builder().add("password", password);
        // oldpassword is sent only in modify mode.
        if (modify) {
            form.add("oldpassword", oldView.getText().toString());
        }
        // The handler and the error text are taken now, on the main thread, because the callbacks
        // run on another thread after the fragment may have been detached, and getString then no
        // longer works.
        final Handler main = new Handler(Looper.getMainLooper());
        final String networkError = getString(R.string.me_network_error);
        HttpClientFactory.createDefaultClient().build()
                .newCall(new Request.Builder().url(NoteUrls.getSetPasswordUrl()).post(form.build()).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        show(main, false, networkError);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // A reply such as {"result":true,"msg":"..."} shows msg and finishes
                            // the activity; a missing or false result only shows the message.
                            JSONObject answer = new JSONObject(response.body().string());
                            show(main, answer.optBoolean("result"), answer.optString("msg"));
                        } catch (Exception e) {
                            show(main, false, networkError);
                        } finally {
                            // The response is closed on every path, including when parsing throws.
                            response.close();
                        }
                    }
                });
    }

    private void show(Handler main, final boolean done, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed while the request was in flight; getActivity
                // would then be null, so nothing is shown.
                if (!isAdded()) {
                    return;
                }
                messageView.setText(message);
                if (done) {
                    getActivity().finish();
                }
            }
        });
    }
}
