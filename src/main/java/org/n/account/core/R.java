package org.n.account.core;

public final class R {

    public static final class style{
        public static int AccountCoreDialog     = com.sylatec.library.R.style.AccountCoreDialog;
    }

    public static final class layout{
        public static int cd_loading_progress    = com.sylatec.library.R.layout.cd_loading_progress;
    }

    public static final class id{
        public static int content    = com.sylatec.library.R.id.content;
    }
}
