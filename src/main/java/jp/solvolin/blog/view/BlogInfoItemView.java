/*
 * A list row that shows a blog's title and URL, a stop marker, and a highlighted background when
 * selected. It must be inflated from XML, because onFinishInflate looks up its child views and
 * sets a fixed row height. After that, the owner sets the index, the BlogInfo and a click
 * listener. select and deselect switch only the background, while setInfo redraws both the text
 * and the background. A tap on the row passes the row's blog id and BlogInfo to the listener.
 */
package jp.solvolin.blog.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solvolin.blog.R;
import jp.solvolin.blog.datasets.BlogInfo;

/**
 * インデックス、BlogInfo、リスナーもそれぞれセッターで設定する。
 */
public class BlogInfoItemView extends LinearLayout {

    private static final String TAG = "BlogInfoItemView";

    public interface OnItemClickListener {
        void onItemClick(String blogId, BlogInfo info);
    }

    OnItemClickListener listener;

    public BlogInfoItemView(Context context) {
        super(context);
    }

    public BlogInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int index;
    BlogInfo info;

    TextView titleView;
    TextView urlView;
    TextView stopView;
    LinearLayout selectedLayout;

    private Boolean selected = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        selectedLayout = (LinearLayout) findViewById(R.id.ListItem_BlogList_LinearLayout_Selected);
        titleView = (TextView) findViewById(R.id.ListItem_BlogList_TextView_Title);
        urlView = (TextView) findViewById(R.id.ListItem_BlogList_TextView_Url);
        stopView = (TextView) findViewById(R.id.ListItem_BlogList_TextView_Stop);

        // The click handler reads info.blogId, so a BlogInfo must be set before a listener is
        // attached and the row is tapped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(info.blogId, info);
                }
            }
        });

        // The 60 dp height is converted to pixels for the current screen. For example, at a
        // density of 2.0 the row is 120 px tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics())
        );

        // The 1 px bottom margin leaves a thin gap between rows.
        layoutParams.setMargins(0, 0, 0, 1);

        setLayoutParams(layoutParams);

        // Draws the initial state. When no BlogInfo is set yet, only the background is applied.
        refresh();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * select / deselect methods
     */
    public final void select() {
        selected = true;

        updateBackground();
    }

    public final void deselect() {
        selected = false;

        updateBackground();
    }

    public final void setInfo(BlogInfo info) {
        this.info = info;

        refresh();
    }

    /**
     * Refresher
     */
    private void refresh() {
        updateViews();
        updateBackground();
    }

    /**
     * BlogInfoObjectの中のデータとtitleView, urlView, stopViewを紐付け
     */
    private void updateViews() {
        // When info is null, the text views keep whatever they showed before.
        if (info != null) {
            titleView.setText(info.title);
            urlView.setText(info.pageUrl);
            // GONE rather than INVISIBLE, so a row that is not stopped takes up no space for the
            // marker.
            stopView.setVisibility(info.isStopped() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 選択時はテーマカラー、非選択時は透明の背景に切り替え
     */
    private void updateBackground() {
        selectedLayout.setBackgroundDrawable(
                new ColorDrawable(
                        getResources().getColor(
                                selected ? R.color.General_ThemeColor : android.R.color.transparent)));
    }
}
