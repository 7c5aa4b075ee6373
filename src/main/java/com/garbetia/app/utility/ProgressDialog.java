/*
 * Shows a dialog that cannot be cancelled, using the progressbar layout and up to two optional
 * text lines.
 */
package com.garbetia.app.utility;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garbetia.app.R;

public class ProgressDialog extends Dialog
{
    private String message;
    private String messageLang;

    public ProgressDialog(Context context, String message, String messageLang)
    {
        super(context);
        this.message = message;
        this.messageLang = messageLang;
        setContentView(R.layout.progressbar);
        setCancelable(false);
        initUI();
    }

    private void initUI()
    {
        // A null message leaves that view's text as it is in the layout.
        if(messageLang != null)
        {
            ((TextView)findViewById(R.id.txt_progress_message_lang)).setText(messageLang);
        }
        if(message !=null)
        {
            ((TextView)findViewById(R.id.txt_progress_message)).setText(message);
        }
    }
}
