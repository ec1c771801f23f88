/*
 * Each public call builds a request body with RequestHelper and picks a parser that turns the
 * reply into an Account or a string. It also picks the strategies to apply. post hands all of
 * these to an assembler from NetClientFactory and executes it, and the caller's callback receives
 * the parsed result from the net layer. The calls differ only in URL, body, parser and strategy
 * set.
 */
package org.n.account.core.contract.impl;

import android.content.Context;

import org.n.account.core.constant.Constant;
import org.n.account.core.model.Account;
import org.n.account.core.net.CerResponseStrategy;
import org.n.account.core.net.CerWebResponseStrategy;
import org.n.account.core.net.HeaderStrategy;
import org.n.account.core.net.LoginParser;
import org.n.account.core.net.RequestHelper;
import org.n.account.core.net.WebTokenParser;
import org.n.account.core.net.phone_email.PhoneOrEmailCodeVerifyParser;
import org.n.account.core.net.phone_email.PhoneOrEmailRegisterParser;
import org.n.account.core.net.phone_email.PhoneOrEmailVerifyStrategy;
import org.n.account.net.DefaultNetParser;
import org.n.account.net.NetClientFactory;
import org.n.account.net.impl.INetCallback;
import org.n.account.net.impl.INetParser;
import org.n.account.net.impl.INetStrategy;

import okhttp3.RequestBody;

/**
 * The account server's sign-in and session calls, sent through the SDK's net layer.
 */
public class AccountApiManager {

    /**
     * Holds the application context, so the manager keeps no activity alive.
     */
    public Context mContext;

    public AccountApiManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerGuest(String keyNeed, INetCallback<Account> callback) {
        // LoginParser's second argument is an int code per sign-in path: 11 here, 7 for email
        // password sign-in, 9 for WeChat and 3 for Facebook, the same 3 that FacebookAuthHelper
        // reports.
        post(RequestHelper.REGISTER_URL(mContext), RequestHelper.buildGuest(mContext, keyNeed), callback,
                new LoginParser(mContext, 11), new CerResponseStrategy(mContext));
    }

    public void registerPhone(String user, int type, String keyNeed, String nationCode, INetCallback<Account> callback) {
        // Phone and email sign-up share PhoneOrEmailRegisterParser; the code the user then
        // receives is sent back through verifyCode.
        post(RequestHelper.REGISTER_URL(mContext), RequestHelper.buildPhone(mContext, type, user, keyNeed, nationCode), callback,
                new PhoneOrEmailRegisterParser(mContext), new CerResponseStrategy(mContext));
    }

    public void registerEmail(String email, String password, String keyNeed, INetCallback<Account> callback) {
        post(RequestHelper.REGISTER_URL(mContext), RequestHelper.buildEmail(mContext, Constant.LoginType.EMAIL, email, keyNeed, password), callback,
                new PhoneOrEmailRegisterParser(mContext), new CerResponseStrategy(mContext));
    }

    public void loginEmail(String email, String password, INetCallback<Account> callback) {
        post(RequestHelper.LOGIN_URL(mContext), RequestHelper.buildLoginEmail(mContext, Constant.LoginType.EMAIL, email, password), callback,
                new LoginParser(mContext, 7), new CerResponseStrategy(mContext));
    }

    public void verifyCode(Account account, String code, int type, INetCallback<Account> callback) {
        // The same type goes to both the body builder and the parser. The account from the sign-up
        // step goes to the verify strategy, which is added before the certificate strategy.
        post(RequestHelper.VERIFY_CODE_URL(mContext), RequestHelper.buildPhoneOrEmailVerify(mContext, type, code),
                callback, new PhoneOrEmailCodeVerifyParser(mContext, type),
                new PhoneOrEmailVerifyStrategy(mContext, account), new CerResponseStrategy(mContext));
    }

    public void registerWeChat(String code, INetCallback<Account> callback) {
        post(RequestHelper.REGISTER_URL(mContext), RequestHelper.buildWeChatRequestBody(mContext, code), callback,
                new LoginParser(mContext, 9), new CerResponseStrategy(mContext));
    }

    public void registerFacebook(String token, String keyNeed, INetCallback<Account> callback) {
        post(RequestHelper.REGISTER_URL(mContext), RequestHelper.buildFacebookRequestBody(mContext, token, keyNeed), callback,
                new LoginParser(mContext, 3), new CerResponseStrategy(mContext));
    }

    /**
     * The account is passed in, since the local sign-out has already cleared the current one.
     */
    public void logout(Account account, INetCallback<String> callback) {
        // HeaderStrategy gets the account explicitly here, while retrieveWebToken passes only the
        // context.
        post(RequestHelper.LOGOUT_URL(mContext), RequestHelper.buildBaseRequestBody(mContext), callback,
                new DefaultNetParser(mContext), new HeaderStrategy(mContext, account));
    }

    public void retrieveWebToken(INetCallback<Account> callback) {
        // The only call with three strategies, and it uses CerWebResponseStrategy in place of
        // CerResponseStrategy.
        post(RequestHelper.RETRIEVE_WEB_TOKEN_URL(mContext), RequestHelper.buildBaseRequestBody(mContext), callback,
                new WebTokenParser(mContext), new HeaderStrategy(mContext), new CerWebResponseStrategy(mContext));
    }

    /**
     * The wildcard callback and parser are handed to generic assembler methods. Each caller pairs
     * a callback type with a matching parser result, for example Account with LoginParser.
     */
    @SuppressWarnings("unchecked")
    private void post(String url, RequestBody body, INetCallback<?> callback, INetParser<?> parser,
                      INetStrategy<?, ?>... strategies) {
        org.n.account.net.impl.INetAssembler<RequestBody> assembler = NetClientFactory.provideClient(mContext)
                .newAssembler();
        assembler.url(url).method(17).requestBody(body).callback(callback).parser(parser);
        // Strategies are added in the order they are passed.
        for (INetStrategy<?, ?> strategy : strategies) {
            assembler.addNetStrategy(strategy);
        }
        // Returns right after execute; results arrive only through the callback.
        assembler.build().execute();
    }
}
