/*
 * Shows a screen where the user picks speech practice on words or on phrases, then hands the
 * choice to SpeechTestActivity. onCreate passes the window to Utils.protectContent, inflates the
 * layout, binds views and listeners in initUI, styles the labels and button text in setFonts, and
 * may show coachmarks. Each practice button first opens a confirmation dialog, and confirming
 * starts SpeechTestActivity with a boolean extra and closes this screen. The other views open
 * settings or contextual help, or close the screen after logging a CleverTap event.
 */
package com.garbetia.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.garbetia.app.R;
import com.garbetia.app.core.TYLanguageSettings;
import com.garbetia.app.core.clevertap.CleverTapEvents;
import com.garbetia.app.ui.coachmark.TYBaseActivity;
import com.garbetia.app.ui.settings.SettingActivity;
import com.garbetia.app.utility.CustomTypefaceSpan;
import com.garbetia.app.utility.Utils;

public class SpeechRecIntroActivity extends TYBaseActivity {
    private ImageView imgHamburgerMenu, imgSignBoard, helperYak;
    private Button btnSentencesSpeech, btnWordsSpeech;
    /**
     * Intent extra key for SpeechTestActivity: true from the phrases button, false from the words
     * button.
     */
    private final static String IS_SENTENCE = "isSentence";
    private TextView txt_label_speech_prac, txt_label_lang_speech_prac;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.protectContent(getWindow());
        setContentView(R.layout.activity_speech_rec_intro);
        // initUI must run before setFonts, because setFonts uses the view fields that initUI
        // assigns and they are null until then.
        initUI();
        setFonts();
        // Coachmarks appear only when uploadCoachmarks returns true for this screen's name; false
        // is passed here, while a result with request code 101 passes true.
        if(uploadCoachmarks("SpeechRecIntroActivity")){
            showCoachmark(false);
        }
    }


    private void initUI() {
        // Logs the open-speech event on every onCreate, including when the activity is recreated.
        CleverTapEvents.Companion.getSharedInstance().openSpech();
        imgHamburgerMenu = findViewById(R.id.img_settings_menu);
        imgSignBoard = findViewById(R.id.img_sign_board);
        btnSentencesSpeech = findViewById(R.id.btn_sentences_speech_rec);
        btnWordsSpeech = findViewById(R.id.btn_words_speech_rec);
        txt_label_speech_prac = findViewById(R.id.txt_label_speech_prac);
        txt_label_lang_speech_prac = findViewById(R.id.txt_label_lang_speech_prac);
        helperYak = findViewById(R.id.img_helper_yak);

        setClickListeners();
    }

    private void setFonts(){
        txt_label_speech_prac.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_semi_bold));
        txt_label_lang_speech_prac.setTypeface(TYLanguageSettings.Companion.getSharedInstance().langBoldFont());

        Typeface boldTypeface = ResourcesCompat.getFont(this,R.font.ty_sofia_pro_bold);
        Typeface regularTypeface = TYLanguageSettings.Companion.getSharedInstance().langRegularFont();


        // Splits the words label into three typeface runs by fixed index: bold for the first 7
        // characters, the language's regular font up to the last character, then bold for the last
        // character. A 12-character string gives bold 0..7, regular 7..11 and bold 11..12. The
        // text must hold at least 7 characters or setSpan throws.
        SpannableStringBuilder ssb = new SpannableStringBuilder(this.getText(R.string.lang_words));
        ssb.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new CustomTypefaceSpan("", regularTypeface), 7, ssb.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new CustomTypefaceSpan("", boldTypeface), ssb.length()-1, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        btnWordsSpeech.setText(ssb);

        // Same three-run split for the phrases label, but with a 9-character bold prefix; a
        // 15-character string gives bold 0..9, regular 9..14 and bold 14..15.
        SpannableStringBuilder sentenceSsb = new SpannableStringBuilder(this.getText(R.string.lang_phrases));
        sentenceSsb.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sentenceSsb.setSpan(new CustomTypefaceSpan("", regularTypeface), 9, sentenceSsb.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sentenceSsb.setSpan(new CustomTypefaceSpan("", boldTypeface), sentenceSsb.length()-1, sentenceSsb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        btnSentencesSpeech.setText(sentenceSsb);
    }

    private void setClickListeners() {
        imgHamburgerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens on top of this screen, which stays in the back stack while
                // settings slides in from the left.
                Intent intent = new Intent(SpeechRecIntroActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay);
            }
        });
        helperYak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openContextualHelpActivity(SpeechRecIntroActivity.this);
            }
        });

        imgSignBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close event is logged before finish ends the screen.
                CleverTapEvents.Companion.getSharedInstance().closeSpeech();
                finish();
            }
        });


        btnSentencesSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Practice starts only from the dialog's first listener; the second listener takes
                // no action.
                Utils.showConfirmDialog(SpeechRecIntroActivity.this, getString(R.string.lang_speech_rec_warning), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SpeechRecIntroActivity.this, SpeechTestActivity.class).putExtra(IS_SENTENCE, true);
                        startActivity(intent);
                        // Calling finish after startActivity removes this screen from the back
                        // stack, so leaving the test does not return here.
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });



            }
        });

        btnWordsSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.showConfirmDialog(SpeechRecIntroActivity.this, getString(R.string.lang_speech_rec_warning), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same flow as the phrases button, with the extra set to false.
                        Intent intent = new Intent(SpeechRecIntroActivity.this, SpeechTestActivity.class).putExtra(IS_SENTENCE, false);
                        startActivity(intent);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 101 with RESULT_OK reshows coachmarks, passing true; any other result
        // is ignored.
        if(requestCode == 101
                && resultCode == RESULT_OK){
            showCoachmark(true);
        }
    }
}
