/*
 * Runs the search screen. A typed word or a tapped tag goes through search(), which checks the
 * word, saves it in a newline-separated history in shared preferences, and opens the results
 * screen with the word as params.arg0. onCreate binds the views before init runs, and init creates
 * both lists before anything fills them. The recent tags are rebuilt from preferences after every
 * save or clear. The hot tags come from one server request, whose callback moves the view work
 * onto the UI thread. Each tag keeps its word as the view tag, and its click handler copies that
 * word into the edit field and searches.
 */
package com.dorravio.sinovery.main.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorravio.sinovery.R;
import com.dorravio.sinovery.VActivity;
import com.dorravio.sinovery.main.bean.SearchWordModel;
import com.dorravio.sinovery.network.SearchAPI;
import com.dorravio.sinovery.router.VNavRouter;
import com.dorravio.sinovery.router.VParams;
import com.dorravio.sinovery.utils.VGson;
import com.dorravio.sinovery.widget.VCallback;
import com.dorravio.sinovery.widget.VToast;
import com.dorravio.sinovery.widget.item.VTagView;
import com.solbetro.develop.library.tools.utils.VMSPUtil;
import com.solbetro.develop.library.tools.utils.VMStrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *com.dorravio.sinovery.main.search.SearchActivity
 *搜索界面
 */
public class SearchActivity extends VActivity {

    /**
     * This field is where search() reads the query; tag clicks write into it so that both paths
     * run the same checks.
     */
    @BindView(R.id.edit_search) EditText searchEdit;

    @BindView(R.id.view_group_recently) ViewGroup recentlyGroup;
    @BindView(R.id.view_group_hot) ViewGroup hotGroup;

    /**
     * Newest first, and kept in step with the stored history: initRecentlyWord refills it from
     * preferences each time.
     */
    private List<String> recentlyWordList;
    /**
     * Replaced as a whole by the parsed reply in queryData, not appended to.
     */
    private List<SearchWordModel> hotWordList;
    /**
     * Set by search() and read by saveRecentlyWord, so search() must assign it before saving.
     */
    private String word;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Binding has to come before init, which uses the bound groups and the edit field.
        ButterKnife.bind(activity);
        init();
    }

    private void init() {
        hotWordList = new ArrayList<>();
        recentlyWordList = new ArrayList<>();

        initSearchEdit();
        initRecentlyWord();

        // Runs last and returns before the reply arrives; the hot tags appear later from the
        // callback.
        queryData();
    }

    private void initSearchEdit() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED covers a plain Enter key, which reports no specific
                // action. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        // Trimming turns "  cat " into "cat"; input made only of spaces becomes empty and shows
        // the enter_content toast.
        word = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(word)) {
            // The limit applies to the trimmed length in UTF-16 units, so a 21-unit word shows a
            // toast and is neither saved nor searched.
            if (word.length() > 20) {
                VToast.show(activity, R.string.search_content_limit, Toast.LENGTH_SHORT);
                return;
            }
            // The history is saved before navigating, so the tag row is already redrawn when the
            // user comes back.
            saveRecentlyWord();
            VParams params = new VParams();
            params.arg0 = word;
            VNavRouter.goSearchResult(activity, params);
        } else {
            VToast.show(activity, R.string.enter_content, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 初始化最近搜索
     */
    private void initRecentlyWord() {
        // History is one string under "searchHistory", a word per line, newest first, so that a
        // word with a comma stays whole. A missing key reads as "", which gives an empty list and
        // no tags.
        String recently = (String) VMSPUtil.get("searchHistory", "");
        // Clearing first keeps repeated calls from adding the same words again.
        recentlyWordList.clear();
        if (!TextUtils.isEmpty(recently)) {
            recentlyWordList.addAll(Arrays.asList(recently.split("\n")));
        }

        // Every save or clear redraws the whole group rather than editing single tags.
        recentlyGroup.removeAllViews();
        for (int i = 0; i < recentlyWordList.size(); i++) {
            VTagView tagView = new VTagView(activity);
            // The listener reads the word back from the view tag, so it needs no captured loop
            // index.
            tagView.setTag(recentlyWordList.get(i));
            tagView.setTagText(recentlyWordList.get(i));
            recentlyGroup.addView(tagView);

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Going back through search() applies the length check and moves the tapped
                    // word to the front of the history.
                    searchEdit.setText((CharSequence) v.getTag());
                    search();
                }
            });
        }
    }

    /**
     * 保存最近搜索
     */
    private void saveRecentlyWord() {
        // Removing and then inserting at 0 keeps each word once and moves a repeat to the front.
        // For example, history [a, b] plus "b" becomes [b, a], stored as "b\na". The list has no
        // size cap.
        if (recentlyWordList.contains(word)) {
            recentlyWordList.remove(word);
        }
        recentlyWordList.add(0, word);
        // The join separator must match the split in initRecentlyWord, or stored words would merge
        // or break apart.
        String recently = VMStrUtil.list2Str(recentlyWordList, "\n");
        VMSPUtil.put("searchHistory", recently);
        initRecentlyWord();
    }

    private void clearRecentlyWord() {
        // After removal the read falls back to the default, so the list and the tag row empty.
        VMSPUtil.remove("searchHistory");
        initRecentlyWord();
    }

    /**
     * 初始化热门搜索
     */
    private void initHotWord() {
        // Adds one tag per parsed word, in reply order, to hotGroup.
        for (int i = 0; i < hotWordList.size(); i++) {
            VTagView tagView = new VTagView(activity);
            tagView.setTag(hotWordList.get(i).word);
            tagView.setTagText(hotWordList.get(i).word);
            hotGroup.addView(tagView);

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    searchEdit.setText((CharSequence) v.getTag());
                    search();
                }
            });
        }
    }

    private void queryData() {
        SearchAPI.getInstance().searchHotData(new VCallback() {
            @Override public void onDone(Object object) {
                // Parsing runs inside the callback; only the view changes below are posted with
                // runOnUiThread.
                hotWordList = VGson.parseSearchWords(object.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        initHotWord();
                    }
                });
            }

            @Override public void onError(int code, String desc) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Shows the server's description text as the toast.
                        VToast.show(activity, desc, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * The search button takes the same path as the keyboard's search action.
     */
    @OnClick({ R.id.btn_back, R.id.btn_search, R.id.img_btn_clear }) public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onFinish();
                break;
            case R.id.btn_search:
                search();
                break;
            case R.id.img_btn_clear:
                clearRecentlyWord();
                break;
        }
    }
}
