/*
 * Shows a fixed web page in a WebView, with a progress bar while it loads and an overlay layout
 * that covers the page when AdEligibility.isEligible returns false or the main page fails to load.
 * onCreate finds the views and sets the overlay's first visibility. onResume runs after onCreate
 * and on every return to the activity; it installs the WebViewClient and starts the load only when
 * the check passes. The retry text reuses onResume to reload.
 */
package com.solteto.linkmanager.Activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.links.AdEligibility;

import com.solteto.linkmanager.R;

public class InternalBrowserActivity extends AppCompatActivity {
    WebView webView;
    TextView tryAgainText;
    ProgressBar progressBar;
    RelativeLayout noInternetLayout;
    AdEligibility connectivityChecker;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_browser);

        progressBar = findViewById(R.id.pbar);
        tryAgainText = findViewById(R.id.tv_try_again);
        noInternetLayout = findViewById(R.id.lay_noInternet);
        webView = findViewById(R.id.browser);
        connectivityChecker = new AdEligibility();

        if(connectivityChecker.isEligible(this))
        {
            noInternetLayout.setVisibility(View.GONE);
        }
        else
        {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectivityChecker.isEligible(InternalBrowserActivity.this))
                {
                    // Calling onResume directly repeats the check and reloads the page without
                    // waiting for a real lifecycle resume.
                    onResume();
                }
                else
                {
                    // When the check still fails, the overlay is hidden and shown again 200 ms
                    // later, so the tap gives a visible flicker while the state stays the same.
                    noInternetLayout.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                    },200);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(connectivityChecker.isEligible(this))
        {
            // A new client is installed on each resume and replaces the previous one.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);
                    // Each page start shows the progress bar and removes the overlay, which an
                    // earlier failure may have left visible; onPageFinished hides the bar again.
                    progressBar.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This callback also fires for failed sub-resources, so only a failure of the
                    // page itself shows the overlay.
                    super.onReceivedError(view, request, error);
                    if (request.isForMainFrame())
                        noInternetLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });


            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            // Scrolling to the top before loading makes a reload after resume start at the
            // beginning of the page.
            webView.scrollTo(0, 0);
            webView.loadUrl("https://developer.example/about");
        }else{
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }
}
