package com.lorsalin.now.lib;

public class LNLogInActivity extends LNBaseLogInActivity {

    @Override
    public void onLoginWeChat() {

    }

    @Override
    public void onInitWeChatDK() {

    }
}
