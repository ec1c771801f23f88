/*
 * Lets the user pick a country calling code and enter a phone number, then requests and submits a
 * verification code through a type-8 LoginApi. onCreate reads the SIM country, parses the bundled
 * nation code list to preselect a matching entry (US +1 otherwise) and binds the views. The
 * continue button calls getCode while the number panel shows and verifyCode once the code panel
 * shows, with isCodeLayoutVisible tracking which panel is showing. getCode stores the LoginApi
 * that verifyCode later reuses, and mHandler with timeLeft runs a 60-second resend countdown that
 * also blocks repeat requests.
 */
package org.n.account.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.interlaken.common.utils.ContextHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.n.account.core.constant.Constant;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.LoginApi;
import org.n.account.core.exception.NotAllowLoginException;
import org.n.account.core.model.Account;
import org.n.account.core.model.NationCode;
import org.n.account.core.ui.BaseActivity;
import org.n.account.core.utils.DialogUtils;
import org.n.account.ui.R;

/**
 * 说明：输入手机号并登录界面
 */
public class PhoneRegisterActivity extends BaseActivity implements View.OnClickListener {
    public int loginType = Constant.LoginType.PHONE;
    /**
     * Seconds left in the resend countdown. 60 means no countdown is running, and any lower value
     * makes getCode refuse to send.
     */
    public int timeLeft = 60;
    public boolean isCodeLayoutVisible;

    public LoginApi loginApi;

    public TextView mNationView;
    public TextView mPhoneView;
    public EditText mNumberView;
    public TextView mResendTimeView;
    public EditText mNumberCodeView;
    public Button continueBtn;
    public TextView mTitleView;
    public View mNumberCodeLayout;
    public View mNumberLayout;
    public List<NationCode> nationCodeList;
    public NationCode currentNationCode;
    public SelectNationCodeDialog selectNationCodeDialog;

    public String simCountryIso;

    /**
     * Each message decrements timeLeft and reposts itself one second later. On reaching 0 it
     * resets to 60 and hides the timer, so starting from 60 the label shows 59s down to 1s and the
     * countdown ends after 60 ticks.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            timeLeft--;
            if (timeLeft == 0) {
                timeLeft = 60;
                mResendTimeView.setVisibility(View.GONE);
            } else {
                mResendTimeView.setText(timeLeft + "s");
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_login_phone);
        // The SIM country must be read before initNationCode, which compares each entry against it
        // to preselect a calling code.
        simCountryIso = getSimCountryIso();
        try {
            initNationCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setupViews();
    }

    private void setupViews() {
        mTitleView = findViewById(R.id.title_tv);
        mNationView = findViewById(R.id.login_tv_nation);
        mNationView.setOnClickListener(this);
        // setupViews relies on initNationCode having set currentNationCode.
        mNationView.setText("+" + currentNationCode.code);
        mPhoneView = findViewById(R.id.code_phone_number);
        mNumberLayout = findViewById(R.id.number_layout);
        mNumberCodeLayout = findViewById(R.id.number_code_layout);
        continueBtn = findViewById(R.id.btn_continue);
        continueBtn.setOnClickListener(this);
        mNumberView = findViewById(R.id.login_ed_number);
        mNumberCodeView = findViewById(R.id.login_ed_code);
        findViewById(R.id.back_tv).setOnClickListener(this);
        findViewById(R.id.code_resend).setOnClickListener(this);
        mResendTimeView = findViewById(R.id.code_resend_left);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(selectNationCodeDialog);
        // Removing all pending messages stops the countdown from touching views after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_tv_nation) {
            showSelectNationCodeDialog();
        } else if (id == R.id.btn_continue) {
            if (!isCodeLayoutVisible) {
                getCode();
            } else {
                String code = mNumberCodeView.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    verifyCode(code);
                } else {
                    showErrorToast(R.string.login_code_is_null);
                }
            }
        } else if (id == R.id.code_resend) {
            getCode();
        } else if (id == R.id.back_tv) {
            // Back from the code panel returns to number entry instead of closing the screen, the
            // same as onBackPressed.
            if (isCodeLayoutVisible) {
                showRegisterView();
            } else {
                finish();
            }
        }
    }

    private void getCode() {
        final String phone = mNumberView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showErrorToast(R.string.login_number_is_null);
            return;
        }
        if (!checkPhone(phone)) {
            showErrorToast(R.string.login_number_illegal);
            return;
        }
        // 还在计时，不能重复发
        if(timeLeft < 60) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("user_name", phone);
        // The code is sent as a decimal string, e.g. "86".
        extra.putString("nation_code", "" + currentNationCode.code);
        try {
            // A new LoginApi is created for each request and replaces the old one. On
            // NotAllowLoginException the previous instance, if any, stays in place.
            loginApi = LoginApi.Factory.create(this, loginType);
        } catch (NotAllowLoginException e) {
        }
        if (loginApi != null) {
            loginApi.login(extra, new ILoginCallback() {
                @Override
                public void onPrePrepare(int type) {
                }

                @Override
                public void onPrepareFinish() {
                    dismissLoading();
                }

                @Override
                public void onPreLogin(int type) {
                    showLoading(getString(R.string.login_verifying_number));
                }

                // Success here means the code was sent; the code panel opens and the countdown
                // starts.
                @Override
                public void onLoginSuccess(Account account) {
                    dismissLoading();
                    showCodeView();
                }

                @Override
                public void onLoginFailed(int errCode, String errMsg) {
                    dismissLoading();
                    // 40022 and 20002 show the too-frequently message, 40023 the illegal-number
                    // message, and every other code the network message.
                    if (errCode == 40022 || errCode == 20002) {
                        showErrorToast(R.string.login_code_too_frequently);
                    } else if (errCode == 40023) {
                        showErrorToast(R.string.login_number_illegal);
                    } else {
                        showErrorToast(R.string.login_network_failed);
                    }
                }
            });
        }
    }

    private void showCodeView() {
        isCodeLayoutVisible = true;
        mNumberLayout.setVisibility(View.GONE);
        mNumberCodeLayout.setVisibility(View.VISIBLE);
        mTitleView.setText(R.string.login_phone_code);
        String code = mNumberView.getText().toString();
        mPhoneView.setText("+" + currentNationCode.code + " " + code);
        // Clearing pending ticks before posting keeps exactly one countdown chain running. "60s"
        // is set right away because the first tick arrives a second later.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1000);
        mResendTimeView.setText("60s");
        mResendTimeView.setVisibility(View.VISIBLE);
    }

    private void showRegisterView() {
        isCodeLayoutVisible = false;
        mNumberLayout.setVisibility(View.VISIBLE);
        mNumberCodeLayout.setVisibility(View.GONE);
        mTitleView.setText(R.string.login_phone_number_my);
        // Resetting to 60 and removing pending ticks lets getCode send again immediately after
        // going back.
        timeLeft = 60;
        mHandler.removeMessages(0);
    }

    private void verifyCode(String code) {
        // Codes shorter than 6 characters are rejected locally. This path uses the loginApi from
        // an earlier getCode, since the code panel only opens after a successful request.
        if (code.length() < 6) {
            showErrorToast(R.string.login_code_illegal);
            return;
        }
        loginApi.verifyAccount(code, new ILoginCallback() {
            @Override
            public void onPrePrepare(int type) {
            }

            @Override
            public void onPrepareFinish() {

            }

            @Override
            public void onPreLogin(int type) {
                showLoading(getString(R.string.login_verifying_code));
            }

            @Override
            public void onLoginSuccess(Account account) {
                // A verified code ends the flow with RESULT_OK for the caller.
                dismissLoading();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                dismissLoading();
                // Here 20002 means the code was wrong; everything else is shown as a network
                // failure.
                if (errCode == 20002) {
                    showErrorToast(R.string.login_code_illegal);
                } else {
                    showErrorToast(R.string.login_network_failed);
                }
            }
        });
    }

    /**
     * The nation_code string resource holds a JSON object whose "codes" array lists entries shaped
     * as [ct, code, country]. Entries that are not arrays are skipped, and getString or getInt
     * throw JSONException on missing or mistyped fields. The last entry whose ct matches the SIM
     * country, ignoring case, is selected, and the list is then sorted by NationCode's own
     * ordering.
     */
    private void initNationCode() throws JSONException {
        JSONObject obj = new JSONObject(getResources().getString(R.string.nation_code));
        if (obj.has("codes") && !obj.isNull("codes")) {
            JSONArray array = obj.optJSONArray("codes");
            if (array != null) {
                nationCodeList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray code = array.optJSONArray(i);
                    if(code != null) {
                        NationCode ca = new NationCode();
                        ca.ct = code.getString(0);
                        ca.code = code.getInt(1);
                        ca.country = code.getString(2);
                        nationCodeList.add(ca);
                        if (!TextUtils.isEmpty(simCountryIso) && simCountryIso.equalsIgnoreCase(ca.ct)) {
                            currentNationCode = ca;
                        }
                    }
                }
                Collections.sort(nationCodeList);
            }
        }
        // With no match, for example an empty SIM country, the selection falls back to US with
        // calling code 1.
        if (currentNationCode == null) {
            NationCode nationCode = new NationCode();
            nationCode.ct = "US";
            nationCode.code = 1;
            nationCode.country = "United States";
            currentNationCode = nationCode;
        }
    }

    private String getSimCountryIso() {
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(this, Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    /**
     * The dialog is created once and reused, with setData refreshing its list and selection on
     * every show. The dismiss listener copies the chosen code only when one was selected.
     */
    private void showSelectNationCodeDialog() {
        if (selectNationCodeDialog == null) {
            selectNationCodeDialog = new SelectNationCodeDialog(this);
            selectNationCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (selectNationCodeDialog.getSelectNationCode() != null) {
                        currentNationCode = selectNationCodeDialog.getSelectNationCode();
                        mNationView.setText("+" + currentNationCode.code);
                    }
                }
            });
        }
        selectNationCodeDialog.setData(nationCodeList, currentNationCode);
        DialogUtils.showDialog(selectNationCodeDialog);
    }

    private void showErrorToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    private boolean checkPhone(String phone) {
        // The whole string must match Patterns.PHONE, not just a part of it.
        return android.util.Patterns.PHONE.matcher(phone).matches();
    }

    @Override
    public void onBackPressed() {
        // Back from the code panel returns to number entry and resets the countdown; otherwise the
        // default back handling runs.
        if (isCodeLayoutVisible) {
            showRegisterView();
        } else {
            super.onBackPressed();
        }
    }

}
