/*
 * Hosts a ViewPager whose pages come from pagerItemList, which holds a single
 * TaskListViewFragment, and wires the title bar's left and right buttons to IndexActivity's side
 * panels. Page selections are forwarded to a MyPageChangeListener when one has been set. isFirst
 * and isEnd compare the pager's current item with the list, so with one page both return true.
 */
package com.beltalin.easytask.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalin.easytask.R;

import java.util.ArrayList;

public class TilteFragment extends Fragment {
    private ViewPager mPager;
    private MyAdapter mAdapter;
    private ImageButton showLeft, showRight;
    TaskListViewFragment page1;
    /**
     * Backing list for MyAdapter; getCount and isEnd read its size, so pages added here appear in
     * the pager.
     */
    private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
    private static final String TAG = null;
    private MyPageChangeListener myPageChangeListener;
    View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.title_title, null);
        showLeft = (ImageButton) mView.findViewById(R.id.showLeft);
        showRight = (ImageButton) mView.findViewById(R.id.showRight);
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        page1 = new TaskListViewFragment();
        pagerItemList.add(page1);
        mAdapter = new MyAdapter(getFragmentManager());
        mPager.setAdapter(mAdapter);
        // Only onPageSelected does anything: it passes the position on when a listener is
        // registered and drops it otherwise.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                if (myPageChangeListener != null) {
                    myPageChangeListener.onPageSelected(position);
                }
            }
        });
        return mView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The buttons were found in onCreateView, so their listeners can be attached here;
        // getActivity is cast to IndexActivity, so the host must be that class.
        showLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("title--showLeft", "title--showLeft");
                ((IndexActivity) getActivity()).showLeft();
                // After the left panel opens, the page root is made non-clickable and disabled.
                mView.setClickable(false);
                mView.setEnabled(false);
            }
        });
        showRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("title--showRight", "title--showRight");
                //这里需要做getActivity()，是因为这里不是在Activity中，而是在其中的ui中使用，所以需要获取它所属的Activity
                ((IndexActivity) getActivity()).showRight();
                // disableSubControls acts only when mView is a ListView, Button or TextView.
                disableSubControls();
            }
        });
    }

    public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pagerItemList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the end fall back to the first page rather than throwing.
            if (position < pagerItemList.size()) {
                return pagerItemList.get(position);
            } else {
                return pagerItemList.get(0);
            }
        }
    }

    public static interface MyPageChangeListener {
        void onPageSelected(int position);
    };


    public boolean isFirst() {
        boolean flag;
        // True when the pager shows page 0.
        if (mPager.getCurrentItem() == 0) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public boolean isEnd() {
        boolean flag;
        // True when the current item is the last index, size minus 1; with one page that is 0, the
        // same page isFirst checks.
        if (mPager.getCurrentItem() == pagerItemList.size() - 1) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public void setMyPageChangeListener(
            MyPageChangeListener myPageChangeListener) {
        this.myPageChangeListener = myPageChangeListener;
    }

    /**
     * Disables the root view of this page if it is a ListView, Button or TextView.
     */
    public void disableSubControls() {
        if (mView instanceof ListView) {
            mView.setClickable(false);
            mView.setEnabled(false);
            Log.i(TAG, "A ListView is unabled");
        } else if (mView instanceof Button) {
            mView.setEnabled(false);
            Log.i(TAG, "A Button is unabled");
        } else if (mView instanceof TextView) {
            mView.setEnabled(false);
            Log.i(TAG, "A TextView is unabled");
        }
    }
}
