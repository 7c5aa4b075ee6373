/*
 * Runs a pronunciation drill for one lesson component. It loads either sentences or words, shows
 * them one at a time, records the learner's voice and shows a score for each attempt. onCreate
 * reads the lesson, component id, index and mode from the intent extras, registers the activity as
 * the callback target of the matching speech provider, binds views and starts the fetch; the fetch
 * callback fills the list and shows the first item. Each item then cycles: setScreenForTest resets
 * the record panel, the mic button starts a MediaRecorder and a countdown, and stopping (by tap,
 * timeout or pause) sends the file to SpeechRecHelper.fetchScore, whose answer comes back through
 * speechPracticeScore. testCount, the 1-based position of the shown item, is the state that
 * navigation, bookmarking, info and scoring all share. The activity returns RESULT_OK after the
 * last item, and RESULT_CANCELED with componentIndex when left through the sign board, a failed
 * load or a missing network.
 */
package com.garbetia.app.ui;

import android.Manifest;
import android.app.Activity;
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
import com.garbetia.app.core.cache.models.Lesson;
import com.garbetia.app.core.cache.models.ListOfWords;
import com.garbetia.app.core.cache.models.Sentence;
import com.garbetia.app.core.cache.models.Word;
import com.garbetia.app.core.clevertap.LessonComponentEvents;
import com.garbetia.app.core.services.BookmarkServicesCache;
import com.garbetia.app.core.services.LessonServices;
import com.garbetia.app.core.services.SentenceServices;
import com.garbetia.app.core.services.WordHistoryServices;
import com.garbetia.app.core.services.WordListServices;
import com.garbetia.app.ui.coachmark.TYBaseActivity;
import com.garbetia.app.ui.customviews.ImageSpeakerLayout;
import com.garbetia.app.ui.lesson.phrase.SentenceWordsInfoDialog;
import com.garbetia.app.ui.settings.SettingActivity;
import com.garbetia.app.ui.speech.ConfirmQuitDialog;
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
 * Implements both the sentence and the word callback interfaces, so one activity serves either
 * mode; isSentence decides which list, speechSentence or speechWord, the shared index points into.
 */
public class SpeechRecLessonActivity extends TYBaseActivity implements SpeechRecInterface, SpeechRecWordInterface {
    private TextView txtToSpeak;
    private ImageView helperYak, ibtnRedo, imgPlayRecordedSpeech, imgHamburgerMenu, imgSignBoard,imgBookmark,imgInfo;
    private ImageSpeakerLayout ibtnPlayTutorial;
    private RelativeLayout rltRecord, rltScore;
    private TextView txtRate, txtClickToRecLabel, txtClickToRecLabelLang,txtRecordTimer,txtRateCategory,txtRateCategoryLang;
    private TextView txtPrevious, txtNext;
    private ConstraintLayout rltNavBar;
    private ArrayList<Sentence> speechSentence = new ArrayList<>();
    private ArrayList<Word> speechWord = new ArrayList<>();
    private ImageView imgToggleRecording;
    /**
     * testCount is the 1-based position of the item on screen and stays 0 until the first list
     * arrives, which is why list access uses testCount - 1. sizeOfSentencesArray holds the item
     * count in word mode too.
     */
    private int testCount = 0, sizeOfSentencesArray;
    /**
     * True between a successful recorder start and stopRecording; it decides whether the mic
     * button starts or stops a take, and whether onPause must stop one.
     */
    private boolean isRecording;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the microphone permission
     * request.
     */
    private int RECORD_AUDIO_REQUEST_CODE = 123;
    /**
     * Used both as the countdown length (45 * 1000 ms) and as the reset text of the timer label,
     * e.g. "45 sec".
     */
    private int recordTimeInSeconds = 45;
    private MediaRecorder mRecorder;
    /**
     * Absolute path of the recording, rebuilt from the same name on each start; playback and
     * scoring both read this path.
     */
    private String speechAudioFile;
    private Animation animation;
    /**
     * Shown in initUI while content loads and again in stopRecording while a score is fetched;
     * speechPracticePhrases, speechPracticeWords and speechPracticeScore dismiss it.
     */
    private ProgressDialog progressBar;
    private ConfirmQuitDialog confirmQuitDialog;
    /**
     * Created in startTimer and cancelled in stopRecording.
     */
    private CountDownTimer countDownTimer;
    /**
     * Intent extra keys; the launching intent must use the same names.
     */
    private static final String LESSON = "lesson";
    private static final String COMPONENT_ID = "component_id";
    private static final String INDEX = "index";
    private static final String IS_SENTENCE = "isSentence";
    /**
     * These four values come from the extras in onCreate, which overwrites the initial values.
     */
    private Lesson lesson = null;
    private String component = null;
    private int componentIndex = 0;
    private boolean isSentence = true;
    private View leftView;
    private ProgressBar progressScore;
    private ImageView record_mic_bkg;

    private SentenceServices sentenceServices = new SentenceServices();
    private LessonServices lessonServices = new LessonServices();
    private WordListServices wordListServices = new WordListServices();
    /**
     * Services used to log which sentence or word was shown, to fetch content and to record lesson
     * history.
     */
    private WordHistoryServices wordServices = new WordHistoryServices();

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.protectContent(getWindow());
        setContentView(R.layout.activity_speech_test);
        // Before the extras are read, the activity is registered with the sentence provider; the
        // branch below then registers it with the provider for the actual mode.
        SpeechSentenceProvider.setSpeechRecInterface(this);
        // getExtras() is dereferenced directly, so the activity must be launched with an extras
        // bundle.
        this.lesson = getIntent().getExtras().getParcelable(LESSON);
        this.component = getIntent().getExtras().getString(COMPONENT_ID);
        this.componentIndex = getIntent().getExtras().getInt(INDEX, 0);
        // A missing IS_SENTENCE extra reads as false, which selects word mode.
        this.isSentence = getIntent().getExtras().getBoolean(IS_SENTENCE);
        if (this.isSentence) {
            SpeechSentenceProvider.setSpeechRecInterface(this);
        } else {
            SpeechWordProvider.setSpeechRecInterface(this);
        }
        // initUI must run first: it binds the views that setFonts styles and starts the content
        // fetch. The microphone permission is requested after loading has begun.
        initUI();
        setFonts();
        getPermissionToRecordAudio();
    }

    /**
     * English labels get bundled fonts; the two labels whose names end in Lang take the font
     * supplied by the shared TYLanguageSettings instance.
     */
    private void setFonts() {
        txtToSpeak.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_bold));
        txtClickToRecLabel.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular));
        txtClickToRecLabelLang.setTypeface(TYLanguageSettings.Companion.getSharedInstance().langRegularFont());
        txtRecordTimer.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular));
        txtRate.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_light));
        txtRateCategory.setTypeface(ResourcesCompat.getFont(this, R.font.ty_sofia_pro_regular));
        txtRateCategoryLang.setTypeface(TYLanguageSettings.Companion.getSharedInstance().langRegularFont());
    }

    private void initUI() {
        txtToSpeak = findViewById(R.id.txt_to_recite);
        imgHamburgerMenu = findViewById(R.id.img_hamburger_menu);
        imgSignBoard = findViewById(R.id.img_sign_board);
        ibtnPlayTutorial = findViewById(R.id.ibtn_play_tutorial);
        imgBookmark = findViewById(R.id.img_bookmark);
        imgInfo = findViewById(R.id.img_info);
        rltRecord = findViewById(R.id.rlt_record);
        imgToggleRecording = findViewById(R.id.img_start_recording);
        record_mic_bkg = findViewById(R.id.record_mic_bkg);
        txtClickToRecLabel = findViewById(R.id.txt_start_rec_label);
        txtClickToRecLabelLang = findViewById(R.id.txt_start_rec_label_lang);
        helperYak = findViewById(R.id.img_helper_yak);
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
        leftView = findViewById(R.id.view2);
        txtRecordTimer = findViewById(R.id.txt_record_timer);
        // Listeners are attached only after every view above is bound, because setListeners
        // dereferences them.
        setListeners();
        // This dialog is dismissed when the fetched list is delivered to speechPracticePhrases or
        // speechPracticeWords.
        progressBar = new ProgressDialog(this, null, null);
        progressBar.show();

        if (isSentence) {
            loadSentences();
        } else {
            loadWords();
        }
    }

    /**
     * Fetches the word list for component asynchronously; the callback receives the list or a
     * message. A local ProgressBarDialog, which shadows the field of the same name, covers this
     * request and is dismissed first thing in the callback.
     */
    private void loadWords() {
        ProgressBarDialog progressBar = Utils.showProgressBar(this);
        this.wordListServices.fetchWordList(component, new Function2<ListOfWords, String, Unit>() {
            @Override
            public Unit invoke(ListOfWords fetchedWordList, String message) {
                progressBar.dismiss();
                // An empty or missing list counts as a failure. With no message, the general
                // "no words" text is shown.
                if (fetchedWordList == null || fetchedWordList.getWords() == null || fetchedWordList.getWords().size() == 0) {
                    Utils.showAlertDialog(SpeechRecLessonActivity.this, message != null ? message : getString(R.string.no_speech_word_available), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancelled result carries componentIndex and an empty
                            // currentSubComponent, the same shape returned by the sign board and
                            // no-network exits.
                            Intent intent = new Intent();
                            intent.putExtra("componentIndex",componentIndex);
                            intent.putExtra("currentSubComponent","");
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        }
                    });
                    return Unit.INSTANCE;
                } else {
                    // Hands the words to the shared setup path, which shows the first one.
                    speechPracticeWords(fetchedWordList.getWords());
                    return Unit.INSTANCE;
                }
            }
        });
    }

    /**
     * Sentence mode logs a lesson-history entry tagged "speechRecSentence" before fetching.
     * lesson.getLessonId() is called without a null check here, so sentence mode needs a lesson,
     * while word mode checks for one.
     */
    private void loadSentences() {
        ProgressBarDialog progressBar = Utils.showProgressBar(this);
        lessonServices.trackLessonHistory(lesson.getLessonId(), "speechRecSentence", null,null,null);
        this.sentenceServices.fetchSentences(component, new Function2<ArrayList<Sentence>, String, Unit>() {
            @Override
            public Unit invoke(ArrayList<Sentence> fetchedSentences, String message) {
                progressBar.dismiss();
                // A missing or empty list is treated as a failure here, as in the word loader.
                if (fetchedSentences == null || fetchedSentences.size() == 0) {
                    Utils.showAlertDialog(SpeechRecLessonActivity.this, message != null ? message : getString(R.string.no_speech_sentence_available), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("componentIndex",componentIndex);
                            intent.putExtra("currentSubComponent","");
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        }
                    });
                    return Unit.INSTANCE;
                } else {
                    // Takes the same setup path as the word loader, with the sentence list.
                    speechPracticePhrases(fetchedSentences);
                    return Unit.INSTANCE;
                }
            }
        });
    }

    private void setListeners() {
        imgHamburgerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings open on top of this screen with a slide-in animation; this activity
                // stays alive underneath.
                Intent intent = new Intent(SpeechRecLessonActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay);
            }
        });

        imgSignBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the sign board counts as cancellation, not completion.
                Intent intent = new Intent();
                intent.putExtra("componentIndex",componentIndex);
                intent.putExtra("currentSubComponent","");
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        imgToggleRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on every tap, both before starting and before stopping a
                // take. With no network, the alert's button closes the activity as cancelled.
                if(Utils.isNetworkAvailable(SpeechRecLessonActivity.this)) {
                    if (isRecording) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                }else{
                    Utils.showAlertDialog(SpeechRecLessonActivity.this, getString(R.string.lang_network_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("componentIndex",componentIndex);
                            intent.putExtra("currentSubComponent","");
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        }});
                }
            }
        });

        helperYak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openContextualHelpActivity(SpeechRecLessonActivity.this);
            }
        });

        txtPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreviousButtonClicked();
            }
        });

        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextButtonClick();
            }
        });

        ibtnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRedoButtonClick();
            }
        });

        imgPlayRecordedSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the last recording as a one-item URI list in an AudioPlayerDialog tagged
                // "dialog".
                if(speechAudioFile!="") {
                    ArrayList<Uri> listUri = new ArrayList<Uri>();
                    Uri uri = Uri.parse(speechAudioFile);
                    listUri.add(uri);
                    AudioPlayerDialog.Companion.newInstance(listUri).showNow(getSupportFragmentManager(), "dialog");
                }
            }
        });

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the info dialog and the audio player share the "dialog" tag, no info
                // dialog opens while either one is already showing.
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev == null) {
                    if(isSentence) {
                        // Sentence mode passes an empty word list, and a null phonetic string is
                        // replaced by "".
                        String phoneticInfo = speechSentence.get(testCount - 1).infoSpeechRec();
                        String localWordInfo = speechSentence.get(testCount - 1).infoLocalWord();
                        ArrayList<Word> list = new ArrayList<>();
                        SentenceWordsInfoDialog.Companion.newInstance(list, false, localWordInfo, phoneticInfo == null ? "" : phoneticInfo)
                                .showNow(getSupportFragmentManager(), "dialog");
                    }
                    else {
                        String localPluralNote;
                        // The plural note is used only for the "ePlural" form when that note is
                        // present and not empty; otherwise the general note is used.
                        if (speechWord.get(testCount - 1).getForm().equals("ePlural") && speechWord.get(testCount - 1).getLocalPluralNote() != null && !"".equals(speechWord.get(testCount - 1).getLocalPluralNote())) {
                            localPluralNote = speechWord.get(testCount - 1).getLocalPluralNote();
                        } else {
                            localPluralNote = speechWord.get(testCount - 1).getLocalNote();
                        }
                        // Word mode passes the current word as a one-item list, along with its
                        // local word for its form and the note chosen above (null becomes "").
                        String localword = speechWord.get(testCount - 1).localWordByForm();
                        ArrayList<Word> list = new ArrayList<>();
                        list.add(speechWord.get(testCount - 1));
                        SentenceWordsInfoDialog.Companion.newInstance(list, false, localword, localPluralNote == null ? "" : localPluralNote)
                                .showNow(getSupportFragmentManager(), "dialog");
                    }
                }
            }
        });

        imgBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One progress dialog covers both branches and is dismissed in whichever callback
                // returns.
                final ProgressBarDialog progressBarDialog = Utils.showProgressBar(SpeechRecLessonActivity.this);
                if(isSentence) {
                    final Sentence sentence = speechSentence.get(testCount - 1);
                    // The request asks for the opposite of the current state. On success, the icon
                    // is set from bookmarked() as read after the call, not from addBookmark.
                    final boolean addBookmark = !sentence.bookmarked();
                    final BookmarkServicesCache bookmarkServicesCache = new BookmarkServicesCache();
                    bookmarkServicesCache.submitPhraseBookmark(sentence, null, addBookmark, new Function2<Boolean, String, Unit>() {
                        @Override
                        public Unit invoke(Boolean success, String message) {
                            if(progressBarDialog != null) {
                                progressBarDialog.dismiss();
                            }
                            // A non-null message takes precedence over the success flag: it is
                            // shown even when success is true, and the icon is then left
                            // unchanged.
                            if (message != null) {
                                Utils.showAlertDialog(SpeechRecLessonActivity.this, message);
                            } else if (success) {
                                updateBookmarkImage(sentence, sentence.bookmarked());
                            } else {
                                Utils.showAlertDialog(SpeechRecLessonActivity.this, "Please try again after sometime");
                            }
                            return Unit.INSTANCE;
                        }
                    });
                }else {
                    final Word word = speechWord.get(testCount - 1);
                    final boolean addBookmark = !word.bookmarked();
                    final BookmarkServicesCache bookmarkServicesCache = new BookmarkServicesCache();
                    bookmarkServicesCache.submitWordBookmark(word, null, addBookmark, new Function2<Boolean, String, Unit>() {
                        @Override
                        public Unit invoke(Boolean success, String message) {
                            if(progressBarDialog != null) {
                                progressBarDialog.dismiss();
                            }
                            if (message != null) {
                                Utils.showAlertDialog(SpeechRecLessonActivity.this, message);
                            } else if (success) {
                                updateBookmarkImage(word, word.bookmarked());
                            } else {
                                Utils.showAlertDialog(SpeechRecLessonActivity.this, "Please try again after sometime");
                            }
                            return Unit.INSTANCE;
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the filled or the plain bookmark icon purely from the flag.
     */
    private void updateBookmarkImage(Sentence sentence, boolean updatedBookmarkStatus) {
        if (updatedBookmarkStatus) {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_bookmark));
        } else {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark));
        }
    }
    /**
     * Word counterpart of the overload above, with the same icon choice.
     */
    private void updateBookmarkImage(Word word, boolean updatedBookmarkStatus) {
        if (updatedBookmarkStatus) {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_bookmark));
        } else {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark));
        }
    }

    /**
     * Runs once the sentence fetch succeeds: it dismisses the loading dialog, may show coachmarks,
     * appends the sentences and shows the first one. Example: 5 sentences give
     * sizeOfSentencesArray = 5 and move testCount from 0 to 1.
     */
    @Override
    public void speechPracticePhrases(ArrayList<Sentence> fetchedSentences) {
        if (this.progressBar != null) {
            this.progressBar.dismiss();
        }

        if (fetchedSentences != null) {
            fetchedSentences.size();
        }

        // Coachmarks for the "SpeechTestActivity" key are shown only when uploadCoachmarks returns
        // true. showCoachmark is called with false here, while onActivityResult calls it with
        // true.
        if (super.uploadCoachmarks("SpeechTestActivity")) {
            super.showCoachmark(false);
        }
        speechSentence.addAll(fetchedSentences);
        sizeOfSentencesArray = speechSentence.size();

        if(sizeOfSentencesArray>0) {
            // Moving from 0 to 1 points at the first item; an empty list leaves testCount at 0 and
            // no item is shown.
            testCount++;
            setScreenForTest();
        }
        // When the helper returns a URL for the current item, it is parsed and set as the only URI
        // of the tutorial play button.
        String speechAudioUrl = SpeechRecHelper.getSpeechAudio(speechWord,speechSentence,testCount-1,isSentence);
        if(speechAudioUrl !=null && speechAudioUrl!="") {
            ArrayList<Uri> listUri = new ArrayList<Uri>();
            Uri uri = Uri.parse(speechAudioUrl);
            listUri.add(uri);
            this.ibtnPlayTutorial.setUris(listUri);
        }

    }

    /**
     * Word-mode twin of speechPracticePhrases, filling speechWord; sizeOfSentencesArray then
     * counts words.
     */
    @Override
    public void speechPracticeWords(ArrayList<Word> fetchedWords) {
        if (this.progressBar != null) {
            this.progressBar.dismiss();
        }

        if (fetchedWords != null) {
            fetchedWords.size();
        }

        if (super.uploadCoachmarks("SpeechTestActivity")) {
            super.showCoachmark(false);
        }
        speechWord.addAll(fetchedWords);
        sizeOfSentencesArray = speechWord.size();

        if(sizeOfSentencesArray>0) {
            testCount++;
            setScreenForTest();
        }
        String speechAudioUrl = SpeechRecHelper.getSpeechAudio(speechWord,speechSentence,testCount-1,isSentence);
        if(speechAudioUrl !=null && speechAudioUrl!="") {
            ArrayList<Uri> listUri = new ArrayList<Uri>();
            Uri uri = Uri.parse(speechAudioUrl);
            listUri.add(uri);
            this.ibtnPlayTutorial.setUris(listUri);
        }

    }

    /**
     * Resets the screen to its record state for item testCount - 1 and logs that the item was
     * shown. Next, Previous and Redo all call this method, so history is submitted on every visit
     * rather than once per item. The history callbacks' results are not used.
     */
    private void setScreenForTest() {
        if(isSentence) {
            lessonServices.submitPhraseHistory(speechSentence.get(testCount - 1), this.lesson.getLessonId(), new Function2<Boolean, String, Unit>() {
                @Override
                public Unit invoke(Boolean status, String message) {
                    return null;
                }
            });
        }else{
            String lessonId=null;
            // Word history gets the lesson id only when the lesson exists and is not a word list;
            // otherwise it is sent with null.
            if(lesson!=null && !lesson.isWordList())
                lessonId=lesson.getLessonId();
            wordServices.submitWordHistory(speechWord.get(testCount - 1), lessonId, new Function2<Boolean, String, Unit>() {
                @Override
                public Unit invoke(Boolean status, String message) {
                    return null;
                }
            });
        }
        // Resets the timer label to the full length, e.g. "45 sec", ready for the next take.
        txtRecordTimer.setText(recordTimeInSeconds + " sec");
        txtToSpeak.setText(SpeechRecHelper.getSpeechText(speechWord,speechSentence,testCount-1,isSentence));
        if(SpeechRecHelper.isBookMarked(speechWord,speechSentence,testCount-1,isSentence)) {
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_bookmark));
        }
        else{
            imgBookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark));
        }
        rltRecord.setVisibility(View.VISIBLE);
        imgToggleRecording.setImageResource(R.drawable.mic_start_record);
        txtClickToRecLabel.setText(getText(R.string.click_to_record));
        txtClickToRecLabelLang.setText(getText(R.string.lang_click_to_record));
        // The score panel is hidden and the nav bar made invisible until a recording stops; Next
        // and Redo stay disabled until then.
        rltScore.setVisibility(View.GONE);
        rltNavBar.setVisibility(View.INVISIBLE);
        txtRecordTimer.setVisibility(View.INVISIBLE);
        txtNext.setEnabled(false);
        ibtnRedo.setEnabled(false);
        // Previous is disabled on the first item (testCount 1); this is what keeps
        // onPreviousButtonClicked from stepping before the first item.
        if (testCount == 1) {
            txtPrevious.setEnabled(false);
        } else {
            txtPrevious.setEnabled(true);
        }
    }


    /**
     * Advances while items remain and returns RESULT_OK on the last one. Example: with 3 items, a
     * tap at testCount 2 moves to 3, and a tap at 3 finishes.
     */
    private void onNextButtonClick() {
        if(testCount < sizeOfSentencesArray) {
            testCount++;
            // A grey left background marks the first position; every other position gets the
            // normal background.
            if (testCount == 1) {
                leftView.setBackground(ContextCompat.getDrawable(this, R.drawable.left_rounded_grey_btn_bkg));
            } else {
                leftView.setBackground(ContextCompat.getDrawable(this, R.drawable.left_rounded_btn_bkg));
            }
        }
        else{
            Intent intent = new Intent();
            intent.putExtra("componentIndex",componentIndex);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        setScreenForTest();
        String speechAudioUrl = SpeechRecHelper.getSpeechAudio(speechWord,speechSentence,testCount-1,isSentence);
        if(speechAudioUrl !=null && speechAudioUrl!="") {
            ArrayList<Uri> listUri = new ArrayList<Uri>();
            Uri uri = Uri.parse(speechAudioUrl);
            listUri.add(uri);
            this.ibtnPlayTutorial.setUris(listUri);
        }

    }

    /**
     * Steps back one item with no lower bound of its own; it relies on Previous being disabled
     * when testCount is 1.
     */
    private void onPreviousButtonClicked() {
        testCount--;
        setScreenForTest();
        if(testCount==1) {
            leftView.setBackground(ContextCompat.getDrawable(this, R.drawable.left_rounded_grey_btn_bkg));
        }
        else
        {
            leftView.setBackground(ContextCompat.getDrawable(this, R.drawable.left_rounded_btn_bkg));

        }
        String speechAudioUrl = SpeechRecHelper.getSpeechAudio(speechWord,speechSentence,testCount-1,isSentence);
        if(speechAudioUrl !=null && speechAudioUrl!="") {
            ArrayList<Uri> listUri = new ArrayList<Uri>();
            Uri uri = Uri.parse(speechAudioUrl);
            listUri.add(uri);
            this.ibtnPlayTutorial.setUris(listUri);
        }

    }

    /**
     * Shows the same item again in its record state so the learner can retry; the shown-item
     * history is submitted again.
     */
    private void onRedoButtonClick() {
        setScreenForTest();

    }

    /**
     * The UI switches to its stop state before the recorder exists, and is switched back if
     * preparing or starting fails.
     */
    private void startRecording() {
        isRecording = true;
        imgToggleRecording.setImageResource(R.drawable.mic_stop_record);
        txtClickToRecLabel.setText(getText(R.string.click_to_stop_recording));
        txtClickToRecLabelLang.setText(getText(R.string.lang_click_to_stop_recording));
        txtRecordTimer.setVisibility(View.VISIBLE);
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare and start. The recording uses AMR wideband at 16000 Hz sampling
        // and 16000 bps.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
        // The recordings folder under internal storage is created if it is missing, before its
        // path is used.
        File appTYDirectory = new File(StorageManager.Companion.getSharedInstance().internalStorageDir() + "/GarbeTia/" + StorageManager.Companion.getAudios());
        if(!appTYDirectory.exists()) {
            appTYDirectory.mkdirs();
        }
        speechAudioFile = StorageManager.Companion.getSharedInstance().internalStorageDir() + "/GarbeTia/" + StorageManager.Companion.getAudios() + "/" + String.valueOf("speechTest" + ".wav");
        mRecorder.setOutputFile(speechAudioFile);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        mRecorder.setAudioSamplingRate(16000);
        mRecorder.setAudioEncodingBitRate(16000);
        // The countdown starts only after a successful start, so a failed prepare leaves no timer
        // running.
        try {
            mRecorder.prepare();
            mRecorder.start();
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
        // The pulsing ring starts only after recording has actually begun.
        record_mic_bkg.setVisibility(View.VISIBLE);
        Animation startRecordinganim = AnimationUtils.loadAnimation(this, R.anim.alpha_speech_concentric_circle);
        record_mic_bkg.startAnimation(startRecordinganim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // StorageManager.deleteSpeechTest runs when the activity is destroyed.
        StorageManager.Companion.getSharedInstance().deleteSpeechTest();
    }

    /**
     * Reached from the mic button, the countdown's onFinish and onPause. It stops the animation
     * and timer, ends and releases the recorder, unlocks navigation, then submits the file for
     * scoring.
     */
    private void stopRecording() {
        record_mic_bkg.clearAnimation();
        record_mic_bkg.setVisibility(View.GONE);
        isRecording = false;
        countDownTimer.cancel();
        // MediaRecorder.stop() throws a RuntimeException when no valid audio was captured, e.g. on
        // a very short take; it is caught so that release and the UI reset still run.
        try {
            mRecorder.stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
        rltNavBar.setVisibility(View.VISIBLE);
        txtPrevious.setEnabled(true);
        txtNext.setEnabled(true);
        ibtnRedo.setEnabled(true);
        txtRecordTimer.setVisibility(View.INVISIBLE);
        // On the first item, Previous stays disabled even after a recording.
        if(testCount==1) {
            txtPrevious.setEnabled(false);
        }

        // A failure to show the dialog is swallowed so that the score request still goes out.
        try {
            progressBar = new ProgressDialog(this, null, null);
            progressBar.show();
        }
        catch (Exception exc){
        }
        // Passes testCount itself, while the other SpeechRecHelper calls pass testCount - 1; the
        // answer arrives in speechPracticeScore.
        SpeechRecHelper.fetchScore(speechWord,speechSentence,isSentence,testCount,speechAudioFile);
    }

    /**
     * Shows the score only when message is null and a response exists. Anything else shows an
     * alert and leaves the record panel up.
     */
    @Override
    public void speechPracticeScore(SpeechScoreResponse speechScore, String message) {
        if (this.progressBar != null) {
            this.progressBar.dismiss();
        }
        if (message == null && speechScore != null) {
            rltRecord.setVisibility(View.GONE);
            rltScore.setVisibility(View.VISIBLE);
            progressScore.setProgress(speechScore.getScore());
            txtRate.setText(speechScore.getScore()+"");
            // Scores fall into three bands: 0 to 35, 36 to 70, and everything else (above 70 or
            // below 0). The same bands color the number, the progress tint and the category.
            // Example: a score of 50 falls in the middle band for all three.
            if (speechScore.getScore() >= 0 && speechScore.getScore() <= 35)
                txtRate.setTextColor(Color.parseColor("#ED1C24"));
            else if (speechScore.getScore() >= 36 && speechScore.getScore() <= 70)
                txtRate.setTextColor(Color.parseColor("#FEA403"));
            else
                txtRate.setTextColor(Color.parseColor("#A4D852"));
            String speechText= SpeechRecHelper.getSpeechText(speechWord,speechSentence,testCount-1,isSentence);
            String speechTextId= SpeechRecHelper.getSpeechTextId(speechWord,speechSentence,testCount-1,isSentence);
            // Logs the attempt with the item's id and text, passing !isSentence and the score.
            LessonComponentEvents.Companion.getSharedInstance().practiceSpeech(component, lesson, speechTextId, speechText, !isSentence, speechScore.getScore(), false, false);
            // The category text and its local-language text both come from
            // Utils.categoryBasedOnScore for the same score.
            Utils.Companion.SpeechResultCategory speechResultCategory = Utils.Companion.categoryBasedOnScore(SpeechRecLessonActivity.this, speechScore.getScore());
             if (speechScore.getScore() >= 0 && speechScore.getScore() <= 35)
                progressScore.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#ED1C24")));
            else if (speechScore.getScore() >= 36 && speechScore.getScore() <= 70)
                progressScore.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#FEA403")));
            else
                progressScore.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#A4D852")));
            txtRateCategory.setText(speechResultCategory.getCategory());
             if (speechScore.getScore() >= 0 && speechScore.getScore() <= 35)
                 txtRateCategory.setTextColor(Color.parseColor("#ED1C24"));
            else if (speechScore.getScore() >= 36 && speechScore.getScore() <= 70)
                 txtRateCategory.setTextColor(Color.parseColor("#FEA403"));
            else
                 txtRateCategory.setTextColor(Color.parseColor("#A4D852"));
                txtRateCategoryLang.setText(speechResultCategory.getLocalCategory());
            return;

        }
        // The alert shows the service message, or "UnKnown error" if there was none.
        Utils.showAlertDialog(this, message != null ? message : "UnKnown error");
    }

    /**
     * Counts down recordTimeInSeconds in one-second ticks. Each tick shows whole seconds left by
     * integer division, e.g. 44600 ms shows "44 sec". onFinish stops recording, so no take runs
     * past the countdown.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(recordTimeInSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                txtRecordTimer.setText(millisUntilFinished / 1000 + " sec");
            }

            public void onFinish() {
                stopRecording();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground during a take stops it and sends it for scoring, exactly like
        // tapping stop.
        if (isRecording) {
            stopRecording();
        }
    }

    /**
     * Asks only when the permission is not already granted; the answer is delivered to
     * onRequestPermissionsResult with RECORD_AUDIO_REQUEST_CODE.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissionToRecordAudio() {
        // Always check for permission, since the user can revoke it at any time through Settings
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    RECORD_AUDIO_REQUEST_CODE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        if (requestCode == RECORD_AUDIO_REQUEST_CODE)
        { // Request for audio permission.

            // An empty grantResults array, which Android delivers when the request is interrupted,
            // also counts as a refusal; finishAffinity then closes every activity in this task.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            { // Permission request was denied, exiting the app.
                Toast.makeText(this, "You must give permissions to use this app. App is exiting.", Toast.LENGTH_SHORT).show();
                finishAffinity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 returning RESULT_OK brings coachmarks back through showCoachmark(true).
        if (requestCode == 101 && resultCode == RESULT_OK) {
            super.showCoachmark(true);
        }
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

}
