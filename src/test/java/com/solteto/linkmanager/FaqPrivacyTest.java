/*
 * Checks the FAQ screen's bottom sheets and the privacy page, which the drawer opens in
 * InternalBrowserActivity. The privacy test turns Robolectric's active network off and on to drive
 * the no-internet layout and its retry. It then calls the page's WebViewClient directly with fake
 * requests and errors.
 */
package com.solteto.linkmanager;

import static com.solteto.linkmanager.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solteto.linkmanager.Activitys.FAQ;
import com.solteto.linkmanager.Activitys.InternalBrowserActivity;
import com.solteto.linkmanager.Activitys.MainActivity;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The FAQ screen's cards and the privacy page that the drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class FaqPrivacyTest {

    /** A failed request for the page itself (mainFrame) or for one of its images. */
    static WebResourceRequest request(boolean mainFrame) {
        // A dynamic proxy implements the interface. isForMainFrame answers with the flag, and
        // every other method answers with the page's Uri, which covers getUrl.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("isForMainFrame") ? (Object) mainFrame : Uri.parse("https://developer.example/about"));
    }

    @Test
    public void eachFaqCardShowsItsOwnQuestionAndAnswer() {
        // Each row holds a card id, its question string and its answer string, and the sheet must
        // show that card's own pair.
        int[][] cards = {
            {R.id.link_cardview1, R.string.link_faq1, R.string.link_resp_faq1},
            {R.id.link_cardview2, R.string.link_faq2, R.string.link_resp_faq2},
            {R.id.link_cardview3, R.string.link_faq3, R.string.link_resp_faq3},
            {R.id.link_cardview4, R.string.link_faq4, R.string.link_resp_faq4},
            {R.id.link_cardview5, R.string.link_faq5, R.string.link_resp_faq5},
            {R.id.link_cardview6, R.string.link_faq6, R.string.link_resp_faq6},
            {R.id.category_cardview1, R.string.category_faq1, R.string.category_resp_faq1},
            {R.id.category_cardview2, R.string.category_faq2, R.string.category_resp_faq2},
            {R.id.category_cardview3, R.string.category_faq3, R.string.category_resp_faq3},
            {R.id.category_cardview4, R.string.category_faq4, R.string.category_resp_faq4},
            {R.id.archive_card1, R.string.archive_faq1, R.string.archive_resp_faq1},
            {R.id.archive_card2, R.string.archive_faq2, R.string.archive_resp_faq2},
            {R.id.settings_card3, R.string.settings_faq3, R.string.settings_resp_faq3}};
        FAQ faq = Robolectric.buildActivity(FAQ.class).setup().get();
        for (int i = 0; i < cards.length; i++) {
            click(faq, cards[i][0]);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            assertEquals(faq.getString(cards[i][1]), ((TextView) sheet.findViewById(R.id.faq_question)).getText().toString());
            assertEquals(faq.getString(cards[i][2]), ((TextView) sheet.findViewById(R.id.faq_response)).getText().toString());
            // Even rows close through the sheet's close button and odd rows by a tap outside it,
            // so both ways of closing are covered.
            int closer = i % 2 == 0 ? R.id.close : com.google.android.material.R.id.touch_outside;
            sheet.findViewById(closer).performClick();
            LaunchAndDrawerTest.idle(1000);
            assertFalse(sheet.isShowing());
        }
    }

    @Test
    public void privacyPageLoadsWhenOnlineAndRetriesWhenOffline() {
        MainActivity main = startMain();
        click(main, R.id.layout_privacy);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The drawer entry opens the in-app browser, not an outside one.
        assertEquals(InternalBrowserActivity.class.getName(), open.getComponent().getClassName());
        InternalBrowserActivity page = Robolectric.buildActivity(InternalBrowserActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.browser);
        // With a network active, the page loads at once and the no-internet layout stays hidden.
        assertEquals("https://developer.example/about", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.lay_noInternet).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        page = Robolectric.buildActivity(InternalBrowserActivity.class, open).setup().get();
        web = page.findViewById(R.id.browser);
        View noInternet = page.findViewById(R.id.lay_noInternet);
        // Rebuilt with no active network, the page shows the layout and loads no URL.
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());
        click(page, R.id.tv_try_again);
        // Try again hides the layout at once.
        assertEquals(View.GONE, noInternet.getVisibility());
        LaunchAndDrawerTest.idle(200);
        // After 200 ms the layout is back and nothing has loaded, because the network is still
        // missing.
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        click(page, R.id.tv_try_again);
        // Once the network is back, the same button loads the page.
        assertEquals("https://developer.example/about", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://developer.example/about", null);
        // The start of a page load hides the layout.
        assertEquals(View.GONE, noInternet.getVisibility());
        client.onReceivedError(web, request(false), null);
        // An error on a subresource leaves the layout hidden. The error passed here is null, so
        // the client has to check isForMainFrame before it reads the error.
        assertEquals(View.GONE, noInternet.getVisibility());
        client.onReceivedError(web, request(true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // A host lookup failure on the main frame shows the layout again.
        assertEquals(View.VISIBLE, noInternet.getVisibility());
    }
}
