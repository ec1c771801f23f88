/*
 * Drives an email sign-up screen with three states kept in mViewType: entering email and password,
 * entering a verification code, and signing in with an existing account. The continue button, the
 * back text and the system back key all act according to that state. getCode() checks the fields
 * and calls login on a LoginApi created for loginType. Only when that call succeeds does the
 * screen switch to the code state, and verifyCode() then reuses the same loginApi instance. Both a
 * verified code and a successful sign-in set RESULT_OK and finish the activity.
 */
package org.n.account.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import org.n.account.core.constant.Constant;
import org.n.account.core.contract.ILoginCallback;
import org.n.account.core.contract.LoginApi;
import org.n.account.core.contract.impl.EmailLoginClient;
import org.n.account.core.exception.NotAllowLoginException;
import org.n.account.core.model.Account;
import org.n.account.core.ui.BaseActivity;
import org.n.account.net.NetCode;
import org.n.account.ui.R;

public class EmailRegisterActivity extends BaseActivity implements View.OnClickListener {
    public static final int VIEW_TYPE_CODE = 0;
    public static final int VIEW_TYPE_VERIFY_CODE = 1;
    public static final int VIEW_TYPE_LOGIN = 2;

    /**
     * Starts at 0, so the screen opens in VIEW_TYPE_CODE. Only showCodeView, showLoginView and
     * showRegisterView change it.
     */
    public int mViewType;
    public Button continueBtn;
    public EditText mEmailView;
    public EditText mEmailCodeView;
    public EditText mEmailPasswordView;
    public View mEmailCodeLayout;
    public View mEmailLayout;
    public TextView mTitleView;
    public TextView mCodeTipsView;
    public TextView mAlreadyView;
    public TextView mTipsView;

    /**
     * Created by getCode() and login(). verifyCode() relies on the instance left by the last
     * getCode().
     */
    public LoginApi loginApi;

    /**
     * Passed to LoginApi.Factory.create by both getCode() and login(). This class never changes
     * it.
     */
    public int loginType = Constant.LoginType.EMAIL;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_login_email);
        setupViews();
    }

    /**
     * Must run after setContentView, because every lookup targets the aty_login_email layout. It
     * also registers this activity as the click listener for the continue button, the back text
     * and the already-registered text.
     */
    private void setupViews() {
        mTitleView = findViewById(R.id.title_tv);
        mEmailLayout = findViewById(R.id.email_layout);
        mEmailCodeLayout = findViewById(R.id.email_code_layout);
        continueBtn = findViewById(R.id.btn_continue);
        continueBtn.setOnClickListener(this);
        mEmailView = findViewById(R.id.login_ed_email);
        mEmailPasswordView = findViewById(R.id.login_ed_password);
        mEmailCodeView = findViewById(R.id.login_ed_code);
        mCodeTipsView = findViewById(R.id.code_email);
        findViewById(R.id.back_tv).setOnClickListener(this);
        mAlreadyView = findViewById(R.id.login_already);
        mAlreadyView.setOnClickListener(this);
        mTipsView = findViewById(R.id.login_with_email_tips);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_continue) {
            // In the code state the fields are checked and a code is requested. In the verify
            // state an empty code is rejected here, before verifyCode checks its length.
            if (mViewType == VIEW_TYPE_CODE) {
                getCode();
            } else if (mViewType == VIEW_TYPE_VERIFY_CODE) {
                String code = mEmailCodeView.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    verifyCode(code);
                } else {
                    showErrorToast(R.string.login_code_is_null);
                }
            } else if (mViewType == VIEW_TYPE_LOGIN) {
                login();
            }
        } else if (id == R.id.back_tv) {
            // From the verify state the back text returns to the registration form without
            // finishing. From the registration or login state it closes the activity, the same as
            // onBackPressed.
            if (mViewType == VIEW_TYPE_VERIFY_CODE) {
                showRegisterView();
            } else {
                finish();
            }
        } else if (id == R.id.login_already) {
            showLoginView();
        }
    }

    private void getCode() {
        String email = mEmailView.getText().toString();
        String password = mEmailPasswordView.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showErrorToast(R.string.login_e_p_is_null);
            return;
        }
        if (!checkEmail(email)) {
            showErrorToast(R.string.login_email_illegal);
            return;
        }
        if (password.length() < 6) {
            showErrorToast(R.string.login_password_illegal);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_name", email);
        bundle.putString("password", password);
        // If the factory throws, the exception is dropped and loginApi keeps its previous value.
        // On a first attempt it stays null, and the click does nothing visible.
        try {
            loginApi = LoginApi.Factory.create(this, loginType);
        } catch (NotAllowLoginException ignore) {
        }

        if (loginApi != null) {
            loginApi.login(bundle, new ILoginCallback() {
                @Override
                public void onPrePrepare(int status) {

                }

                @Override
                public void onPrepareFinish() {
                    dismissLoading();
                }

                @Override
                public void onPreLogin(int status) {
                    showLoading(getString(R.string.login_sending_email));
                }

                @Override
                public void onLoginSuccess(Account account) {
                    dismissLoading();
                    // Success here means the code request went through, so the screen switches to
                    // code entry instead of finishing.
                    showCodeView();
                }

                @Override
                public void onLoginFailed(int errorCode, String errorMsg) {
                    dismissLoading();
                    // Error USER_EXIST selects the login_with_email_already message. Every other
                    // code shows login_network_failed.
                    showErrorToast(errorCode == NetCode.USER_EXIST ? R.string.login_with_email_already : R.string.login_network_failed);
                }
            });
        }

    }

    /**
     * Hides the email form and the already-registered link and shows the code form. The tip is
     * filled from the email field as it reads at this moment.
     */
    private void showCodeView() {
        mViewType = VIEW_TYPE_VERIFY_CODE;
        mEmailLayout.setVisibility(View.GONE);
        mEmailCodeLayout.setVisibility(View.VISIBLE);
        mAlreadyView.setVisibility(View.GONE);
        mTitleView.setText(R.string.login_phone_code);
        String email = mEmailView.getText().toString();
        mCodeTipsView.setText(getString(R.string.login_with_email_check_tips, email));
    }

    /**
     * Only the title and two texts change. The email layout stays visible, so the same email and
     * password fields feed login().
     */
    private void showLoginView() {
        mViewType = VIEW_TYPE_LOGIN;
        mTitleView.setText(R.string.login_by_email);
        mAlreadyView.setVisibility(View.GONE);
        mTipsView.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the registration form. The code field keeps whatever was already typed into it.
     */
    private void showRegisterView() {
        mViewType = VIEW_TYPE_CODE;
        mEmailLayout.setVisibility(View.VISIBLE);
        mEmailCodeLayout.setVisibility(View.GONE);
        mAlreadyView.setVisibility(View.VISIBLE);
        mTitleView.setText(R.string.sign_up_with_email);
    }

    /**
     * Called only from the verify state, which is reached only after getCode() succeeded, so
     * loginApi is the instance that sent the code. Codes shorter than six characters are rejected
     * locally; longer ones are passed on unchanged.
     */
    private void verifyCode(String code) {
        if (code.length() < 6) {
            showErrorToast(R.string.login_code_illegal);
            return;
        }
        loginApi.verifyAccount(code, new ILoginCallback() {
            @Override
            public void onPrePrepare(int status) {

            }

            @Override
            public void onPrepareFinish() {

            }


            @Override
            public void onPreLogin(int status) {
                showLoading(getString(R.string.login_verifying_code));
            }

            @Override
            public void onLoginSuccess(Account account) {
                dismissLoading();
                //注册成功
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
                dismissLoading();
                // 20002 shows login_code_illegal, the same message as the local length check. The
                // screen stays in the code state, so the user can try again.
                if (errorCode == 20002) {
                    showErrorToast(R.string.login_code_illegal);
                } else {
                    showErrorToast(R.string.login_network_failed);
                }
            }
        });
    }

    /**
     * Unlike getCode(), empty fields return without a toast, and no format or length check is
     * done.
     */
    private void login() {
        String email = mEmailView.getText().toString();
        String password = mEmailPasswordView.getText().toString();

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("user_name", email);
        bundle.putString("password", password);

        try {
            loginApi = LoginApi.Factory.create(this, loginType);
        } catch (NotAllowLoginException ignore) {
        }

        if (loginApi != null) {
            // The cast requires the object created for loginType to be an EmailLoginClient,
            // because loginEmail is not reachable through the LoginApi type.
            EmailLoginClient loginClient = (EmailLoginClient) loginApi;
            loginClient.loginEmail(bundle, new ILoginCallback() {
                @Override
                public void onPrePrepare(int status) {

                }

                @Override
                public void onPrepareFinish() {

                }

                @Override
                public void onPreLogin(int status) {
                    showLoading(getString(R.string.login_logging_in));
                }

                @Override
                public void onLoginSuccess(Account account) {
                    dismissLoading();
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onLoginFailed(int errorCode, String errorMsg) {
                    dismissLoading();
                    // 40001, 40020 and 20005 all show the incorrect email or password message. Any
                    // other code shows login_network_failed.
                    if (errorCode == 40001
                            || errorCode == 40020
                            || errorCode == 20005) {
                        showErrorToast(R.string.login_e_p_is_incorrect);
                    } else {
                        showErrorToast(R.string.login_network_failed);
                    }
                }
            });
        }
    }

    private void showErrorToast(int stringRes) {
        Toast.makeText(this, stringRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Same as the back text: the verify state returns to the form instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (mViewType == VIEW_TYPE_VERIFY_CODE) {
            showRegisterView();
        } else {
            super.onBackPressed();
        }
    }
}
