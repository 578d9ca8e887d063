/*
 * Supplies a pager with its page fragments and tab titles. Position 0 builds MonFragment0 and
 * position 1 builds MonFragment1, each given its position; any other position builds MonFragment2.
 * A non-empty title list sets both the page count and the titles, otherwise there are three pages
 * with built-in titles.
 */
package com.cyvidex.maps.monviewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    public int numberOfPages = 3;
    public List<String> titres = new ArrayList<>();

    public ViewPagerAdapter(Context context, FragmentManager fm) {

        super(fm);
    }

    public ViewPagerAdapter(Context context, FragmentManager fm,List<String> titres) {
        super(fm);
        // A null or empty list keeps the defaults: three pages and an empty title list.
        if(!(titres == null) && (titres.size() >0)){
            this.titres = titres;
            this.numberOfPages= titres.size();
        }
    }

    @Override
    public Fragment getItem(int i) {

        Fragment fragment ;

        switch (i){

            case 0:
                fragment= MonFragment0.newInstance(i);
                break;
            case 1:
                fragment= MonFragment1.newInstance(i);
                break;
            // Every position from 2 up lands here, so a list of five titles gives three
            // MonFragment2 pages.
            default:
                fragment= MonFragment2.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return numberOfPages;
    }


    @Override
    public CharSequence getPageTitle(int position) {

        String Titre ="";
        // With a list, getCount equals its size, so each requested position has a title.
        if(!(titres == null) && (titres.size() >0)){
          Titre = titres.get(position);

        }else {
            switch (position){
                case 0:
                    Titre = "Local" ;
                                break;
                case 1:
                    Titre = "international";
                    break;
                case 2:
                    Titre = "Autre";
                    break;
            }
        }

        return Titre;
    }
}
