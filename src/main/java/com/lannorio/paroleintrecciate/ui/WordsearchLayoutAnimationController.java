package com.lannorio.paroleintrecciate.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

/**
 * Layout animation controller for the 8x8 word search grid: each cell gets a fixed animation order
 * instead of its child position.
 */
public class WordsearchLayoutAnimationController extends LayoutAnimationController {

    /**
     * Takes a delay between consecutive animation groups, as a fraction of the animation duration.
     */
    private WordsearchLayoutAnimationController(Animation animation, float delay) {
        super(animation, delay);        
    }


    public WordsearchLayoutAnimationController(Animation animation) {
        super(animation);
    }
    

    public WordsearchLayoutAnimationController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Animation order of each cell, one row of the grid per line.
    private static final int[] INDEXES = new int[]{
        2, 2, 3, 3, 3, 3, 2, 2, 
        2, 2, 2, 2, 2, 2, 2, 2, 
        0, 1, 1, 1, 1, 1, 1, 0, 
        0, 0, 1, 0, 0, 1, 0, 0, 
        0, 0, 1, 0, 0, 1, 0, 0, 
        0, 1, 1, 1, 1, 1, 1, 0, 
        2, 2, 2, 2, 2, 2, 2, 2, 
        2, 2, 3, 3, 3, 3, 2, 2, 
    };
    
    /**
     * The table has 64 entries, one per cell, so the grid must hold exactly 8x8 children in row
     * order; any other index falls outside the array. Cells with equal values start together.
     */
    @Override
    protected int getTransformedIndex(AnimationParameters params) {
        return INDEXES[params.index];

    }

}
