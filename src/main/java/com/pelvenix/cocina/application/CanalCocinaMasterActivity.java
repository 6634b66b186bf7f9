/*
 * Base activity that replaces the framework action bar's title and home icon with an inflated
 * custom view, using either the normal header layout or a search bar layout.
 */
package com.pelvenix.cocina.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvenix.cocina.R;

public class CanalCocinaMasterActivity extends FragmentActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Must run once the window has a framework action bar, because getActionBar returns null
     * otherwise and every call here would throw. Passing true inflates the search bar layout
     * instead of the standard header.
     */
    protected void configureActionBarMaster(boolean isSearch){

        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbarbackground));
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView;
        if(!isSearch){
              mCustomView = mInflater.inflate(R.layout.canalcocinaactionbar, null);
        }else{
              mCustomView = mInflater.inflate(R.layout.searchbarlayout, null);
        }
        getActionBar().setCustomView(mCustomView);
        getActionBar().getCustomView().setFocusable(false);

    }

}
