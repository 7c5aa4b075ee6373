/*
 * Shows a two-button quit confirmation and forwards each tap to a ConfirmQuitDialogInterface
 * supplied at construction. The constructor sets a transparent window background, loads the
 * layout, then wires the buttons and applies fonts. That order matters because the view lookups
 * need the content view and the fonts need the looked-up views.
 */
package com.garbetia.app.ui.speech;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.garbetia.app.R;
import com.garbetia.app.core.TYLanguageSettings;

public class ConfirmQuitDialog extends Dialog {

    private TextView txtYes, txtNo;
    private ConfirmQuitDialogInterface confirmQuitDialogInterface;
    private Context context;
    private TextView txtTitle;
    private TextView txtLangTitle;

    public ConfirmQuitDialog(Context context, final ConfirmQuitDialogInterface speechRecCompleteInterface) {

        super(context);

        this.confirmQuitDialogInterface = speechRecCompleteInterface;
        this.context = context;

        // A transparent window background lets the layout's own background show instead of the
        // default dialog background.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_speech_test_complete);


        initUI();
        setFonts();

    }

    private void initUI() {
        txtYes = (TextView) findViewById(R.id.txt_btn_yes);
        txtNo = (TextView) findViewById(R.id.txt_btn_no);
        txtTitle = (TextView) findViewById(R.id.txt_quit_header);
        txtLangTitle =  (TextView) findViewById(R.id.txt_quit_header_lang);

        // The handlers only forward the choice; the dialog does not dismiss itself here, so the
        // listener decides what happens to it.
        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuitDialogInterface.onYesClicked();
            }
        });

        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuitDialogInterface.onNoClicked();
            }
        });
    }

    private void setFonts() {
        txtYes.setTypeface(ResourcesCompat.getFont(context, R.font.ty_sofia_pro_regular));
        txtNo.setTypeface(ResourcesCompat.getFont(context, R.font.ty_sofia_pro_regular));
        txtTitle.setTypeface(ResourcesCompat.getFont(context, R.font.ty_sofia_pro_regular));
        // The language header takes its font from the shared language settings rather than the
        // fixed font used for the other texts.
        txtLangTitle.setTypeface(TYLanguageSettings.Companion.getSharedInstance().langRegularFont());
    }

}
