/*
 * Shows countries in a sectioned list, each row a single TextView holding a country's text and
 * flag. getView reuses the recycled row when one is given, otherwise inflates the layout passed to
 * the constructor, and then fills the row from the SCCountry at that position.
 */
package com.belmevia.sdk.lib.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevia.sdk.lib.adapter.SectionIndexAdapter;
import com.belmevia.sdk.lib.contact2.FlagDrawables;
import com.belmevia.sdk.pub.util.SCCountry;

import java.util.List;

public class CountryAdapter extends SectionIndexAdapter<SCCountry> {

	/**
	 * Passed to SCCountry.toString for every row.
	 */
	private final boolean showCode;
	private final int layoutId;	
	private final LayoutInflater inflater;

    public CountryAdapter(final Context context, boolean showCode, final int layoutId, final List<SCCountry> countries){
        super(context, layoutId, countries);        
        this.showCode = showCode;
        this.layoutId = layoutId;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent){
    	// The layout's root must be a TextView, because both recycled and inflated views are cast
    	// to it.
    	TextView tv = null;
    	if(convertView != null) {
    		tv = (TextView) convertView;
    	}
    	else
    		tv = (TextView) inflater.inflate(layoutId, parent, false);    			    	
    	SCCountry c = getItem(position);
    	// A null item leaves a recycled row showing its previous text and flag.
    	if(c != null){
    		tv.setText(c.toString(showCode));
    		FlagDrawables.setFlagOnTextView(getContext(), tv, c, 0);
    	}
    	return tv;
    }
	


}
