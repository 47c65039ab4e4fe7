/*
 * Lists recommended apps for the ActivityData passed in its intent. When that data is missing the
 * activity finishes; otherwise it fills the title bar from the data and hosts a
 * RecommendListAppFragment set up with the data's key and action. The fragment reports how many
 * items it loaded, and the activity shows the message view when that count is zero. go_Activity
 * packs the data and starts the activity.
 */
package com.obdevex.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obdevex.R;
import com.obdevex.data.ActivityData;

public class RecommendApps extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        if (data == null) {
            finish();
        } else {
            // The parcelable is read under "data", the same key that go_Activity writes.
            this.data = data.getParcelableExtra("data");
            if (this.data == null) {
                finish();
                return;
            }
            setContentView(R.layout.fos_recom_activity_app);
            aq = new AQuery(this);
            context = getApplicationContext();
            resources = getResources();
            title = (TextView)findViewById(R.id.title);
            titleLeft = (ImageView)findViewById(R.id.title_left);
            titleRight = (ImageView)findViewById(R.id.title_right);
            // init reads data.title, so it must run after the null check and after the title views
            // are found.
            init();
            fragment = new RecommendListAppFragment();
            // An empty key or action leaves the fragment's own defaults in place.
            if (!TextUtils.isEmpty(this.data.key)) {
                fragment.setSort(this.data.key);
            }
            if (!TextUtils.isEmpty(this.data.action)) {
                fragment.setKey(this.data.action);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
            // commit() only schedules the transaction, so this callback is in place before the
            // fragment runs.
            fragment.setDataCallback(new RecommendListAppFragment.DataCallback() {
                
                @Override
                public void callback(int size) {
                    // A count of 0 shows the message view; any positive count hides it.
                    if (size > 0) {
                        aq.id(R.id.message).gone();
                    } else {
                        aq.id(R.id.message).visible();
                    }
                }
            });
        }

    }

    void init() {
        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        title.setText(data.title);
        
        titleLeft.setImageResource(R.drawable.fos_dc_back);
        titleLeft.setVisibility(View.VISIBLE);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    Context context;

    Resources resources;

    ActivityData data;

    TextView title;

    ImageView titleLeft;

    ImageView titleRight;
    
    RecommendListAppFragment fragment;
    
    AQuery aq;


    /**
     * Starts RecommendApps carrying data; a null context does nothing, and any exception from
     * starting is swallowed.
     */
    public static void go_Activity(Context context, ActivityData data) {
        if (context != null) {
            try {
                Intent intent = new Intent();
                intent.putExtra("data", data);
                intent.setClass(context, RecommendApps.class);
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }
}
