/*
 * Shows a piece of HTML as plain text in a single TextView. The text comes either from the
 * CONTENT_KEY argument when the view is created or later from setContent, which can update the
 * view only after the view exists.
 */
package com.evdarix.discodangdut.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.confs.constants;

public class ContentFragment extends Fragment {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    private String  content;


    public static final ContentFragment newInstance()
    {
        return new ContentFragment();
    }

    int position = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {

        View v = inflater.inflate(R.layout.content_fragment_layout,container, false);
        if (getArguments()!=null)
        {
            content = getArguments().getString(constants.CONTENT_KEY);
            TextView titleView = v.findViewById(R.id.content);
            // Html.fromHtml parses the markup and toString drops the styling, so "<b>Hi</b>" is
            // shown as "Hi".
            titleView.setText(Html.fromHtml(content).toString());
        }


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stores the text even when no view exists yet. onCreateView takes its text from the
     * arguments, not from this field.
     */
    public void setContent(String c){
        this.content=c;
        if (getView() != null) {
            TextView titleView = getView().findViewById(R.id.content);
            // A null value skips the update and leaves the text already shown.
            if (c!=null && c!=""){
                titleView.setText(Html.fromHtml(c).toString());
            }
        }
    }
}
