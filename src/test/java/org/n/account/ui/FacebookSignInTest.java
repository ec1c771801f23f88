/*
 * Signs the host in with Facebook through LNAccountHelper, answering the login screen as cancelled
 * or accepted, and checks that an already signed-in call returns true at once and that the same
 * Facebook user gets the same account number back.
 */
package org.n.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsalin.now.lib.LNAccountHelper;
import com.lorsalin.now.lib.LNLogInActivity;

import org.junit.Test;
import org.n.account.HostTestBase;
import org.n.account.core.api.NjordAccountManager;
import org.robolectric.android.controller.ActivityController;

public class FacebookSignInTest extends HostTestBase {

    private boolean hostLoginFacebook(boolean signIn) throws Exception {
        finished = null;
        LNAccountHelper.loginFacebook(ok -> finished = ok);
        // A callback already set means loginFacebook answered without starting LNLogInActivity, so
        // nothing is launched.
        if (finished == null) {
            ActivityController<LNLogInActivity> host = launchNext();
            answerFacebook(host.get(), signIn);
            waitFor(() -> finished != null);
        }
        return finished;
    }

    @Test
    public void hostSignsInWithFacebook() throws Exception {
        assertTrue(signInGuest());
        // Drops the guest locally so loginFacebook goes through the login screen.
        NjordAccountManager.localLogout(app);
        assertFalse(hostLoginFacebook(false));
        assertFalse(LNAccountHelper.isLogined());

        assertTrue(hostLoginFacebook(true));
        assertTrue(LNAccountHelper.isFacebookLogined());
        String number = LNAccountHelper.getAccountNum();
        // already signed in: true at once
        assertTrue(hostLoginFacebook(true));

        // the same Facebook user finds the same account
        NjordAccountManager.localLogout(app);
        assertTrue(hostLoginFacebook(true));
        assertEquals(number, LNAccountHelper.getAccountNum());
    }
}
