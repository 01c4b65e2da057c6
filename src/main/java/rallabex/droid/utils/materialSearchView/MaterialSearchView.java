/*
 * Holds one single-line edit text that fills the frame, plus a searchOpen flag. showSearch and
 * closeSearch are the only places that change the flag, the visibility and the keyboard. Each is
 * guarded so a repeated call does nothing, and the SearchViewListener fires once per change. Text
 * edits go to onQueryTextChange as they happen. The editor action goes to submitQuery, which
 * closes the bar unless the listener reports it handled the query. The remaining setters configure
 * the inner edit text.
 */
package rallabex.droid.utils.materialSearchView;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.Field;

/**
 * A search bar laid over the toolbar, hidden until shown. The keyboard's search action submits
 * the text to the OnQueryTextListener; when that does not handle it (returns false), the bar
 * closes.
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final AppCompatEditText searchText;
    /**
     * isSearchOpen reports this flag, not the view's visibility.
     */
    private boolean searchOpen = false;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchText = new AppCompatEditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setTextColor(Color.BLACK);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        searchText.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels, truncated: at density 2.0 this is 32 px, at 1.5 it is 24 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        searchText.setPadding(padding, 0, padding, 0);
        addView(searchText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action submits, not only IME_ACTION_SEARCH, since actionId is not
                // checked; returning true stops the default handling of the action.
                submitQuery();
                return true;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every change, including the clearing done by closeSearch; the
                // listener's return value is ignored.
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts hidden, matching searchOpen false.
        setVisibility(GONE);
    }

    private void submitQuery() {
        CharSequence query = searchText.getText();
        // Empty or whitespace-only text does nothing and leaves the bar open. Otherwise the bar
        // closes when there is no listener or the listener returns false; returning true keeps it
        // open.
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query.toString())) {
                closeSearch();
            }
        }
    }

    public void showSearch() {
        showSearch(true);
    }

    /**
     * Opens the bar and focuses its text. Does nothing when the bar is already open.
     */
    public void showSearch(boolean animate) {
        // This guard is what stops the fragments' listeners, which call showSearch again, from
        // recursing.
        if (searchOpen) {
            return;
        }
        // The flag is set before the listener runs, so the listener already sees the bar as open.
        searchOpen = true;
        setVisibility(VISIBLE);
        if (animate) {
            // Fades in from fully transparent to opaque over 200 ms.
            setAlpha(0f);
            animate().alpha(1f).setDuration(200);
        }
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a soft request, which the system may decline.
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    /**
     * Hides the bar and clears its text. Does nothing when the bar is closed.
     */
    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        // Clearing the text triggers onQueryTextChange with an empty string, after searchOpen is
        // already false.
        searchText.setText(null);
        searchText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /** The item's click shows the search. */
    public void setMenuItem(MenuItem menuItem) {
        // Returning true consumes the item's click, so nothing else handles it.
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void setHint(CharSequence hint) {
        searchText.setHint(hint);
    }

    public void setHintTextColor(int color) {
        searchText.setHintTextColor(color);
    }

    /** Without voice search the keyboard offers no voice (microphone) key for the bar. */
    public void setVoiceSearch(boolean voiceSearch) {
        searchText.setPrivateImeOptions(voiceSearch ? null : "nm");
    }

    public void setCursorDrawable(int drawable) {
        // Android 10 (API 29) and up have a public setter. Older versions get TextView's private
        // field set by reflection; if that fails, the default cursor stays and a warning is
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchText.setTextCursorDrawable(drawable);
        } else {
            try {
                Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursor.setAccessible(true);
                cursor.set(searchText, drawable);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.w("MaterialSearchView", "cursor drawable not set", e);
            }
        }
    }

    public void setEllipsize(boolean ellipsize) {
        // END truncates overflowing text with an ellipsis at its end; null turns truncation off.
        searchText.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }
}
