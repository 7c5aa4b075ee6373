/*
 * Runs a pronunciation practice screen over either sentences or words, chosen by an intent flag,
 * and registers itself as the result callback of the matching provider before asking the helper
 * for page 1. Each fetched page is appended to the active list, and testCount is a 1-based pointer
 * into it that every screen update, bookmark, info and scoring call reads as testCount-1 or
 * testCount. For the current item the user records from the microphone for up to
 * recordTimeInSeconds into a fixed file, which is then sent for scoring; the score callback fills
 * the rating panel. Going past the last item opens a quit dialog whose Yes fetches the next page
 * through the same list callback, while No closes the screen.
 */
package com.garbetia.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.garbetia.app.R;
import com.garbetia.app.core.TYLanguageSettings;
import com.garbetia.app.core.api.response.SpeechScoreResponse;
import com.garbetia.app.core.cache.file.StorageManager;
import com.garbetia.app.core.cache.models.Sentence;
import com.garbetia.app.core.cache.models.Word;
import com.garbetia.app.core.clevertap.CleverTapEvents;
import com.garbetia.app.core.clevertap.LessonComponentEvents;
import com.garbetia.app.core.services.BookmarkServicesCache;
import com.garbetia.app.core.services.LessonServices;
import com.garbetia.app.core.services.WordHistoryServices;
import com.garbetia.app.ui.coachmark.TYBaseActivity;
import com.garbetia.app.ui.customviews.ImageSpeakerLayout;
import com.garbetia.app.ui.lesson.phrase.SentenceWordsInfoDialog;
import com.garbetia.app.ui.settings.SettingActivity;
import com.garbetia.app.ui.speech.ConfirmQuitDialog;
import com.garbetia.app.ui.speech.ConfirmQuitDialogInterface;
import com.garbetia.app.ui.speech.SpeechRecHelper;
import com.garbetia.app.ui.speech.SpeechRecInterface;
import com.garbetia.app.ui.speech.SpeechRecWordInterface;
import com.garbetia.app.ui.speech.SpeechSentenceProvider;
import com.garbetia.app.ui.speech.SpeechWordProvider;
import com.garbetia.app.utility.AudioPlayerDialog;
import com.garbetia.app.utility.ProgressBarDialog;
import com.garbetia.app.utility.ProgressDialog;
import com.garbetia.app.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Implements both callback interfaces, but onCreate registers this instance with only the provider
 * for the current mode, so only speechPracticePhrases or speechPracticeWords is expected to
 * deliver items.
 */
public class SpeechTestActivity extends TYBaseActivity implements SpeechRecInterface, SpeechRecWordInterface {
    private View leftView;
    /**
     * isRecording decides what the mic button does and whether onPause must stop a recording;
     * isSentence selects the list, the provider and the helper branch used everywhere below.
     */
    private boolean isRecording, isSentence = true;
    private MediaRecorder mRecorder;
    private TextView txtToSpeak , txtClickToRecLabel , txtRate
            , txtRateCategory,txtRateCategoryLang , txtRecordTimer, txtPrevious, txtNext,txtClickToRecLabelLang;


    private ConstraintLayout rltNavBar;
    private RelativeLayout rltRecord, rltScore;
    private ImageView imgToggleRecording,ibtnRedo, imgPlayRecordedSpeech, record_mic_bkg,imgBookmark;
    private ProgressBar progressScore;
    private ImageSpeakerLayout ibtnPlayTutorial;
    /**
     * Path of the most recent recording; it stays null until the first recording starts and is
     * then reused for scoring and playback.
     */
    private String speechAudioFile;

    /**
     * Replaced each time a fetch or score request starts, so every async result callback dismisses
     * whichever dialog was shown last.
     */
    private ProgressDialog progressBar;
    private ConfirmQuitDialog confirmQuitDialog;

    private static final String IS_SENTENCE = "isSentence";
    private ArrayList<Sentence> speechSentence = new ArrayList<>();
    private ArrayList<Word> speechWords = new ArrayList<>();
    /**
     * testCount is 0 before the first load and afterwards runs from 1 to the active list size;
     * speechPage starts at 1 in initUI and only the quit dialog's Yes advances it; the request
     * code is matched again in onRequestPermissionsResult.
     */
    private int testCount = 0,pageNumber = 0,speechPage = 0, RECORD_AUDIO_REQUEST_CODE = 123;
    /**
     * recordTimeInSeconds sets both the timer length and its label; sizeOfSentencesArray holds the
     * size of whichever list is active, words or sentences.
     */
    private int recordTimeInSeconds = 45, sizeOfSentencesArray;
    private CountDownTimer countDownTimer;
    private LessonServices lessonServices = new LessonServices();
    private WordHistoryServices wordServices = new WordHistoryServices();
    private Animation animation;

    private ImageView imgSignBoard,imgHamburgerMenu,imgInfo,helperYak;
    private String message;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.Companion.protectContent(getWindow());
        setContentView(R.layout.activity_speech_test);

        // A missing extra falls back to sentence mode.
        isSentence = getIntent().getBooleanExtra(IS_SENTENCE,true);
        if(isSentence) {
            SpeechSentenceProvider.setSpeechRecInterface(this);
        } else {
            SpeechWordProvider.setSpeechRecInterface(this);
        }

        // initUI must run before setFonts, because setFonts styles the views that initUI looks up;
        // initUI also starts the first fetch, so loading begins before the permission prompt
        // appears.
        initUI();
        setFonts();
        // Only requests the permission here; a refusal is handled in onRequestPermissionsResult.
        getPermissionToRecordAudio();
    }

    private void setFonts() {
        txtToSpeak.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_bold));
        txtClickToRecLabel.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular));
        // Local-language labels take their font from the shared language settings rather than from
        // the bundled app fonts.
        txtClickToRecLabelLang.setTypeface(TYLanguageSettings.Companion.getSharedInstance().langRegularFont());
        txtRecordTimer.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular));
        txtRate.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_light));
        txtRateCategory.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular));
        txtRateCategoryLang.setTypeface(TYLanguageSettings.Companion.getSharedInstance().langRegularFont());
    }


    private void initUI() {

        txtToSpeak = findViewById(R.id.txt_to_recite);
        imgHamburgerMenu = findViewById(R.id.img_hamburger_menu);
        imgSignBoard = findViewById(R.id.imgSignBoard);
        ibtnPlayTutorial = findViewById(R.id.ibtn_play_tutorial);
        imgBookmark = findViewById(R.id.img_bookmark);
        imgInfo = findViewById(R.id.img_info);

        rltRecord = findViewById(R.id.rlt_record);
        imgToggleRecording = findViewById(R.id.img_start_recording);
        record_mic_bkg = findViewById(R.id.record_mic_bkg);
        txtClickToRecLabel = findViewById(R.id.txt_start_rec_label);
        txtClickToRecLabelLang = findViewById(R.id.txt_start_rec_label_lang);
        helperYak = findViewById(R.id.helper_yak);

        rltScore = findViewById(R.id.rlt_rating);
        txtRate = findViewById(R.id.txt_rate_numeral);
        txtRateCategory = findViewById(R.id.txt_rate_category);
        txtRateCategoryLang = findViewById(R.id.txt_rate_category_lang);
        imgPlayRecordedSpeech = findViewById(R.id.img_play_recording);
        progressScore = findViewById(R.id.progress_speech_score);

        rltNavBar = findViewById(R.id.lyt_nav_bar);
        txtPrevious = findViewById(R.id.txt_previous);
        txtNext = findViewById(R.id.txt_next);
        ibtnRedo = findViewById(R.id.ibtn_redo);
        leftView = findViewById(R.id.left_view);
        txtRecordTimer = findViewById(R.id.txt_record_timer);

        // Listeners are attached only after every view has been looked up, since each listener
        // dereferences those fields.
        setListeners();
        // Page 1 is requested with a blocking progress dialog that stays up until the matching
        // result callback dismisses it.
        speechPage = 1;
        progressBar = new ProgressDialog(this,null,null);
        progressBar.show();
        SpeechRecHelper.Companion.fetchSpeech(isSentence,speechPage);
    }

    private void setListeners() {
        imgToggleRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts and stops; stopRecording can also be reached from the
                // timer and from onPause.
                if(isRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });

        imgHamburgerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpeechTestActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_stay);
            }
        });

        helperYak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contextual help screen through the shared utility.
                Utils.Companion.openContextualHelpActivity(SpeechTestActivity.this);
            }
        });

        txtPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousButtonClicked();
            }
        });

        imgSignBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the close analytics event before finishing, so the event fires only when
                // the user leaves through the sign board.
                CleverTapEvents.Companion.getSharedInstance().closeSpeech();
                finish();
            }
        });

        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonClick();
            }
        });

        ibtnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedoButtonClick();
            }
        });

        imgPlayRecordedSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the last recording by parsing its file path into a Uri for the audio
                // player dialog.
                if(speechAudioFile != "") {
                    ArrayList<Uri> arrayList = new ArrayList<>();
                    Uri uri = Uri.parse(speechAudioFile);
                    arrayList.add(uri);
                    AudioPlayerDialog.Companion.newInstance(arrayList).showNow(getSupportFragmentManager(), "dialog");
                }
            }
        });

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared "dialog" tag keeps a second info dialog from opening while any dialog
                // with that tag is showing, including the audio player above.
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev == null) {
                    if (isSentence) {
                        // testCount is 1-based, so testCount-1 is the current item's index in the
                        // list.
                        String phrase = speechSentence.get(testCount-1).infoSpeechRec();
                        String localPhrase = speechSentence.get(testCount-1).infoLocalWord();
                        SentenceWordsInfoDialog
                                .Companion.newInstance(new ArrayList<Word>(), false, localPhrase, (phrase != null ? phrase : "") )
                                .showNow(getSupportFragmentManager(), "dialog");
                    } else {
                        String definition;
                        // Plural forms use the plural note when it is present and non-empty; otherwise the
                        // regular local note is used. A null result is shown as an empty string.
                        if(speechWords.get(testCount-1).getForm().equals("ePlural") && speechWords.get(testCount-1).getLocalPluralNote() != null && !"".equals(speechWords.get(testCount-1).getLocalPluralNote())) {
                            definition = speechWords.get(testCount-1).getLocalPluralNote();
                        } else {
                            definition = speechWords.get(testCount-1).getLocalNote();
                        }
                        // The word is passed both as the dialog's word list and as its displayed
                        // local form.
                        String localWord = speechWords.get(testCount-1).localWordByForm();
                        ArrayList<Word> words = new ArrayList<>();
                        words.add(speechWords.get(testCount-1));
                        SentenceWordsInfoDialog
                                .Companion.newInstance(words, false, localWord, (definition != null ? definition : "") )
                                .showNow(getSupportFragmentManager(), "dialog");
                    }
                }
            }
        });

        imgBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before the async request and dismissed in the
                // callback whatever the outcome.
                final ProgressBarDialog progressBarDialog = Utils.Companion.showProgressBar(SpeechTestActivity.this);
                if (isSentence) {
                    final Sentence sentence = speechSentence.get(testCount-1);
                    BookmarkServicesCache bookmarkServicesCache = new BookmarkServicesCache();
                    // Asks for the opposite of the current bookmark state; on success the icon is
                    // drawn from sentence.bookmarked() as read after the callback, not from the
                    // requested value.
                    bookmarkServicesCache.submitPhraseBookmark(sentence, null, !sentence.bookmarked(), new Function2<Boolean, String, Unit>() {
                        @Override
                        public Unit invoke(Boolean success, String error) {
                            if(progressBarDialog != null) {
                                progressBarDialog.dismiss();
                            }
                            // An error string takes priority over the success flag; a false
                            // success with no error shows a generic retry message.
                            if(error != null) {
                                Utils.Companion.showAlertDialog(SpeechTestActivity.this, error);
                            } else if(success) {
                                updateBookmarkImage(sentence, sentence.bookmarked());
                            } else {
                                Utils.Companion.showAlertDialog(SpeechTestActivity.this, "Please try again after sometime");
                            }
                            return Unit.INSTANCE;
                        }
                    });
                } else {
                    final Word word = speechWords.get(testCount-1);
                    BookmarkServicesCache bookmarkServicesCache = new BookmarkServicesCache();
                    // Same flow as the sentence branch, applied to the current word.
                    bookmarkServicesCache.submitWordBookmark(word, null, !word.bookmarked(), new Function2<Boolean, String, Unit>() {
                        @Override
                        public Unit invoke(Boolean success, String error) {
                            if(progressBarDialog != null) {
                                progressBarDialog.dismiss();
                            }
                            if(error != null) {
                                Utils.Companion.showAlertDialog(SpeechTestActivity.this, error);
                            } else if(success) {
                                updateBookmarkImage(word, word.bookmarked());
                            } else {
                                Utils.Companion.showAlertDialog(SpeechTestActivity.this, "Please try again after sometime");
                            }
                            return Unit.INSTANCE;
                        }
                    });
                }
            }
        });
    }

    /**
     * Both overloads choose the icon from value alone; the item argument only selects the
     * overload.
     */
    private void updateBookmarkImage(Sentence sentence, boolean value) {
        if (value) {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_bookmark));
        } else {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark));
        }
    }

    private void updateBookmarkImage(Word word, boolean value) {
        if (value) {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_bookmark));
        } else {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark));
        }
    }

    @Override
    public void speechPracticePhrases(ArrayList<Sentence> sentences) {
        // Dismisses the loader first so that any alert below is not hidden behind it.
        if(progressBar!= null) {
            progressBar.dismiss();
        }
        // A null or empty page picks its message by whether anything had been loaded before; OK
        // closes the screen only when nothing was ever loaded, otherwise the user stays on the
        // current item.
        if(sentences == null || sentences.size() == 0) {
            if(speechSentence.size() == 0) {
                message = getResources().getString(R.string.no_speech_sentence_available);
            } else {
                message = getResources().getString(R.string.no_more_speech_sentence_available);
            }
            AlertDialog.Builder builder= new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(speechSentence.size() == 0) {
                        finish();
                    }
                }
            });
            builder.show();
        }

        // The coachmark check runs on every page result, not just the first.
        if (uploadCoachmarks("SpeechTestActivity")) {
            showCoachmark(false);
        }
        if(sentences != null) {
            speechSentence.addAll(sentences);
        }
        // Example: a first page of 5 sentences makes the size 5 and moves testCount from 0 to 1;
        // after Yes sets testCount to 5, a second page of 3 makes the size 8 and moves it to 6; an
        // empty page leaves the size at 5, so testCount stays 5 and item 5 is redrawn.
        sizeOfSentencesArray = speechSentence.size();
        if(sizeOfSentencesArray > 0) {
            // Moves from 0 to the first item on the first load. After the quit dialog's Yes, it
            // moves from the last old item to the first new one, or stays put if none arrived.
            if(testCount < sizeOfSentencesArray) {
                testCount ++;
            }
            setScreenForTest();
        }
    }

    /**
     * Resets the screen to the pre-recording state for item testCount: it logs history, sets the
     * text, the tutorial audio and the bookmark icon, shows the record panel, and hides the score
     * panel and the navigation.
     */
    private void setScreenForTest() {
        if(isSentence) {
            // The history submission result is ignored; the callback does nothing with it.
            lessonServices.submitPhraseHistory(speechSentence.get(testCount-1), null, new Function2<Boolean, String, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean, String s) {
                    return null;
                }
            });
        } else {
            wordServices.submitWordHistory(speechWords.get(testCount-1), null, new Function2<Boolean, String, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean, String s) {
                    return null;
                }
            });
        }



        // The timer label is reset to the full duration before any recording starts.
        txtRecordTimer.setText(recordTimeInSeconds + " sec");
        // The helper reads from the list that isSentence selects, at the 0-based index
        // testCount-1.
        txtToSpeak.setText(SpeechRecHelper.Companion.getSpeechText(speechWords, speechSentence, testCount-1, isSentence));
        String playUrl = SpeechRecHelper.Companion.getSpeechAudio(speechWords, speechSentence, testCount - 1, isSentence);

        // With no audio URL the speaker gets an empty list, so the previous item's audio is not
        // carried over.
        if(playUrl != null && playUrl != "") {
            ArrayList<Uri> arrayList = new ArrayList<>();
            Uri uri = Uri.parse(playUrl);
            arrayList.add(uri);
            ibtnPlayTutorial.setUris(arrayList);
        } else {
            ibtnPlayTutorial.setUris(new ArrayList<Uri>());
        }

        if (SpeechRecHelper.Companion.isBookMarked(speechWords, speechSentence, testCount - 1, isSentence)) {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_bookmark));
        } else {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark));
        }

        rltRecord.setVisibility(View.VISIBLE);
        imgToggleRecording.setImageResource(R.drawable.mic_start_record);
        txtClickToRecLabel.setText(getText(R.string.click_to_record));
        txtClickToRecLabelLang.setText(getText(R.string.lang_click_to_record));
        rltScore.setVisibility(View.GONE);
        // The navigation bar becomes invisible while still keeping its layout space, and Next and
        // Redo are disabled until stopRecording brings them back.
        rltNavBar.setVisibility(View.INVISIBLE);
        txtRecordTimer.setVisibility(View.INVISIBLE);

        txtNext.setEnabled(false);
        ibtnRedo.setEnabled(false);

        // Previous is disabled on the first item so that onPreviousButtonClicked cannot take
        // testCount below 1.
        if(testCount == 1) {
            txtPrevious.setEnabled(false);
        } else {
            txtPrevious.setEnabled(true);
        }
    }

    /**
     * Advances while items remain; on the last item it opens the quit dialog and still redraws the
     * current item behind it. Example: with size 5 and testCount 5, the dialog opens and item 5 is
     * shown again.
     */
    private void onNextButtonClick() {
        if(testCount < sizeOfSentencesArray) {
            testCount++;
            // The left button gets the grey background only when the new position is the first
            // item.
            if (testCount == 1) {
                leftView.setBackground(ContextCompat.getDrawable(this, R.drawable.left_rounded_grey_btn_bkg));
            } else {
                leftView.setBackground(ContextCompat.getDrawable(this, R.drawable.left_rounded_btn_bkg));
            }
        } else {
            showCompletionDialog();
        }
        setScreenForTest();
    }

    private void onPreviousButtonClicked() {
        // Relies on Previous being disabled on item 1, so testCount stays at 1 or above before the
        // redraw.
        testCount--;
        setScreenForTest();

        // The background is updated after the redraw, using the decremented position.
        if (testCount == 1) {
            leftView.setBackground(ContextCompat.getDrawable(this, R.drawable.left_rounded_grey_btn_bkg));
        } else {
            leftView.setBackground(ContextCompat.getDrawable(this, R.drawable.left_rounded_btn_bkg));
        }
    }

    /**
     * Redo only redraws the same item, which brings back the record panel; the next recording goes
     * to the same file path as before.
     */
    private void onRedoButtonClick() {
        setScreenForTest();
    }

    private void showCompletionDialog() {
        // The callback instance reads the confirmQuitDialog field to dismiss it, so the field must
        // be set before the dialog can be answered.
        confirmQuitDialog = new ConfirmQuitDialog(this, new ConfirmQuitDialogCallback());
        confirmQuitDialog.show();
    }

    /**
     * The UI switches to recording mode first; if prepare or start throws an IOException,
     * everything is reset to idle and the timer never starts.
     */
    private void startRecording() {
        isRecording = true;
        imgToggleRecording.setImageResource(R.drawable.mic_stop_record);
        txtClickToRecLabel.setText(getText(R.string.click_to_stop_recording));
        txtClickToRecLabelLang.setText(getText(R.string.lang_click_to_stop_recording));
        txtRecordTimer.setVisibility(View.VISIBLE);

        // A new recorder is built for each recording, and the call order it needs is kept: source,
        // then format, then file, then encoder and its settings, then prepare and start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // Creates the audio directory under internal storage if it is missing, before the output
        // path inside it is used.
        File audio = new File(StorageManager.Companion.getSharedInstance().internalStorageDir() + "/GarbeTia/"+ StorageManager.Companion.getAudios());

        if (!audio.exists()) {
            audio.mkdirs();
        }

        // The file name is fixed, so each recording replaces the one before it.
        speechAudioFile = StorageManager.Companion.getSharedInstance().internalStorageDir() + "/GarbeTia/" + StorageManager.Companion.getAudios()+ "/" + String.valueOf("speechTest.wav");

        mRecorder.setOutputFile(speechAudioFile);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

         // Sets a 16000 Hz sampling rate and a 16000 bits-per-second encoding bitrate for the AAC
         // encoder.
         mRecorder.setAudioSamplingRate(16000);
         mRecorder.setAudioEncodingBitRate(16000);

        try {
            mRecorder.prepare();
            mRecorder.start();
            // The countdown starts only after the recorder has started, so a failed start leaves
            // no timer running.
            startTimer();

        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
            imgToggleRecording.setImageResource(R.drawable.mic_start_record);
            txtClickToRecLabel.setText(getText(R.string.click_to_record));
            txtClickToRecLabelLang.setText(getText(R.string.lang_click_to_record));
            txtRecordTimer.setVisibility(View.INVISIBLE);
            return;
        }

        // The pulsing background appears only once recording has actually begun.
        record_mic_bkg.setVisibility(View.VISIBLE);
        record_mic_bkg.startAnimation(AnimationUtils.loadAnimation(this,R.anim.alpha_speech_concentric_circle));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the storage manager to run its speech-test cleanup when the screen is destroyed.
        StorageManager.Companion.getSharedInstance().deleteSpeechTest();
    }

    /**
     * Reached from the mic button, the timer's onFinish and onPause; the timer is cancelled so
     * that a manual stop is not followed by a second stop when it finishes.
     */
    private void stopRecording() {
        record_mic_bkg.clearAnimation();
        record_mic_bkg.setVisibility(View.GONE);
        isRecording = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
        // example after a very short recording; it is caught here so that release still runs.
        try {
            mRecorder.stop();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;

        // Brings back the navigation hidden by setScreenForTest, then disables Previous again if
        // this is the first item.
        rltNavBar.setVisibility(View.VISIBLE);
        txtPrevious.setEnabled(true);
        txtNext.setEnabled(true);
        ibtnRedo.setEnabled(true);
        txtRecordTimer.setVisibility(View.INVISIBLE);

        if(testCount == 1) {
            txtPrevious.setEnabled(false);
        }

        // Score requests get their own loader, dismissed in speechPracticeScore; the helper is
        // given the 1-based testCount and the recorded file path.
        progressBar = new ProgressDialog(this,null,null);
        progressBar.show();
        SpeechRecHelper.Companion.fetchScore(speechWords,speechSentence,isSentence,testCount,speechAudioFile);
    }

    @Override
    public void speechPracticeWords(ArrayList<Word> words) {
        if(progressBar!= null) {
            progressBar.dismiss();
        }
        if(words == null || words.size() == 0) {
            if(speechWords.size() == 0) {
                message = getResources().getString(R.string.no_speech_word_available);
            } else {
                message = getResources().getString(R.string.no_more_speech_word_available);
            }
            AlertDialog.Builder builder= new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }

        if (uploadCoachmarks("SpeechTestActivity")) {
            showCoachmark(false);
        }
        if(words != null) {
            speechWords.addAll(words);
        }
        // The shared size field now tracks the word list, so Next and the quit dialog work against
        // it.
        sizeOfSentencesArray = speechWords.size();
        if(sizeOfSentencesArray > 0) {
            if(testCount < sizeOfSentencesArray) {
                testCount ++;
            }
            setScreenForTest();
        }
    }

    @Override
    public void speechPracticeScore(SpeechScoreResponse scoreResponse, String error) {
        if(progressBar!= null) {
            progressBar.dismiss();
        }
        if(error == null && scoreResponse != null) {
            rltRecord.setVisibility(View.GONE);
            rltScore.setVisibility(View.VISIBLE);
            progressScore.setProgress(scoreResponse.getScore());

            txtRate.setText(scoreResponse.getScore()+"");
            // Three bands: 0 to 35, 36 to 70, and any other value, including scores above 70 or
            // below 0. Example: a score of 50 takes the middle color; the same bands color the
            // number, the bar and the category label.
            if(scoreResponse.getScore() >= 0 && scoreResponse.getScore() <= 35) {
                txtRate.setTextColor(Color.parseColor("#ED1C24"));
            } else if ( scoreResponse.getScore() >= 36 && scoreResponse.getScore() <= 70) {
                txtRate.setTextColor(Color.parseColor("#FEA403"));
            } else {
                txtRate.setTextColor(Color.parseColor("#A4D852"));
            }

            // The text and its id are read for the current item at index testCount-1, as
            // setScreenForTest does.
            String eng = SpeechRecHelper.Companion.getSpeechText(speechWords, speechSentence, testCount - 1, isSentence);

            String engID = SpeechRecHelper.Companion.getSpeechTextId(speechWords, speechSentence, testCount - 1, isSentence);

            // Reports the attempt with the item id, its text, a word-mode flag from !isSentence
            // and the score.
            LessonComponentEvents.Companion.getSharedInstance().practiceSpeech("", null, engID, eng, !isSentence, scoreResponse.getScore(), true, false);

            // The category label and its local-language form come from the shared utility based on
            // the score.
            Utils.Companion.SpeechResultCategory category = Utils.Companion.categoryBasedOnScore(this, scoreResponse.getScore());

            if(scoreResponse.getScore() >= 0 && scoreResponse.getScore() <= 35) {
                progressScore.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#ED1C24")));
            } else if ( scoreResponse.getScore() >= 36 && scoreResponse.getScore() <= 70) {
                progressScore.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#FEA403")));
            } else {
                progressScore.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#A4D852")));
            }

            txtRateCategory.setText(category.getCategory());

            if(scoreResponse.getScore() >= 0 && scoreResponse.getScore() <= 35) {
                txtRateCategory.setTextColor(Color.parseColor("#ED1C24"));
            } else if ( scoreResponse.getScore() >= 36 && scoreResponse.getScore() <= 70) {
                txtRateCategory.setTextColor(Color.parseColor("#FEA403"));
            } else {
                txtRateCategory.setTextColor(Color.parseColor("#A4D852"));
            }

            txtRateCategoryLang.setText(category.getLocalCategory());

        } else {
            // Falls back to a fixed message when neither an error nor a response was given.
            Utils.Companion.showAlertDialog(this, error != null ? error : "UnKnown error");
        }
    }

    private void startTimer() {
        // Runs for recordTimeInSeconds times 1000 ms with a 1000 ms tick. Example: 45 gives 45000
        // ms, and a tick at 44500 ms left shows "44 sec" by integer division.
        countDownTimer =  new CountDownTimer(recordTimeInSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtRecordTimer.setText(millisUntilFinished/1000 + " sec");
            }

            @Override
            public void onFinish() {
                // When time runs out the recording is stopped and sent for scoring just as a
                // manual stop would be.
                stopRecording();
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording stops the recorder and also starts a score request for
        // what was captured.
        if(isRecording) {
            stopRecording();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissionToRecordAudio() {
        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    RECORD_AUDIO_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any result other than exactly one granted entry, a denial or an empty array alike, shows
        // a toast and closes every activity in the task through finishAffinity.
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            // Without the microphone permission the app cannot continue.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You must give permissions to use this app. App is exiting.", Toast.LENGTH_SHORT).show();
                finishAffinity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with an OK result replays the coachmark, passing true.
        if(requestCode == 101 && resultCode == RESULT_OK) {
            showCoachmark(true);
        }
    }

    /**
     * Yes loads the next page and keeps testCount on the last loaded item, so the next result
     * callback advances to the first new item. No closes the screen.
     */
    private class ConfirmQuitDialogCallback implements ConfirmQuitDialogInterface {

        @Override
        public void onYesClicked() {
            if(confirmQuitDialog != null) {
                confirmQuitDialog.dismiss();
            }
            progressBar = new ProgressDialog(SpeechTestActivity.this,null,null);
            progressBar.show();
            // The page counter advances only here, so each Yes requests the page after the last
            // one asked for.
            speechPage = speechPage+1;
            testCount = sizeOfSentencesArray;
            SpeechRecHelper.Companion.fetchSpeech(isSentence,speechPage);
        }

        @Override
        public void onNoClicked() {
            if(confirmQuitDialog != null) {
                confirmQuitDialog.dismiss();
            }
            finish();
        }
    }
}
