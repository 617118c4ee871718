/*
 * Shows a static FAQ screen in which each tappable card opens a bottom sheet with one question and
 * its answer, plus an optional native banner at the bottom. onCreate binds the ad views and
 * helpers first, then wires thirteen card listeners, and only at the end calls loadBannerAd, which
 * reads those fields, so that order must hold. Each listener builds a fresh BottomSheetDialog from
 * the shared bottomsheet_faq layout. It fills the question and response text from a pair of string
 * resources and hooks the close view to dismiss the sheet. No state is shared between sheets; the
 * activity fields hold only the banner pieces.
 */
package com.solteto.linkmanager.Activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.links.AdEligibility;
import app.links.AdManager;

import com.facebook.ads.NativeAdLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solteto.linkmanager.R;

import java.util.Objects;

/**
 * Activity holding only banner-related fields; each answer sheet lives as a local variable inside
 * its own click listener, so nothing about an open sheet is stored on the activity.
 */
public class FAQ extends AppCompatActivity {

    /**
     * Created in onCreate; it fills the banner container and card when loadBannerAd decides ads
     * may be shown.
     */
    private AdManager bannerAdLoader;
    /**
     * Both banner views are looked up in onCreate before loadBannerAd runs, and the card is hidden
     * outright when no ad is allowed.
     */
    NativeAdLayout bannerAdContainer;
    CardView bannerAdCard;

    /**
     * Instantiated fresh on every onCreate and consulted once, by loadBannerAd.
     */
    AdEligibility adEligibility;
    /**
     * Asks adEligibility whether this activity may show ads. If it may, the loader gets the
     * container, the card and the banner_home_footer string resource as its last argument; if not,
     * the card is set to GONE so it takes no layout space. No adsEnable preference is read here.
     * All ad fields are dereferenced, so this must run only after onCreate has assigned them.
     */
    private void loadBannerAd() {
        if (adEligibility.isEligible(this)) {
            bannerAdLoader.loadNativeBanner(this,
                    bannerAdContainer, bannerAdCard, getResources().getString(R.string.banner_home_footer));
        } else {
            bannerAdCard.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates activity_faq first, so every findViewById below resolves against that layout; an id
     * absent from it yields null, and the setOnClickListener that follows would throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        bannerAdContainer = findViewById(R.id.native_banner_ad_container);
        bannerAdCard = findViewById(R.id.banner_native_card);
        // The ad helpers are created before any listener is wired, because loadBannerAd at the
        // very end of this method depends on them.
        bannerAdLoader = new AdManager();
        adEligibility = new AdEligibility();

        ScrollView scrollView = findViewById(R.id.scrollview);

        // All thirteen cards below follow one pattern: each tap builds a brand-new dialog rather
        // than reusing one, so no sheet state carries over between taps.
        CardView linkCardview1 = findViewById(R.id.link_cardview1);
        linkCardview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FAQ.this is required because a plain this here refers to the anonymous listener,
                // which is not a Context.
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                // Content must be set before the findViewById calls below, which search only the
                // dialog's own inflated view tree.
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                // A tap on the dimmed area outside the sheet cancels it, and the next line makes
                // any dismissal animate instead of vanishing at once.
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                // bottomsheet_faq must contain faq_question and faq_response; both results are
                // used directly without a null check.
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                // Text comes from paired resources, link_faqN for the question and link_resp_faqN
                // for the answer, here with N equal to 1.
                faqQuestion.setText(getResources().getString(R.string.link_faq1));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.link_resp_faq1));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    // The close view is the only in-sheet dismiss control; requireNonNull makes a
                    // layout without a close id fail with NullPointerException as soon as the
                    // sheet is built.
                    @Override
                    public void onClick(View view) {
                        // bottomSheet is captured from the enclosing onClick; it is effectively
                        // final, which an anonymous inner class needs in order to use it.
                        bottomSheet.dismiss();
                    }
                });
                // Shown last, once both texts and the close listener are in place.
                bottomSheet.show();
            }
        });

        // Second link question, built exactly as above with the link_faq2 and link_resp_faq2 pair.
        CardView linkCardview2 = findViewById(R.id.link_cardview2);
        linkCardview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A separate local dialog per card keeps every listener independent of the others.
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.link_faq2));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.link_resp_faq2));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Third link question, using link_faq3 and link_resp_faq3.
        CardView linkCardview3 = findViewById(R.id.link_cardview3);
        linkCardview3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.link_faq3));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.link_resp_faq3));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Fourth link question, using link_faq4 and link_resp_faq4.
        CardView linkCardview4 = findViewById(R.id.link_cardview4);
        linkCardview4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.link_faq4));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.link_resp_faq4));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Fifth link question, using link_faq5 and link_resp_faq5.
        CardView linkCardview5 = findViewById(R.id.link_cardview5);
        linkCardview5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.link_faq5));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.link_resp_faq5));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Sixth and last link question, using link_faq6 and link_resp_faq6.
        CardView linkCardview6 = findViewById(R.id.link_cardview6);
        linkCardview6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.link_faq6));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.link_resp_faq6));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Category questions switch to the category_faqN and category_resp_faqN pairs, with N
        // running from 1 to 4 over the next four cards.
        CardView categoryCardview1 = findViewById(R.id.category_cardview1);
        categoryCardview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.category_faq1));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.category_resp_faq1));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Second category question, category_faq2 with category_resp_faq2.
        CardView categoryCardview2 = findViewById(R.id.category_cardview2);
        categoryCardview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.category_faq2));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.category_resp_faq2));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Third category question, category_faq3 with category_resp_faq3.
        CardView categoryCardview3 = findViewById(R.id.category_cardview3);
        categoryCardview3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.category_faq3));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.category_resp_faq3));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Fourth category question, category_faq4 with category_resp_faq4.
        CardView categoryCardview4 = findViewById(R.id.category_cardview4);
        categoryCardview4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.category_faq4));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.category_resp_faq4));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });


        // Archive questions use archive_faqN and archive_resp_faqN, with N equal to 1 and then 2.
        CardView archiveCard1 = findViewById(R.id.archive_card1);
        archiveCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.archive_faq1));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.archive_resp_faq1));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Second archive question, archive_faq2 with archive_resp_faq2.
        CardView archiveCard2 = findViewById(R.id.archive_card2);
        archiveCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.archive_faq2));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.archive_resp_faq2));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });



        // Only the third settings pair, settings_faq3 and settings_resp_faq3, is bound on this
        // screen.
        CardView settingsCard3 = findViewById(R.id.settings_card3);
        settingsCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(FAQ.this);
                bottomSheet.setContentView(R.layout.bottomsheet_faq);
                bottomSheet.setCanceledOnTouchOutside(true);
                bottomSheet.setDismissWithAnimation(true);
                TextView faqQuestion = bottomSheet.findViewById(R.id.faq_question);
                faqQuestion.setText(getResources().getString(R.string.settings_faq3));
                TextView faqResponse = bottomSheet.findViewById(R.id.faq_response);
                faqResponse.setText(getResources().getString(R.string.settings_resp_faq3));
                ((View) Objects.requireNonNull(bottomSheet.findViewById(R.id.close))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();
                    }
                });
                bottomSheet.show();
            }
        });

        // Called last so every ad field assigned at the top is already set; the FAQ cards are
        // clickable whether or not the banner loads.
        loadBannerAd();


    }

    /**
     * Both lifecycle overrides only delegate to the superclass; no ad or sheet state is paused or
     * restored here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
