/*
 * Checks that both wrap layout managers catch an IndexOutOfBoundsException thrown during layout
 * and log it rather than let it escape. Each manager gets a fresh RecyclerView whose adapter
 * reports three items but throws on every bind.
 */
package com.lordavia.common.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WrapLayoutManagersTest {

    @Test
    public void layoutIndexErrorsAreLoggedNotThrown() {
        Context context = RuntimeEnvironment.getApplication();
        for (RecyclerView.LayoutManager manager : new RecyclerView.LayoutManager[]{
                new WrapContentLinearLayoutManager(context), new WrapGridLayoutManager(context, 2)}) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(manager);
            // Stale data: binding a row runs off the adapter's list.
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                    return new RecyclerView.ViewHolder(new View(context)) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    throw new IndexOutOfBoundsException();
                }

                @Override
                public int getItemCount() {
                    return 3;
                }
            });
            // Layout binds rows and so triggers the throw; if it escaped, the test would fail
            // here.
            list.layout(0, 0, 300, 300);
        }
        // Checked once after the loop, so the count of two covers both managers together.
        assertEquals(2, ShadowLog.getLogsForTag("app_log_tag").size());
    }
}
