/*
 * Abstract fragment base that builds a title-bar page in onCreate and then calls the subclass's
 * initHandler. A subclass inflates its own layout into topContentView and sets the title and the
 * right-hand button text. It reacts to that button either by overriding onTopRightClick or by
 * registering a listener, which the default onTopRightClick forwards to.
 */
package com.solsario.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.utils.Logger;

/**
 * Fragment 基类：顶部标题栏（tt_fragment_base），子类把自己的内容 inflate 到 topContentView 里。
 * 标题栏右侧有一个默认隐藏的按钮，setTopRightText 之后显示，点击时调用 onTopRightClick。
 */
public abstract class TTBaseFragment extends Fragment {

    /**
     * getClass() returns the runtime subclass, so each subclass logs under its own name.
     */
    protected Logger logger = Logger.getLogger(getClass());

    /** 整个页面的根：标题栏在上，子类的内容加在下面 */
    protected ViewGroup topContentView;
    protected TextView topTitleTxt;
    protected TextView topRightTxt;

    private View.OnClickListener topRightClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null root, so the base page has no parent until a subclass returns it
        // from onCreateView.
        topContentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.tt_fragment_base, null);
        topTitleTxt = (TextView) topContentView.findViewById(R.id.base_fragment_title);
        topRightTxt = (TextView) topContentView.findViewById(R.id.right_txt);
        topRightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopRightClick(v);
            }
        });
        // Runs last, after the title views are found, so subclasses may use them there.
        initHandler();
    }

    protected abstract void initHandler();

    /** 设置标题；空标题时隐藏 */
    public void setTopTitle(String title) {
        // Before onCreate the views are null and the call does nothing.
        if (topTitleTxt == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            topTitleTxt.setVisibility(View.GONE);
            return;
        }
        topTitleTxt.setText(title);
        topTitleTxt.setVisibility(View.VISIBLE);
    }

    /** 设置右上角按钮的文字；空文字时隐藏按钮 */
    public void setTopRightText(String text) {
        if (topRightTxt == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            topRightTxt.setVisibility(View.GONE);
            return;
        }
        topRightTxt.setText(text);
        topRightTxt.setVisibility(View.VISIBLE);
    }

    /** 右上角按钮的点击；也可由子类覆盖 onTopRightClick */
    public void setOnTopRightClickListener(View.OnClickListener listener) {
        topRightClickListener = listener;
    }

    protected void onTopRightClick(View v) {
        if (topRightClickListener != null) {
            topRightClickListener.onClick(v);
        }
    }
}
