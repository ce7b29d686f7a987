/*
 * Lets the user type a search term or pick a past one, then returns it to the calling activity
 * with RESULT_OK as the "key" extra. Past terms come from HistoryAdapter, which reads and trims
 * the stored history when it is built. A typed, non-empty term is also saved to the history
 * database on a background task. The activity finishes without waiting for that save, so the new
 * row only shows the next time this screen builds its adapter.
 */
package com.ralralor.zygj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralor.zygj.R;
import com.ralralor.zygj.adpter.HistoryAdapter;
import com.ralralor.zygj.dbMode.History;
import com.ralralor.zygj.dbMode.JDb;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.history_list)
    ListView historyListView;
    @ViewInject(R.id.history_text)
    TextView historyTextView;
    @ViewInject(R.id.search_edit)
    EditText searchEditTextView;
    private HistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorAccent), false);

        // The HistoryAdapter constructor queries and prunes the database. If that fails,
        // historyAdapter stays null, and the checks below then leave the list empty and show the
        // placeholder text.
        try {
            historyAdapter = new HistoryAdapter(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (historyAdapter != null) {
            historyListView.setAdapter(historyAdapter);
        }

        searchEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Any other action returns false, so
                // the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {


                    // An empty field is not saved to history but is still returned. Pressing
                    // search on a blank field finishes with "key" set to "".
                    if (v.getText().toString().length() > 0) {


                        final History history = new History();
                        history.setHistory(v.getText().toString());
                        // Stored as the epoch milliseconds in string form. HistoryAdapter sorts on
                        // this "time" column in descending order to list the newest terms first.
                        history.setTime("" + System.currentTimeMillis());
                        // The save runs on xUtils' task pool, off the main thread. A DbException
                        // is only printed, so a failed save still lets the search go through.
                        x.task().run(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JDb.getInstance().saveHistory(history);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }

                    Intent intent = new Intent();
                    intent.putExtra("key", v.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    SearchActivity.this.finish();
                }
                return false;
            }
        });

        // Shows the list when at least one stored term exists, and the placeholder text otherwise.
        // This includes the case where the adapter could not be built.
        if (historyAdapter != null && historyAdapter.getCount() > 0) {
            historyTextView.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
        } else {
            historyTextView.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.GONE);
        }

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // A picked term is returned as it was stored and is not saved again.
                intent.putExtra("key", ((History) historyAdapter.getItem(position)).getHistory());
                setResult(Activity.RESULT_OK, intent);
                SearchActivity.this.finish();
            }
        });
    }

    /**
     * Finishes without calling setResult, so the caller receives the default cancelled result and
     * no "key" extra.
     */
    @Event(R.id.cancel)
    private void cancel(View v) {
        SearchActivity.this.finish();
    }

}
