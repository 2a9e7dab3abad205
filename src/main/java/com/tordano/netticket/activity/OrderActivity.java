/*
 * Shows three order tabs in a ViewPager that a TabLayout mirrors: paid, unpaid, and a third tab
 * built from ClosedFragment. A loading indicator is shown through AppUtils when the screen is
 * created. The pull-to-refresh callbacks only update the pageIndex and firstVisiblePosition
 * fields.
 */
package com.tordano.netticket.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordano.netticket.R;
import com.tordano.netticket.fragment.ClosedFragment;
import com.tordano.netticket.fragment.PaidOrderFragment;
import com.tordano.netticket.fragment.UnPaidOrderFragment;
import com.tordano.netticket.utils.AppUtils;
import com.tordano.netticket.view.PullToRefreshView;

public class OrderActivity extends AppCompatActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

    private TextView returnButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ListView orderListView;
    /**
     * Returned by getCount; getItem maps 0 and 1 to their fragments and any other position to
     * ClosedFragment.
     */
    private int pageCount = 3;
    private int firstVisiblePosition;
    private int pageIndex = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        AppUtils.showLoading(this);
        tabLayout = (TabLayout)findViewById(R.id.id_tablayout);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        returnButton = (TextView)findViewById(R.id.bt_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With three pages, a limit of 2 keeps every page alive from any selected tab, so the
        // state pager does not destroy and rebuild fragments when tabs change.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentStatePagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A new fragment is created each time the pager asks, which happens only for pages
                // it does not already hold.
                if(position==0)return new PaidOrderFragment();
                else if(position==1)return new UnPaidOrderFragment();
                else return new ClosedFragment();
            }

            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position==0?"已支付":(position==1)?"未支付":"已完成";
            }
        });
        // Builds one tab per page from getPageTitle and keeps tab selection and swipes in sync.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 1;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Moves to the next page and remembers the first visible row of the list.
        pageIndex++;
        firstVisiblePosition = orderListView.getFirstVisiblePosition();
    }
}
