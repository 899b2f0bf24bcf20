/*
 * Shows the support screen text and turns parts of it into styled, tappable spans. onCreateEqually
 * sets up the toolbar and calls textContentAction. That method colors a fixed character range of
 * the supportmain_bottomcontext string and swaps each URLSpan for one drawn without underline in
 * the bold brand font. It also makes the same range start a call through CallSpan, and sets
 * LinkMovementMethod so that these spans react to taps. sendMail builds a send intent with the
 * given recipients, subject and body and opens a chooser.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.models.CallSpan;
import com.zalroria.rsa.exception.RSAException;

public class SupportMainActivity extends BaseActivity {

    private static final String SUPPORT_MAIL = "help@support.example";
    private static final String SUGGEST_MAIL = "help@support.example";
    private TextView mTextContent;

    /**
     * SendMail
     */
    private void sendMail(String strSubject, String strContent, String... to) {
        // ACTION_SEND wrapped in a chooser lets the user pick any app that accepts this type; the
        // recipients are passed as an array in EXTRA_EMAIL.
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("application/octet-stream");
        it.putExtra(Intent.EXTRA_EMAIL, to);
        it.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        it.putExtra(Intent.EXTRA_TEXT, strContent);
        startActivity(Intent.createChooser(it, ""));
    }


    @Override
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.supportmain);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.supportmain_title));
        textContentAction();
    }


    private void textContentAction() {

        //set the text content here  
        mTextContent = findViewById(R.id.supportmain_textarea);
        String wholeStr = getResources().getString(R.string.supportmain_bottomcontext);
        SpannableString senderStr = new SpannableString(wholeStr);
        // Offsets 77 to 91 are fixed character positions in the string resource, so if its text
        // changes, both the color and the call span must move with it. EXCLUSIVE_INCLUSIVE lets
        // text inserted at the end take on the color.
        senderStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.smallTitleColor)),
                77, 91, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Each link span is replaced over the same start and end, keeping its URL but changing how
        // it is drawn; with no URLSpans the loop does nothing.
        URLSpan[] spans = senderStr.getSpans(0, senderStr.length(), URLSpan.class);
        for (URLSpan urlSpan : spans) {
            int start = senderStr.getSpanStart(urlSpan);
            int end = senderStr.getSpanEnd(urlSpan);
            // The old span is removed first, otherwise it would still draw its own underline
            // alongside the replacement.
            senderStr.removeSpan(urlSpan);
            URLSpanNoUnderline urlSpans = new URLSpanNoUnderline(urlSpan.getURL());
            senderStr.setSpan(urlSpans, start, end, 0);
        }

        // CallSpan makes the number's range tappable to call the support number.
        senderStr.setSpan(new CallSpan("tel://" + getString(R.string.support_Number),
                        this, getString(R.string.support_Number), "", true),
                77, 91, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextContent.setText(senderStr);
        // Without LinkMovementMethod, the TextView does not pass taps on to clickable spans such
        // as CallSpan and URLSpan.
        mTextContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass sets the link color and underline; this method then turns the
            // underline off and loads the bold brand font on every redraw.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);  //set no underline  
            Typeface typeface = ResourcesCompat.getFont(SupportMainActivity.this, R.font.infiniti_brand_bold);
            ds.setTypeface(typeface); //set bold brand font  

        }
    }
}
