/*
 * Turns a login response into an Account and completes it with values that CerHelper recorded
 * during the exchange. NjordAccountManager builds the account from resultJson, the stored session
 * map and the login type, and an invalid result raises a parse error. A non-empty client random
 * becomes mRandom. The identity is the server cer when there is one, otherwise the current
 * account's identity. A register or login action is then posted, depending on CerHelper's new-user
 * flag.
 */
package org.n.account.core.net;

import android.content.Context;
import android.text.TextUtils;

import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.constant.Constant;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.data.NjordAccountReceiver;
import org.n.account.core.model.Account;
import org.n.account.core.utils.NjordIdHelper;
import org.n.account.net.AbstractNetParser;
import org.n.account.net.NetCode;
import org.n.account.net.NetException;

@NotProguard
public class LoginParser extends AbstractNetParser<Account> {

    public int loginType;

    public LoginParser(Context context, int loginType) {
        super(context);
        this.loginType = loginType;
    }


    @Override
    public Account parse(String rawData) throws NetException {
        Account account = NjordAccountManager.parseAccount(mContext, resultJson, CerHelper.getInstance().getSessionMap(), loginType);
        String clientCer = CerHelper.getInstance().getClientCer();
        String serverCer = CerHelper.getInstance().getServerCer();
        Account old = null;
        boolean isValid = NjordIdHelper.isValid(account);
        if (!isValid) {
            throw new NetException(NetCode.NET_PARSE_ERROR, "error parse account");
        }else{
            if (!TextUtils.isEmpty(clientCer)) {
                account.mRandom = clientCer;
            }
            // Only null is checked here, so an empty server cer string is still copied into
            // mIdentity.
            if (serverCer != null) {
                account.mIdentity = serverCer;
            } else {
                old = NjordAccountManager.getCurrentAccount(mContext);
                if (old != null && old.mIdentity != null) {
                    account.mIdentity = old.mIdentity;
                } else {
                    account.mIdentity = null;
                }
            }
            // The flag persists in CerHelper until it is set again or cleared, so it reflects the
            // last value stored.
            if (CerHelper.getInstance().isNewUser()){
                NjordAccountReceiver.postAccountAction(mContext,Constant.ACTION_REGISTER);
            }else{
                NjordAccountReceiver.postAccountAction(mContext,Constant.ACTION_LOGIN);
            }
        }
        return account;
    }
}
