package com.lorsalin.now.lib;

public class LNLogInActivity extends LNBaseLogInActivity {

    @Override
    public void onLoginWeChat() {
        // This build bundles no WeChat SDK to ask for an auth code, so the host hears false.
        lnFinish(false);
    }

    @Override
    public void onInitWeChatSDK() {

    }
}
