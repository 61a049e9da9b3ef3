/*
 * A search box that reports edits to a SearchViewCallback given at construction. Each edit sends
 * the trimmed text to onSearchViewType, and an empty trimmed text also triggers onSearchViewClear.
 * The clear icon is visible only while the trimmed text is non-empty. The clear button empties the
 * field, and the Enter or Search key submits the untrimmed text when the key is released.
 */
package com.fenrotro.cloudmusic.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotro.cloudmusic.R;

public class SearchView extends FrameLayout {

  private final EditText mSearchEditText;
  private ImageView mClearImageView;
  private final SearchViewCallback mSearchResultsCallback;

  public SearchView(Context context, SearchViewCallback searchResultsListener) {
    super(context);
    this.mSearchResultsCallback = searchResultsListener;

    LayoutInflater layoutInflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layoutInflater.inflate(R.layout.view_search, this, true);

    mSearchEditText = findViewById(R.id.SearchView_searchEditText);
    mSearchEditText.addTextChangedListener(mSearchOnTextChangeListener);
    mSearchEditText.setOnKeyListener(mSearchKeyListener);

    mClearImageView = findViewById(R.id.SearchView_clearImageView);
    mClearImageView.setOnClickListener(mClearOnClickListener);
  }

  /**
   * Field initializers run before the constructor body, so this and the other listeners exist when
   * the constructor registers them.
   */
  private final TextWatcher mSearchOnTextChangeListener = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      String query = editable.toString().trim();
      // Whitespace-only input counts as empty, so the icon hides and a clear is reported.
      mClearImageView.setVisibility(query.length() > 0 ? VISIBLE : GONE);
      mSearchResultsCallback.onSearchViewType(query);

      if (query.length() == 0) {
        mSearchResultsCallback.onSearchViewClear();
      }
    }
  };

  private final OnClickListener mClearOnClickListener = new OnClickListener() {
    @Override
    public void onClick(View view) {
      mClearImageView.setVisibility(GONE);
      // setText fires afterTextChanged, which already reports an empty query and a clear, so
      // onSearchViewClear reaches the callback twice per click.
      mSearchEditText.setText("");
      mSearchResultsCallback.onSearchViewClear();
    }
  };

  private final OnKeyListener mSearchKeyListener = new OnKeyListener() {
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
      // Returning true consumes both the down and up events of these keys, so the EditText never
      // handles them itself.
      if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode ==
          KeyEvent.KEYCODE_SEARCH)) {
        handleEnterEvent(keyEvent.getAction(), view);
        return true;
      }
      return false;
    }

    private void handleEnterEvent(int keyAction, View view) {
      // Only events other than ACTION_DOWN submit, so one key press sends one query instead of
      // two; an empty field sends nothing.
      if (keyAction != KeyEvent.ACTION_DOWN) {
        String query = ((TextView) view).getText().toString();
        if (query.length() > 0) {
          mSearchResultsCallback.onSearchViewKeyboardEnter(query);
        }
      }

    }
  };

  /**
   * Exposes the live field; text set through it still passes through the watcher above.
   */
  public EditText getSearchEditText() {
    return mSearchEditText;
  }

  public interface SearchViewCallback {
    void onSearchViewType(String query);

    void onSearchViewKeyboardEnter(String query);

    void onSearchViewClear();
  }

}
